/*
 * Lets the user pick two scene slots from a list and exchange everything stored for them, then
 * shows the list again. onCreate reads the row data on a worker thread and posts the adapter to
 * the main thread through mHandler. The click listeners drive a small phase machine (initial,
 * first picked, second picked, swapping) whose shared fields are read and written inside blocks on
 * mDoingSwapLockObject, while every view change is posted to the main thread. The swap button
 * starts a second worker that runs SwapScenesThreadProc, which exchanges scene data and image
 * files, renumbers each preference that refers to either scene, broadcasts the change within the
 * app package, updates database names and rebuilds the list. Once a swap has been started, finish
 * shows a non-cancelable alert before the activity really closes.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//***************************************************************************
//
//	シーンのデータをスワッピングするActivity
//
//***************************************************************************
public class Activity_SceneSwap extends AppCompatActivity
{
	/**
	 * Holds the activity itself once onCreate has run; ToastMsghandler and the worker threads read
	 * it, so none of them may run before onCreate.
	 */
	private Context mContext = null;
	/**
	 * Handler on the main looper; worker threads and listeners post every adapter change and every
	 * SetPhaseViewState call through it.
	 */
	private Handler mHandler = null;

	/**
	 * Last toast shown, kept so that the next message cancels it instead of queuing behind it.
	 */
	private Toast mToast = null;
	/**
	 * Duration handed from SceneSwapShowMessage to the toast handler through this field; it is
	 * read when the message is handled, not when it is sent, so a second call before that changes
	 * the length of both toasts.
	 */
	private int miToastLength = 0 ;             // Toastの表示長さ

	/**
	 * Worker that builds the first list; it clears this reference itself when done, so the field
	 * is null once the list is built.
	 */
	private Thread mMakeScreenThread = null;
	/**
	 * Worker running the current swap; it is replaced on each press of swap and cleared by the
	 * worker at its end.
	 */
	private Thread mSwapScenesThread = null;

	// UIコンポーネント
	private TextView mMessageTv = null;
	/**
	 * SetPhaseViewState is the only place that changes the enabled state or visibility of these
	 * three buttons.
	 */
	private Button mBtn_Cancel = null;
    private Button mBtn_Swap = null;
    private Button mBtn_Exit = null;
	private ListView mListView_Scenes = null;
	/**
	 * Number of scene slots listed and the upper bound of every index check below; onCreate
	 * overwrites it with 30 or 10 from VersionsLib.isProVersion, so this initial 30 only holds
	 * until then.
	 */
	private int	mScene_Max = 30;

	// シーンデータのリスト項目変数
	private MultiSelectImageArrayAdapter mlistAdapter = null ;
	/**
	 * Three parallel lists with one entry per scene slot in slot order; CreateSceneListView
	 * refills all three together, so index i in each one means scene i, and they become the
	 * adapter arrays.
	 */
	private List<String> mStrSceneNameTable = new ArrayList<>();
	private List<Drawable> mDrwSceneImageTable = new ArrayList<>();
    private List<Boolean> mbSelectedTable = new ArrayList<>();

	// スワッピングの各フェーズ
    private final int DEF_PHASE_INITIAL = 0;            // 初期状態
    /**
     * Values kept in mPhase; SetPhaseViewState maps each one to a prompt text and a button layout.
     */
    private final int DEF_PHASE_1STSELECTED = 1;        // 入れ替え1つ目選択状態
    private final int DEF_PHASE_2NDSELECTED = 2;        // 入れ替え2つ目選択状態
    private final int DEF_PHASE_SWAPPING = 3;           // 入れ替え実行中
    /**
     * Marker held by m1stSelected and m2ndSelected when no row is chosen; the swap button refuses
     * to run while either one holds it.
     */
    private final int DEF_NOT_SELECTED = -1;            // 未選択状態

    /**
     * mPhase, both selection indexes and mbDoingSceneSwappping are shared by the main thread and
     * the swap worker, and every read or write of them sits inside a block on
     * mDoingSwapLockObject.
     */
    private int mPhase = DEF_PHASE_INITIAL;                     // シーンスワッピングの各フェーズ状態
    private int m1stSelected = DEF_NOT_SELECTED;                // 1回目に選択されたシーンのインデックス
    private int m2ndSelected = DEF_NOT_SELECTED;                // 2回目に選択されたシーンのインデックス
    /**
     * True while the swap worker runs; the item listener returns at once while it is set, so rows
     * cannot be picked during a swap.
     */
    private boolean mbDoingSceneSwappping = false;
    private Object mDoingSwapLockObject = new Object();
    /**
     * Set to true only by the swap button and cleared only in onCreate, so after one swap every
     * later call to finish shows the alert.
     */
    private boolean mbSwapDone = false;             //　シーンの入れ替えを実際にやったかどうかのフラグ
                                                    //　　→　　やった場合は、終了時にアラートを出す


	//-----------------------------------------------------------
	//	Activityのコンストラクタ
	//-----------------------------------------------------------
	public Activity_SceneSwap()
	{
		super();
	}

	//-----------------------------------------------------------
	//	画面を初期化し、シーンリストの作成を開始する
	//-----------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_sceneswap);

		mContext = this ;
		mHandler = new Handler(Looper.getMainLooper()) ;

		// Toolbarパーツの設定
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Shows the up arrow; onOptionsItemSelected sends it to finish, so the alert after a
			// swap still appears.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// シーン数の取得
		if (VersionsLib.isProVersion(mContext))
		{
			// Pro builds list 30 scenes and other builds 10; every range check in the swap helpers
			// uses this bound.
			mScene_Max = 30 ;
		} else
		{
			mScene_Max = 10 ;
		}

		// A fresh activity has made no swap yet, so closing it shows no alert until the swap
		// button is used.
		mbSwapDone = false;

		mMessageTv = (TextView) findViewById(R.id.tv_message) ;
		if (mMessageTv != null)
		{
			mMessageTv.setText(R.string.txt_SceneSwap_1stScene) ;
		}
        mBtn_Swap = (Button)findViewById(R.id.btn_swap) ;
		mBtn_Cancel = (Button) findViewById(R.id.btn_cancel) ;
        mBtn_Exit = (Button) findViewById(R.id.btn_exit) ;
		// Starts with only the exit button visible and the first-scene prompt; SetPhaseViewState
		// calls the message view and all three buttons directly, so they must be looked up before
		// this call.
		SetPhaseViewState(DEF_PHASE_INITIAL) ;
		mListView_Scenes = (ListView)findViewById(R.id.lv_scenelist) ;

		// リストビューを作成する間、待機スピナーを表示しておく
		final ProgressFragment waitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext) ;
		// The spinner stays up until the worker below has read every scene; the worker dismisses
		// it, not the main thread.
		SceneSwitchLib.ShowSpinnerDialog(this, waitProgressDialog) ;

		mMakeScreenThread = new Thread(new Runnable(){
			public void run() {
				// Runs off the main thread: it reads each scene's name and icon, queues the
				// adapter on the main looper, then attaches the list and button listeners.
				CreateSceneListViewForSwapping(mContext) ;
				SceneSwitchLib.DismissSpinnerDialog(waitProgressDialog) ;

				// The worker clears its own reference, so a null mMakeScreenThread means the list
				// has been built.
				if ( mMakeScreenThread != null )
				{
					mMakeScreenThread.interrupt();
					mMakeScreenThread = null;
				}
			}});

		// バックグランド処理でシーンの選択画面を作成
		mMakeScreenThread.setDaemon(false);
		mMakeScreenThread.start();
	}

	//-----------------------------------------------------------
	//	Activityの状態を保存
	//	入力：
	//		outState : 保存するBundle
	//-----------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Nothing beyond the base state is saved, so the phase and both picks start over when the
		// activity is recreated.
		super.onSaveInstanceState(outState) ;
	}

	//-----------------------------------------------------------
	//	選択メニューが実行された
	//	入力:
	//		item : 選択されたメニューアイテム
	//	戻り値:
	//		boolean : アイテムが処理されたらtrue
	//-----------------------------------------------------------
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow goes through the overridden finish, not ActualFinish, so the attention
		// alert is shown when a swap has been made.
		if ( item.getItemId() == android.R.id.home ) {
			finish();
			return true ;
		}
		return super.onOptionsItemSelected(item);
	}

	//-----------------------------------------------------------
	//	選択状態に合わせた、表示の更新を実行
	//  入力:
	//      fi2NewState : 画面状態
	//-----------------------------------------------------------
    private void SetPhaseViewState(int fi2NewState)
    {
        // Each phase sets the prompt text plus the enabled state and visibility of all three
        // buttons; any unknown value falls back to the initial layout. It touches views, so
        // callers off the main thread reach it through mHandler.
        switch(fi2NewState)
		{
			case DEF_PHASE_INITIAL:
                mMessageTv.setText(R.string.txt_SceneSwap_1stScene) ;
                mBtn_Swap.setEnabled(false) ;
                mBtn_Cancel.setEnabled(false) ;
                mBtn_Exit.setEnabled(true) ;
                mBtn_Swap.setVisibility(View.GONE) ;
				mBtn_Cancel.setVisibility(View.GONE) ;
				mBtn_Exit.setVisibility(View.VISIBLE) ;
            break ;

			case DEF_PHASE_1STSELECTED:
                mMessageTv.setText(R.string.txt_SceneSwap_2ndScene) ;
                mBtn_Swap.setEnabled(false) ;
                mBtn_Cancel.setEnabled(true) ;
                mBtn_Exit.setEnabled(false) ;
                mBtn_Swap.setVisibility(View.GONE) ;
                mBtn_Cancel.setVisibility(View.VISIBLE) ;
                mBtn_Exit.setVisibility(View.GONE) ;
				break ;

			case DEF_PHASE_2NDSELECTED:
                mMessageTv.setText(R.string.txt_SceneSwap_Swapping) ;
                mBtn_Swap.setEnabled(true) ;
                mBtn_Cancel.setEnabled(true) ;
                mBtn_Exit.setEnabled(false) ;
                mBtn_Swap.setVisibility(View.VISIBLE) ;
                mBtn_Cancel.setVisibility(View.VISIBLE) ;
                mBtn_Exit.setVisibility(View.GONE) ;
				break ;

			// While swapping, exit is visible but disabled; it is enabled again only when the swap
			// worker posts the initial layout.
			case DEF_PHASE_SWAPPING:
                mMessageTv.setText(R.string.txt_SceneSwap_SwappingNow) ;
                mBtn_Swap.setEnabled(false) ;
                mBtn_Cancel.setEnabled(false) ;
                mBtn_Exit.setEnabled(false) ;
                mBtn_Swap.setVisibility(View.GONE) ;
                mBtn_Cancel.setVisibility(View.GONE) ;
                mBtn_Exit.setVisibility(View.VISIBLE) ;
				break ;

			default:
                mMessageTv.setText(R.string.txt_SceneSwap_1stScene) ;
                mBtn_Swap.setEnabled(false) ;
                mBtn_Cancel.setEnabled(false) ;
                mBtn_Exit.setEnabled(true) ;
                mBtn_Swap.setVisibility(View.GONE) ;
				mBtn_Cancel.setVisibility(View.GONE) ;
				mBtn_Exit.setVisibility(View.VISIBLE) ;
				break ;
		}
	}

	//-----------------------------------------------------------
	//	シーンスワップ選択対象のListViewを作成
	//  入力:
	//      context : 関連づけを行うContext構造体
	//-----------------------------------------------------------
	private void CreateSceneListViewForSwapping(Context context)
	{
		// リストビューに表示するシーンの表示データを構築
		CreateSceneListView(context);

        // Set from the worker thread after CreateSceneListView has queued the adapter. Each tap
        // first takes a snapshot of phase and busy flag, then the matching branch updates the
        // selection fields under the lock and posts the row highlight and new layout to the main
        // thread.
        mListView_Scenes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			// リストビューのアイテムに対するクリックのイベント関数を登録
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {

				// スワッピングの実行フェーズに応じた処理
                int i1stSelected, i2ndSelected;
				int iCurrentPhase;
				boolean bDoingSceneSwapping;
				// Both values are copied in one locked block, so the decision below works on a
				// matching pair even if the swap worker changes them meanwhile.
				synchronized(mDoingSwapLockObject)
                {
                    bDoingSceneSwapping = mbDoingSceneSwappping;
					iCurrentPhase = mPhase;
                }

				// While a swap is in progress every tap is ignored.
				if ( bDoingSceneSwapping == true )
                {
                    return ;
                }

                switch(iCurrentPhase)
                {
                    // First tap: remember the row, highlight it and move to the first-selected
                    // phase.
                    case DEF_PHASE_INITIAL:
                        synchronized(mDoingSwapLockObject)
                        {
                            m1stSelected = position;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // selectIndex and notifyDataSetChanged touch the adapter, so they
                                // run inside the posted Runnable on the main thread.
                                mlistAdapter.selectIndex(position);
                                mlistAdapter.notifyDataSetChanged();
								// 画面状態を更新
                                SetPhaseViewState(DEF_PHASE_1STSELECTED);
                            }
                        });

                        synchronized(mDoingSwapLockObject)
                        {
                            mPhase = DEF_PHASE_1STSELECTED;
                        }
                        break;

                    case DEF_PHASE_1STSELECTED:
                        synchronized(mDoingSwapLockObject)
                        {
                            i1stSelected = m1stSelected;
                        }
                        // Tapping the row already picked clears it and returns to the initial
                        // phase; any other row becomes the second pick. Example: with first = 3,
                        // tapping 3 leaves nothing selected, while tapping 7 gives the
                        // second-selected phase with 3 and 7.
                        if ( position == i1stSelected )
                        {
                            synchronized (mDoingSwapLockObject)
                            {
                                m1stSelected = DEF_NOT_SELECTED;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlistAdapter.unselectIndex(position);
                                    mlistAdapter.notifyDataSetChanged();
                                    SetPhaseViewState(DEF_PHASE_INITIAL);
                                }
                            });

                            synchronized (mDoingSwapLockObject)
                            {
                                mPhase = DEF_PHASE_INITIAL;
                            }
                        }
                        else
                        {
                            synchronized(mDoingSwapLockObject)
                            {
                                m2ndSelected = position;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlistAdapter.selectIndex(position);
                                    mlistAdapter.notifyDataSetChanged();
                                    SetPhaseViewState(DEF_PHASE_2NDSELECTED);
                                }
                            });

                            synchronized(mDoingSwapLockObject)
                            {
                                mPhase = DEF_PHASE_2NDSELECTED;
                            }
                        }
                        break ;

                    // With two picks, tapping the second clears it, tapping the first drops it and
                    // promotes the second, and any other row only shows a message, so no more than
                    // two rows are ever highlighted.
                    case DEF_PHASE_2NDSELECTED:
                        synchronized(mDoingSwapLockObject)
                        {
                            i1stSelected = m1stSelected;
                            i2ndSelected = m2ndSelected;
                        }

                        if ( i2ndSelected == position )
                        {
                            synchronized (mDoingSwapLockObject)
                            {
                                m2ndSelected = DEF_NOT_SELECTED;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlistAdapter.unselectIndex(position);
                                    mlistAdapter.notifyDataSetChanged();
                                    SetPhaseViewState(DEF_PHASE_1STSELECTED);
                                }
                            });

                            synchronized (mDoingSwapLockObject)
                            {
                                mPhase = DEF_PHASE_1STSELECTED;
                            }
                        }
                        else if ( i1stSelected == position )
                        {
                            synchronized(mDoingSwapLockObject)
                            {
                                // Promotion keeps a set first pick for the next step. Example:
                                // first = 3, second = 7, tapping 3 leaves first = 7, second unset,
                                // row 3 without highlight and the first-selected layout.
                                m1stSelected = m2ndSelected;
                                m2ndSelected = DEF_NOT_SELECTED;
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlistAdapter.unselectIndex(position);
                                    mlistAdapter.notifyDataSetChanged();
                                    SetPhaseViewState(DEF_PHASE_1STSELECTED);
                                }
                            });

                            synchronized(mDoingSwapLockObject)
                            {
                                mPhase = DEF_PHASE_1STSELECTED;
                            }
                        }
                        else
                        {
                            // A third row is refused; selection and phase stay as they were.
                            String strMessage = getString(R.string.msg_SceneSwap_AlreadySelected);
                            SceneSwapShowMessage(strMessage, Toast.LENGTH_LONG);
                        }
                        break ;

                    case DEF_PHASE_SWAPPING:
                        // DEF_PHASE_SWAPPINGの時はなにもしない
                        break ;

                    default:
                        break ;
                }
            }
        });

		// スワップボタンが押された
		mBtn_Swap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // スワップ対象のシーンが2つ選択されていない場合は、メッセージを表示する
				int i1stSelected;
				int i2ndSelected;
				int iCurrentPhase;
				synchronized(mDoingSwapLockObject)
                {
                    i1stSelected = m1stSelected;
                    i2ndSelected = m2ndSelected;
                    iCurrentPhase = mPhase;
                }

                // Both picks must be set, otherwise a long toast with the
                // txt_Define_SceneName_NoSettings string is shown and nothing changes.
                if ((i1stSelected == DEF_NOT_SELECTED) || (i2ndSelected == DEF_NOT_SELECTED))
                {
                    String strMessage = getString(R.string.txt_Define_SceneName_NoSettings) ;
                    SceneSwapShowMessage(strMessage, Toast.LENGTH_LONG) ;
                    return ;
                }

				// Once the phase is swapping, further presses do nothing, so one selection never
				// starts a second worker.
				if (iCurrentPhase != DEF_PHASE_SWAPPING)
                {
					// スワッピング処理フェーズに移行
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SetPhaseViewState(DEF_PHASE_SWAPPING);
                        }
                    });

                    // Phase becomes swapping before the worker starts, so taps in the gap before
                    // mbDoingSceneSwappping is set fall into the do-nothing case of the item
                    // listener.
                    synchronized(mDoingSwapLockObject)
                    {
                        mPhase = DEF_PHASE_SWAPPING;
						// Set before the swap runs, so finish shows the alert even while the
						// worker is still busy.
						mbSwapDone = true;
						// スワッピングが実行された場合、終了時にアラートを表示する
                    }

                    // 選択した2つのシーンを入れ替え
                    SwapTwoScenes(i1stSelected, i2ndSelected);
                }
            }
        });

		// キャンセルボタンが押された
		mBtn_Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // スワッピングのフェーズに応じた処理
                int i1stUnselecting, i2ndUnselecting;
                int iCurrentPhase;
                synchronized(mDoingSwapLockObject)
                {
                    i1stUnselecting = m1stSelected;
                    i2ndUnselecting = m2ndSelected;
                    iCurrentPhase = mPhase;
                }

                // Cancel steps back one phase: from second-selected it drops only the second pick,
                // from first-selected it drops the first, and in the initial and swapping phases
                // it does nothing.
                switch(iCurrentPhase)
                {
                    case DEF_PHASE_INITIAL:
					case DEF_PHASE_SWAPPING:
                        break ;

                    case DEF_PHASE_1STSELECTED:
                        synchronized(mDoingSwapLockObject)
                        {
                            m1stSelected = DEF_NOT_SELECTED;
                        }

                        // 1つ目スワッピング対象シーンの表示選択を外す
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the index copied at the start, since m1stSelected is
                                // already cleared by the time this Runnable runs.
                                mlistAdapter.unselectIndex(i1stUnselecting);
                                mlistAdapter.notifyDataSetChanged();
								// 画面状態を更新
                                SetPhaseViewState(DEF_PHASE_INITIAL);
                            }
                        });

                        synchronized(mDoingSwapLockObject)
                        {
                            mPhase = DEF_PHASE_INITIAL;
						}
						break ;

					case DEF_PHASE_2NDSELECTED:
                        synchronized(mDoingSwapLockObject)
                        {
                            m2ndSelected = DEF_NOT_SELECTED;
                        }

                        // 2つ目スワッピング対象シーンの表示選択を外す
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Likewise uses the copied second index, because m2ndSelected is
                                // already unset here.
                                mlistAdapter.unselectIndex(i2ndUnselecting);
                                mlistAdapter.notifyDataSetChanged();
                                // 画面状態を更新
                                SetPhaseViewState(DEF_PHASE_1STSELECTED);
                            }
                        });

                        synchronized(mDoingSwapLockObject)
                        {
                            mPhase = DEF_PHASE_1STSELECTED;
                        }

						break ;

					default:
						break ;
				}
			}
		});

		// 戻るボタンが押された
		mBtn_Exit.setOnClickListener(new View.OnClickListener()
		{
			// Goes through the overridden finish, so the alert check applies to the exit button as
			// well.
			@Override
			public void onClick(View v)
			{
				// 画面を閉じる
				finish();
			}
		});
	}

	//-----------------------------------------------------------
	//	シーン一覧のListViewを作成
	//  入力:
	//      context : 関連づけを行うContext構造体
	//  補足:
	//      シーンの内容の読み出しに時間がかかるため、バックグランド処理
	//      させる
	//-----------------------------------------------------------
	private void CreateSceneListView(Context context)
	{
		// Called on worker threads only, at start and at the end of each swap; it reads
		// preferences and bitmaps there and leaves the adapter to the main thread.
		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

		// シーンデータのリストを作成
		int	iSceneNo ;
		// Clearing first lets the same method rebuild the list after a swap without leaving old
		// rows behind.
		mStrSceneNameTable.clear();
		mDrwSceneImageTable.clear();
        mbSelectedTable.clear();

        for (iSceneNo = 0; iSceneNo < mScene_Max; iSceneNo++)
        {
            // Label prefix uses one-based numbers: index 0 shows as "[1] " and index 9 as "[10] ".
            String strBookMark = "[" + Integer.toString(iSceneNo + 1) + "] ";

            // シーン名を取得
            String strSceneName = SceneSwitchLib.GetSceneName(context, iSceneNo) ;

            // イメージビットマップを取得（-2：ローカル画像、-4：アイコンパック）
            Drawable drwImage;
            // -3 is read when no code is stored; that default and any code other than -2 or -4 go
            // through getIconIdFromIconCode.
            int iIconCode = settings.getInt("key_sceneiconcode_" + Integer.toString(iSceneNo), -3);
            if ((iIconCode == -2) ||
                    (iIconCode == -4))
            {
                Bitmap bmpImage;
				if (iIconCode == -2)
				{
					bmpImage = SceneBitmapLib.LoadLocalBitmap(context, iSceneNo, false);
				}
				else
				{
					// Icon pack volume and icon number read 0 when unset.
					int iIconVol = settings.getInt("key_iconpack_vol_" + Integer.toString(iSceneNo), 0);
					int iIconNo = settings.getInt("key_iconpack_iconno_" + Integer.toString(iSceneNo), 0);
					bmpImage = SceneBitmapLib.getBitmapOfIconPack(context, iIconVol, iIconNo);
				}
                // A missing bitmap falls back to ic_noimage, so each row still gets an image.
                if (bmpImage != null)
                {
                    drwImage = new BitmapDrawable(context.getResources(), bmpImage) ;
                }
                else
                {
                    drwImage = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_noimage, null);
                }
            }
            else
            {
				int iResourceId = SceneSwitchLib.getIconIdFromIconCode(context, iIconCode);
                drwImage = ResourcesCompat.getDrawable(context.getResources(), iResourceId, null);
            }

            strSceneName = strBookMark + strSceneName;
            mStrSceneNameTable.add(strSceneName);
            mDrwSceneImageTable.add(drwImage);
            mbSelectedTable.add(false);
        }

		// toArray runs inside the posted Runnable, so the lists are read on the main thread after
		// this method returns. A new adapter whose rows are all unselected replaces the old one,
		// which is why highlights disappear after a swap.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// それぞれのシーンのリストを自前で作成したクラスに入れて、リストビューに表示
				mlistAdapter = new MultiSelectImageArrayAdapter(mContext, R.layout.layout_multiselectlist,
				mStrSceneNameTable.toArray(new CharSequence[0]),
				mDrwSceneImageTable.toArray(new Drawable[0]),
				mbSelectedTable.toArray(new Boolean[0])) ;
				mListView_Scenes.setAdapter(mlistAdapter) ;
			}
		});
	}

	//-----------------------------------------------------------
	//	シーンスワップを実際に実行
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
    //      fi2ndScenePos : 2つ目のシーンのインデックス
	//  補足:
	//      各種シーンパラメータのスワップをバックグランドで行う
	//-----------------------------------------------------------
	private void SwapTwoScenes(final int fi1stScenePos, final int fi2ndScenePos)
	{
		// 処理中は待機スピナーを表示
		final ProgressFragment waitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext) ;
		// The spinner covers the whole swap; the worker dismisses it after the phase is reset.
		SceneSwitchLib.ShowSpinnerDialog(this, waitProgressDialog) ;

		mSwapScenesThread = new Thread(new Runnable(){
		public void run() {
            synchronized (mDoingSwapLockObject)
            {
                // Set inside the worker, so taps between the button press and this point are
                // stopped by the swapping phase instead.
                mbDoingSceneSwappping = true;
            }
			SwapScenesThreadProc(mContext, fi1stScenePos, fi2ndScenePos);
            synchronized (mDoingSwapLockObject)
            {
                // Both picks are cleared only after all data has moved and the list has been
                // rebuilt without highlights.
                m1stSelected = m2ndSelected = DEF_NOT_SELECTED;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SetPhaseViewState(DEF_PHASE_INITIAL);
                }
            });

            synchronized (mDoingSwapLockObject)
            {
                // Phase returns to initial before the busy flag is dropped, so the first tap after
                // a swap starts a fresh first pick.
                mPhase = DEF_PHASE_INITIAL;
            }
            synchronized(mDoingSwapLockObject)
            {
                // Cleared last, ending the window in which the item listener ignores taps.
                mbDoingSceneSwappping = false;
            }
			SceneSwitchLib.DismissSpinnerDialog(waitProgressDialog) ;

			// Same self-clearing as the list worker; a null mSwapScenesThread means the last swap
			// has ended.
			if ( mSwapScenesThread != null )
			{
				mSwapScenesThread.interrupt();
				mSwapScenesThread = null;
			}
		}});

		// バックグランド処理でシーンのスワッピングを実行
		mSwapScenesThread.setDaemon(false);
		mSwapScenesThread.start();
	}

	/**
	 * Synchronized on the activity, so two swap workers cannot run these steps at once. Order
	 * matters: scene data and files move first, then each preference that stores a scene number is
	 * renumbered, the service is told, both local bitmaps are reloaded, database names are taken
	 * from the swapped preferences, and the list is rebuilt last so it shows the final state.
	 */
	synchronized private void SwapScenesThreadProc(Context context, int	fi1stScenePos, int fi2ndScenePos)
	{
		// スワッピングが必要な設定内容をスワップする
		SwapSceneSettingItems(context, fi1stScenePos, fi2ndScenePos) ;             // シーン名などの一般的な設定項目
		SwapSceneNoInTimerSchedules(context, fi1stScenePos, fi2ndScenePos) ;       // タイマーのスケジュール内のシーン番号変更
		SwapSceneFlickSwitchInSettings(context, fi1stScenePos, fi2ndScenePos) ;    // フリックスイッチ用のスロットインデックス変更

	    SwapSceneNotificationActionButtonsSettings(context, fi1stScenePos, fi2ndScenePos);      // 通知タッチ操作でのシーン番号変更（5つまで）

		// 関連シーンのスワップ実行に合わせて、リレー設定のシーン番号を
		// 交換する
		SwapSceneRelaySettingItems(context, fi1stScenePos, fi2ndScenePos) ;

		// サービス側へのブロードキャストの送出
		SendSceneSwapBroadcast(context, fi1stScenePos, fi2ndScenePos) ;

		// 入れ替え後のシーンのビットマップを再読み込み
		SceneBitmapLib.LoadLocalBitmap(context, fi1stScenePos, true);
        SceneBitmapLib.LoadLocalBitmap(context, fi2ndScenePos, true);

		// SharedPreferenceのシーン名をデータベースに反映させる
		UpdateSceneDatabaseAfterSwap(context, fi1stScenePos, fi2ndScenePos) ;

		// シーン選択リストビューを更新
		CreateSceneListView(context);
	}

	//-----------------------------------------------------------
	//	シーンのスワップ後に、データベースのシーン名を変更する
	//  入力:
	//		fi1stScene : 1つ目のシーンのNo
	//		fi2ndScene : 2つ目のシーンのNo
	//-----------------------------------------------------------
	synchronized private void UpdateSceneDatabaseAfterSwap(Context context, int fi1stScene, int fi2ndScene)
	{
		// 引数チェック
		if (( fi1stScene < 0 ) || ( fi1stScene >= mScene_Max ))
		{
			return ;
		}
		if (( fi2ndScene < 0) || (fi2ndScene >= mScene_Max))
		{
			return  ;
		}

		// Reads the key_scenename_ entries after the earlier swap steps have run, so each slot's
		// database row gets the name now stored under that slot; a missing name uses the
		// no-settings string.
		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

		String strDefaultSceneName = getResources().getString(R.string.txt_Define_SceneName_NoSettings) ;
        String strSceneName_Org = settings.getString("key_scenename_" + Integer.toString(fi1stScene), strDefaultSceneName) ;
        String strSceneName_Repl = settings.getString("key_scenename_" + Integer.toString(fi2ndScene), strDefaultSceneName) ;
        SceneSwitchDBLib.UpdateSceneNameInDabaBase(context, fi1stScene, strSceneName_Org) ;
		SceneSwitchDBLib.UpdateSceneNameInDabaBase(context, fi2ndScene, strSceneName_Repl) ;
	}

	//-----------------------------------------------------------
	//	シーンのスワップに合わせて、リレー設定のシーン番号を入れ替える
	//  入力:
	//      fi1stScene : シーン1のNo
	//      fi2ndScene : シーン2のNo
	//-----------------------------------------------------------
	private void SwapSceneRelaySettingItems(Context context, int fi1stScene, int fi2ndScene)
	{
		// 引数チェック
		if (( fi1stScene < 0 ) || ( fi1stScene >= mScene_Max ))
			return ;
		if (( fi2ndScene < 0) || (fi2ndScene >= mScene_Max))
			return  ;

		// Equal indexes would leave every key as it is, so the loop is skipped.
		if (fi1stScene == fi2ndScene)
		{
			return ;
		}

		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE) ;

		// 引数のシーンが対象となっているリレー設定を見て、リレー定義も入れ替える
		SharedPreferences.Editor editor ;
		// Keys 0 to mScene_Max-1 each hold a scene number, or -1 when unset; since both indexes
		// are at least 0, -1 never matches. Example: swapping 2 and 5, a key holding 2 becomes 5
		// and one holding 5 becomes 2, while others are left alone.
		for (int iKeyCounter=0; iKeyCounter < mScene_Max; iKeyCounter++)
		{
			String strKey = "key_scenerelay_sceneno_" + Integer.toString(iKeyCounter);
			int	iSceneNo = settings.getInt(strKey, -1) ;
			if (iSceneNo == fi1stScene)
			{
				editor = settings.edit() ;
				// else-if stops a key that was just changed from being changed back in the same
				// pass; each change is committed on its own.
				editor.putInt(strKey, fi2ndScene).commit() ;
			}
			else if (iSceneNo == fi2ndScene)
			{
				editor = settings.edit() ;
				editor.putInt(strKey, fi1stScene).commit() ;
			}
		}
	}

	//-----------------------------------------------------------
	//	シーンのスワップ後にブロードキャストを送信する
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
	//      fi2ndScenePos : 2つ目のシーンのインデックス
	//-----------------------------------------------------------
	private void SendSceneSwapBroadcast(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if (( fi1stScenePos < 0 ) || ( fi1stScenePos >= mScene_Max ))
			return ;
		if (( fi2ndScenePos < 0 ) || ( fi2ndScenePos >= mScene_Max ) )
			return ;

		// Swapping a slot with itself changes nothing, so no broadcast is sent.
		if (fi1stScenePos == fi2ndScenePos)
		{
			return ;
		}

		// 入れ替えたシーンをサービスに通知する
		Intent SceneChangeIntent = new Intent();
		// setPackage limits delivery to receivers in this app; they get both indexes as int extras
		// under the two PARAM_SWAPPED_ keys.
		SceneChangeIntent.setPackage(getPackageName());
		SceneChangeIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TWOSCENES_SWAPPED");
		SceneChangeIntent.putExtra("PARAM_SWAPPED_1STSCENE", fi1stScenePos) ;
		SceneChangeIntent.putExtra("PARAM_SWAPPED_2NDSCENE", fi2ndScenePos) ;
		sendBroadcast(SceneChangeIntent) ;
	}

	//-----------------------------------------------------------
	//	シーンの各種設定をスワップする
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
	//      fi2ndScenePos : 2つ目のシーンのインデックス
	//-----------------------------------------------------------
	private void SwapSceneSettingItems(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if (( fi1stScenePos < 0 ) || ( fi1stScenePos >= mScene_Max ))
			return ;
		if (( fi2ndScenePos < 0) || (fi2ndScenePos >= mScene_Max))
			return  ;

		// シーンの各種設定項目を読み出す
		SceneDataLib.SceneDataClass	Scene1Data = new SceneDataLib.SceneDataClass() ;
		SceneDataLib.SceneDataClass	Scene2Data = new SceneDataLib.SceneDataClass() ;
		// Both scenes are read in full before either slot is deleted, so the crossed writes below
		// use the old data of each slot.
		SceneDataLib.GetSceneData(context, fi1stScenePos, Scene1Data);
		SceneDataLib.GetSceneData(context, fi2ndScenePos, Scene2Data);

		// シーンのイメージファイルを入れ替え
		SwapSceneImagesData(context, fi1stScenePos, fi2ndScenePos) ;

		// 設定項目を入れ替えて書き戻す
		SceneDataLib.DelSceneData(context, fi1stScenePos) ;
		SceneDataLib.DelSceneData(context, fi2ndScenePos) ;
		SceneDataLib.PutSceneData(context, fi1stScenePos, Scene2Data) ;
		SceneDataLib.PutSceneData(context, fi2ndScenePos, Scene1Data) ;

		// After the crossed write each slot may hold a wallpaper path naming the other slot's
		// file; ModifyAppWpImageName points it at its own slot number, matching the files
		// SwapSceneImagesData renamed.
		ModifyAppWpImageName(context, fi1stScenePos) ;
		ModifyAppWpImageName(context, fi2ndScenePos) ;
	}

	//-----------------------------------------------------------
	//	設定でアプリのパーミッション壁紙を使っている場合、それがシーンデータの入れ替わりに合わせて名前が
	//  変化している可能性がある。それを補正する
	//  入力:
	//      fiTargetScene : 補正をかける対象のシーンNo
	//-----------------------------------------------------------
	void ModifyAppWpImageName(Context context, int fiTargetScene)
	{
		// 引数チェック
		if ((fiTargetScene < 0) || (fiTargetScene >= mScene_Max) )
			return ;

		// アプリのパーミッション壁紙のベース名を生成
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ;
		// Prefix is the app's external Pictures directory plus wpimageperm_, with exactly one
		// slash between them, built the same way as in SwapSceneImagesData.
		String strWpFilePath = file.getPath() ;
		if (strWpFilePath.endsWith("/"))
		{
			strWpFilePath += "wpimageperm_" ;
		}
		else
		{
			strWpFilePath += "/wpimageperm_" ;
		}

		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        String strWpFilePath_Key = "key_wallpaper_path_" + Integer.toString(fiTargetScene);
		String strWpFileName_Scene = settings.getString(strWpFilePath_Key, "") ;
		// Only paths under that prefix are rewritten; any other stored path is kept. Example: for
		// scene 4, a stored path ending in wpimageperm_7.jpg becomes the prefix plus 4.jpg.
		if (strWpFileName_Scene.startsWith(strWpFilePath))
		{
			strWpFileName_Scene = strWpFilePath ;
			strWpFileName_Scene += Integer.toString(fiTargetScene) + ".jpg" ;
            // commit writes the corrected path synchronously before the next step reads
            // preferences.
            settings.edit().putString(strWpFilePath_Key, strWpFileName_Scene).commit();
		}
	}

	//-----------------------------------------------------------
	//	シーンのイメージファイルと壁紙ファイルをスワップする
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
	//      fi2ndScenePos : 2つ目のシーンのインデックス
	//-----------------------------------------------------------
    private void SwapSceneImagesData(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if ((fi1stScenePos < 0) || (fi1stScenePos >= mScene_Max) )
			return ;
		if ((fi2ndScenePos < 0) || (fi2ndScenePos >= mScene_Max))
			return ;
		if (fi1stScenePos == fi2ndScenePos)
		{
			return ;
		}

		// 各ファイルのスワップを実行（一時ファイルを使う）
		String strFilePathInProcess = context.getFilesDir().getPath() ;
		// A trailing slash is ensured so file names can be appended directly.
		if ( ! strFilePathInProcess.endsWith("/"))
		{
			strFilePathInProcess += "/" ;
		}

		File FilePath = new File(strFilePathInProcess) ;
		// If the internal files directory is missing, no pair is swapped at all, including the
		// external wallpaper pair below.
		if ( ! FilePath.exists() )
		{
			return ;
		}

		// イメージファイルを入れ替え
		String strTempFilePath = strFilePathInProcess + "tempimage.jpg" ;
		String strImageFilePath = strFilePathInProcess + "image_" + Integer.toString(fi1stScenePos) + ".jpg" ;
		String strImageFilePath_Red = strFilePathInProcess + "image_" + Integer.toString(fi2ndScenePos) + ".jpg" ;
		SwapTwoFiles(strImageFilePath, strImageFilePath_Red, strTempFilePath) ;

		// 壁紙ファイルを入れ替え
		strImageFilePath = strFilePathInProcess + "wpimage_" + Integer.toString(fi1stScenePos) + ".jpg" ;
		strImageFilePath_Red = strFilePathInProcess + "wpimage_" + Integer.toString(fi2ndScenePos) + ".jpg" ;
		SwapTwoFiles(strImageFilePath, strImageFilePath_Red, strTempFilePath) ;

		// アプリのパーミッション壁紙のベース名を生成
		String strWpFileName = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() ;

		strImageFilePath = "wpimageperm_" + Integer.toString(fi1stScenePos) + ".jpg" ;
		strImageFilePath_Red = "wpimageperm_" + Integer.toString(fi2ndScenePos) + ".jpg" ;
		String strTempWpFilePath ;
		if (strWpFileName.endsWith("/"))
		{
			strImageFilePath = strWpFileName + strImageFilePath ;
			strImageFilePath_Red = strWpFileName + strImageFilePath_Red ;
			strTempWpFilePath = strWpFileName + "wpimageperm__Temp_.jpg" ;
		}
		else
		{
			strImageFilePath = strWpFileName + "/" + strImageFilePath ;
			strImageFilePath_Red = strWpFileName + "/" + strImageFilePath_Red ;
			strTempWpFilePath = strWpFileName + "/" + "wpimageperm__Temp_.jpg" ;
		}
		SwapTwoFiles(strImageFilePath, strImageFilePath_Red, strTempWpFilePath) ;
	}

	//-------------------------------------------------------
	// ２つのファイルのスワップを行う
	// 入力：
	//		strFile1 : ファイル1の名前
	//		strFile2 : ファイル2の名前
    //		strExTempFilePath : 一時利用ファイルのパス
	// 戻り値：
	//		例外が発生しなければtrue
	//-------------------------------------------------------
	private boolean SwapTwoFiles(String strFile1, String strFile2, String strExTempFilePath)
	{
		// Rotation through the temp path: file1 to temp, file2 to file1, temp to file2. If only
		// one file exists it just moves to the other name; with only file2 present, it becomes
		// file1 and file2 no longer exists.
		boolean bRet = false ;

		try {
			File justmountedfile = new File(strExTempFilePath);
			File mountedfile = new File(strFile1);
			File appliedfile = new File(strFile2) ;

			// A leftover temp would otherwise be moved into file2 in the last step when file1 does
			// not exist.
			if (justmountedfile.exists())
				justmountedfile.delete();

			if (mountedfile.exists()) {
				mountedfile.renameTo(justmountedfile);
				// The delete after each rename removes the source if the rename left it in place.
				mountedfile.delete();
			}

			if (appliedfile.exists()) {
				appliedfile.renameTo(mountedfile);
				appliedfile.delete();
			}

			if (justmountedfile.exists()) {
				justmountedfile.renameTo(appliedfile);
				justmountedfile.delete();
			}

			// bRet reports only that no exception was raised, not whether each rename took effect;
			// the callers here do not read it.
			bRet = true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	//-----------------------------------------------------------
	//	シーンのスワップ後に、スケジュール設定のシーン番号を変更
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
	//		fi2ndScenePos : 2つ目のシーンのインデックス
	//  補足:
	//		スワッピング対象のシーンが定義されているタイマースケジュールを、入れ替え後のシーン
	//	　に合わせて設定し直す
	//-----------------------------------------------------------
	private void SwapSceneNoInTimerSchedules(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if (( fi1stScenePos < 0 ) || ( fi1stScenePos >= mScene_Max ))
			return ;
		if (( fi2ndScenePos < 0) || (fi2ndScenePos >= mScene_Max))
			return  ;

		// Schedule count follows the same pro check as mScene_Max: 30 slots or 10.
		final int MAX_SCHEDULES = VersionsLib.isProVersion(this) ? 30 : 10 ;
		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

		// 引数のシーンが対象となっているスケジュール設定を見て、シーン番号を入れ替える
		SharedPreferences.Editor editor ;
		// Unset keys read -1 and never match a valid index; else-if stops a changed key from being
		// changed back in the same pass.
		for (int iKeyCounter=0; iKeyCounter < MAX_SCHEDULES; iKeyCounter++)
		{
			String strKey = "key_schedule_scene_" + Integer.toString(iKeyCounter);
			int	iSceneNo = settings.getInt(strKey, -1) ;
			if (iSceneNo == fi1stScenePos)
			{
				editor = settings.edit() ;
				editor.putInt(strKey, fi2ndScenePos).commit() ;
			}
			else if (iSceneNo == fi2ndScenePos)
			{
				editor = settings.edit() ;
				editor.putInt(strKey, fi1stScenePos).commit() ;
			}
		}
	}

	//-----------------------------------------------------------
	//	シーンのスワップ後に、フリックスイッチ設定のシーン番号を変更
	//  入力:
	//      fi1stScenePos : 1つ目のシーンのインデックス
	//		fi2ndScenePos : 2つ目のシーンのインデックス
	//  補足:
	//		スワッピング対象のシーンが定義されているフリックスロットを、入れ替え後のシーン
	//	　に合わせて設定し直す
	//-----------------------------------------------------------
	private void SwapSceneFlickSwitchInSettings(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if (( fi1stScenePos < 0 ) || ( fi1stScenePos >= mScene_Max ))
			return ;
		if (( fi2ndScenePos < 0) || (fi2ndScenePos >= mScene_Max))
			return  ;

		final int MAX_SLOTS = 8 ;
		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

		// スロット番号は1から始まる
		SharedPreferences.Editor editor ;
		// Slots are numbered 1 to 8; each changed slot is committed and announced on its own, with
		// its slot number as the int extra.
		for (int iKeyCounter=1; iKeyCounter <= MAX_SLOTS; iKeyCounter++)
		{
			String strKey = "key_flickswitch_scenes_" + Integer.toString(iKeyCounter);
			int	iSceneNo = settings.getInt(strKey, -1) ;
			if (iSceneNo == fi1stScenePos)
			{
				editor = settings.edit() ;
				editor.putInt(strKey, fi2ndScenePos).commit() ;

				// 変更についてイベントを投げる
				SendSettingChangeEvent(getApplicationContext(), "key_flickswitch_scenes_", iKeyCounter) ;
			}
			else if (iSceneNo == fi2ndScenePos)
			{
				editor = settings.edit() ;
				editor.putInt(strKey, fi1stScenePos).commit() ;

				// 変更についてイベントを投げる
				SendSettingChangeEvent(getApplicationContext(), "key_flickswitch_scenes_", iKeyCounter) ;
			}
		}
	}

	//-----------------------------------------------------------
	//	通知のアクションボタン設定を、シーンスワッピングに合わせて変更
	//	入力:
	//		fi1stScenePos : 1つ目のシーンのインデックス
	//		fi2ndScenePos : 2つ目のシーンのインデックス
	//-----------------------------------------------------------
	private void SwapSceneNotificationActionButtonsSettings(Context context, int fi1stScenePos, int fi2ndScenePos)
	{
		// 引数チェック
		if (( fi1stScenePos < 0 ) || ( fi1stScenePos >= mScene_Max ))
			return ;
		if (( fi2ndScenePos < 0) || (fi2ndScenePos >= mScene_Max))
			return  ;

		final int MAX_COUNT = 5 ;
		SharedPreferences settings = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE) ;


		// 通知のアクションボタンに設定されたシーン番号を見て、対象シーンの番号を入れ替え
		boolean bOrganizeIsChanged = false ;
		for (int iKeyCounter=0; iKeyCounter < MAX_COUNT; iKeyCounter++)
		{
			String strKey = "key_directaction_notify_sceneno_" + Integer.toString(iKeyCounter);
			// The default is the key's own index, so an unset button i counts as scene i. Example:
			// swapping 0 and 3 with nothing stored writes 3 into key 0 and 0 into key 3.
			int	iSceneNo = settings.getInt(strKey, iKeyCounter) ;
			if (iSceneNo == fi1stScenePos)
			{
				bOrganizeIsChanged = true ;
				settings.edit().putInt(strKey, fi2ndScenePos).commit() ;
			}
			else if (iSceneNo == fi2ndScenePos)
			{
				bOrganizeIsChanged = true ;
				settings.edit().putInt(strKey, fi1stScenePos).commit() ;
			}
		}

		// 実際にボタンのシーンが入れ替わった場合のみ、設定変更を通知する
		if (bOrganizeIsChanged == true)
		{
			// One broadcast covers all buttons, with -1 as the int extra instead of a slot number,
			// and only when a key was written.
			SendSettingChangeEvent(getApplicationContext(), "key_directaction_notify_sceneno_", -1) ;
		}
	}

	//-----------------------------------------------------------
	//	サービスに対して設定変更を通知
	//  入力:
	//		strSettingName : 設定コンポーネントの名前
	//		iExtraInfo : 付加情報
	//-----------------------------------------------------------
	private void SendSettingChangeEvent(Context context, String strSettingName, int iExtraInfo)
	{
		// 設定に関するブロードキャストを投げる
		Intent SettingChangeIntent = new Intent();
		// Restricted to this package; receivers get the setting key prefix and an int extra that
		// is a slot number or -1.
		SettingChangeIntent.setPackage(getPackageName());
		SettingChangeIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
		SettingChangeIntent.putExtra("PARAM_SETTING_NAME", strSettingName) ;
		SettingChangeIntent.putExtra("PARAM_EXTRAINFO_INT", iExtraInfo) ;
		sendBroadcast(SettingChangeIntent) ;
	}

	//-----------------------------------------------------------
	//	Activityを終了する
	//-----------------------------------------------------------
	@Override
	public void finish()
	{
		// Every close through finish after a swap, including the up arrow and the exit button,
		// first shows this alert; only its OK button reaches ActualFinish.
		if ( mbSwapDone == true )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_SceneSwap_AttentionTitle);
			// Android 8.0 (O) and later get a different message text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				builder.setMessage(R.string.msg_SceneSwap_AttentionMessage_Oreo);
			} else
			{
				builder.setMessage(R.string.msg_SceneSwap_AttentionMessage);
			}
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// Not cancelable, so the dialog can only be left through OK, which also closes the
			// activity.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener() {
				// OK ボタンクリック処理
				public void onClick(DialogInterface dialog, int which) {
					ActualFinish() ;
				}
			});
			AlertDialog alert = builder.create();

			alert.show();
		}
		else
		{
			ActualFinish();
		}
	}

	//-----------------------------------------------------------
	//	Activityを終了する
	//-----------------------------------------------------------
	private void ActualFinish()
	{
		// Skips the alert check; it is called only from finish.
		super.finish();
	}

	//-----------------------------------------------------------
	//	Activityの後始末
	//-----------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// リソースを破棄
		if ( mStrSceneNameTable != null )
		{
			// The row lists are emptied before the base cleanup.
			mStrSceneNameTable.clear();
		}

		if ( mDrwSceneImageTable != null )
		{
			mDrwSceneImageTable.clear();
		}

        if ( mbSelectedTable != null )
        {
            mbSelectedTable.clear();
        }

		super.onDestroy();
	}

	//-------------------------------------------------------
	//	シーンスワップの画面にメッセージを表示する
	//	入力:
	//		String strMessage : 文字列メッセージ
	//		int length : Toastの表示長さ
	//-------------------------------------------------------
    private void SceneSwapShowMessage(String strMessage, int length)
	{
        // The text travels in a Bundle to ToastMsghandler, so the toast is always built on the
        // main looper.
        Message msgobj = new Message();
        Bundle data = new Bundle();
        data.putString("errormsg", strMessage);
        msgobj.setData(data);
        // Stored for the handler, which reads it when the message is handled.
        miToastLength = length ;
        ToastMsghandler.sendMessage(msgobj);
    }

	//-------------------------------------------------------
	//	SceneSwap画面表示のToast出力用
	//-------------------------------------------------------
	private final Handler ToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		// Main-looper handler created together with the activity; it reads mContext, which is set
		// in onCreate.
		@Override
		public boolean handleMessage(Message msg)
		{
			// 画面オフ時にはメッセージの表示を抑止
			if (SceneSwitchLib.IsScreenOn(mContext) == false)
			{
				// With the screen off the message is dropped, not kept for later.
				return true ;
			}

			if (mToast != null)
			{
				// The previous toast is cancelled so that the new message replaces it at once.
				mToast.cancel();
			}

			if (msg != null)
			{
				String strErrorMsg = msg.getData().getString("errormsg");

				// Uses miToastLength as it is when the message is handled.
				mToast = Toast.makeText(mContext, strErrorMsg, miToastLength);
				mToast.show();
			}
			return true;
		}
	});
}
