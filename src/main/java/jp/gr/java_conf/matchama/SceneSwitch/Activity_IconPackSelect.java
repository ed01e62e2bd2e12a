/*
 * Lets the user pick one icon from the installed icon packs and returns the chosen pack volume and
 * icon number to the calling screen. A worker thread started in onCreate scans volumes 1 to 999,
 * works out the starting selection from the incoming intent, and loads the icons of the displayed
 * pack into two parallel lists that back the grid adapter. Prev and Next walk a cyclic index over
 * the installed volumes and reload the grid on a new worker thread. Every view change is posted
 * through a main-looper Handler, so worker threads never touch views directly, and the spinner
 * dialog stays up while each load runs.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Activity_IconPackSelect extends AppCompatActivity {

    private Context mContext = null;
    private Handler mHandler = null;
    private ProgressFragment mWaitProgressDialog;
    /**
     * Volume returned by OK. It is set from the intent or the first installed pack, and a grid
     * click replaces it with mDisplayIconPackVol.
     */
    private int mSelectedIconPackVol = 0;
    private int mSelectedIconPackIconNo = 0;
    /**
     * Volume whose icons fill the grid. It can differ from mSelectedIconPackVol after Prev or Next
     * until an icon is clicked.
     */
    private int mDisplayIconPackVol = 0;
    /**
     * Kept parallel to mIconpack_bitmap_list: entry i holds the icon number of bitmap i, because
     * missing icon numbers are skipped. Both lists are replaced only on the main thread.
     */
    private List<Integer> mIconpack_iconno_list = new ArrayList<Integer>();
    private List<Bitmap> mIconpack_bitmap_list = new ArrayList<Bitmap>();
    /**
     * Installed volumes in ascending order, filled once by the startup scan.
     */
    private List<Integer> mInstalled_iconpacks = new ArrayList<Integer>();
    /**
     * Index into mInstalled_iconpacks of the volume shown in the grid, not a volume number.
     */
    private int mCurrentTableIndex = 0;

    private ImageAdapter mGridImageAdapter = null;     // GridViewのAdapter
    private GridView mGridView = null;          // GridView


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_iconpackselect);

        mContext = this;
        // Bound to the main looper so that runnables posted from worker threads can update views.
        mHandler = new Handler(Looper.getMainLooper());

        // Action Barの左のところに戻るビューを追加する。
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The spinner stays up until the startup thread finishes or exits early. onPause checks
        // it.
        mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
        SceneSwitchLib.ShowSpinnerDialog(this, mWaitProgressDialog);

        // OKボタン
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        if (btnOK != null) {
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ダイアログ画面を終了する。
                    Intent intent = new Intent();
                    // The result uses the same extra keys that the startup thread reads from the
                    // incoming intent, so the caller can pass the result back in unchanged.
                    intent.putExtra("selected_iconpack_vol", mSelectedIconPackVol);
                    intent.putExtra("selected_iconpack_iconno", mSelectedIconPackIconNo);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
        }

        // Cancelボタン
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ダイアログ画面を終了する。
                    setResult(RESULT_CANCELED);
                    finish();
                }

            });
        }

        // 前ボタン
        ImageButton btnPrev = (ImageButton) findViewById(R.id.btn_prev);
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int prevVol;
                    // Wraps backwards. With 3 packs and index 0, prevVol becomes 3 and then 2, the
                    // last pack. With index 2 it becomes 1.
                    if(mCurrentTableIndex <= 0){
                        prevVol = mInstalled_iconpacks.size();
                    }
                    else{
                        prevVol = mCurrentTableIndex;
                    }
                    prevVol--;

                    // With one installed pack the computed index equals the current one, so
                    // nothing reloads and no spinner is shown.
                    if(prevVol == mCurrentTableIndex) {
                        return;
                    }

                    // The spinner is shown on the main thread before the worker starts. The worker
                    // dismisses it after posting its updates.
                    SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) mContext, mWaitProgressDialog);

                    final int fiPrevVol = prevVol;

                    // スレッド処理開始
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The display volume and index change here, but the selected volume
                            // does not change until an icon is clicked.
                            mDisplayIconPackVol = mInstalled_iconpacks.get(fiPrevVol);
                            DisplayIconPackName(mContext, mDisplayIconPackVol);
                            mCurrentTableIndex = fiPrevVol;

                            // アイコンテーブルを作成する。
                            CreateIconPackTable(mContext, mDisplayIconPackVol);
                            // ＧｒｉｄＶｉｅｗをリフレッシュする。
                            RefreshGridViewByHandler(mGridView, mGridImageAdapter);

                            // スピナーダイアログニ終了通知
                            SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
                        }
                    }).start();

                }

            });
        }

        // 次ボタン
        ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int nextVol;
                    // Wraps forwards. With 3 packs, index 2 goes back to 0 and index 0 goes to 1.
                    // With one pack, nextVol stays 0 and the click does nothing.
                    if(mCurrentTableIndex >= (mInstalled_iconpacks.size() - 1)){
                        nextVol = 0;
                    }
                    else{
                        nextVol = mCurrentTableIndex + 1;
                    }
                    if(nextVol == mCurrentTableIndex){
                        return;
                    }

                    SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) mContext, mWaitProgressDialog);

                    // スレッド処理開始
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mDisplayIconPackVol = mInstalled_iconpacks.get(nextVol);
                            DisplayIconPackName(mContext, mDisplayIconPackVol);
                            mCurrentTableIndex = nextVol;

                            // アイコンテーブルを作成する。
                            CreateIconPackTable(mContext, mDisplayIconPackVol);
                            // ＧｒｉｄＶｉｅｗをリフレッシュする。
                            RefreshGridViewByHandler(mGridView, mGridImageAdapter);

                            // スピナーダイアログニ終了通知
                            SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
                        }
                    }).start();

                }

            });
        }

        // スレッド処理開始
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Gives this worker thread its own Looper before the library calls below run on
                // it.
                Looper.prepare();

                // インストールされているアイコンパックのリストを取得する。
                for(int i = 1; i <= 999; i++){
                    // Each volume from 1 to 999 is probed in order, so the list is sorted and has
                    // no duplicates.
                    if(SceneBitmapLib.IsIconPackInstalled(mContext, i)){
                        mInstalled_iconpacks.add(i);
                    }
                }

                // アイコンパックがインストールされていなければOKボタンを無効にする。
                if(mInstalled_iconpacks.size() <= 0){
                    // OK stays usable only when at least one pack exists. Otherwise the only way
                    // out is the dialog posted below.
                    SetButtonEnabledByHandler(btnOK, false);
                }
                else{
                    SetButtonEnabledByHandler(btnOK, true);
                }

                // Prev and Next are shown only when there is more than one pack to cycle through.
                // With one pack or none they are hidden with GONE.
                if(mInstalled_iconpacks.size() > 1){
                    SetImageButtonEnabledByHandler(btnPrev, true);
                    SetImageButtonEnabledByHandler(btnNext, true);
                    SetImageButtonVisibilityByHandler(btnPrev, View.VISIBLE);
                    SetImageButtonVisibilityByHandler(btnNext, View.VISIBLE);
                }
                else{
                    SetImageButtonEnabledByHandler(btnPrev, false);
                    SetImageButtonEnabledByHandler(btnNext, false);
                    SetImageButtonVisibilityByHandler(btnPrev, View.GONE);
                    SetImageButtonVisibilityByHandler(btnNext, View.GONE);
                }

                // アイコンパックがインストールされていなければ終了する。
                if(mInstalled_iconpacks.size() <= 0) {
                    // スピナーダイアログニ終了通知
                    SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
                    // The dialog is posted to the main thread and finishes the activity with
                    // RESULT_CANCELED. The return skips all table and grid setup.
                    ReturnSinceIconPackNotInstalled(mContext);
                    return;
                }

                // 前画面からパラメータを取得する。
                Intent intent = getIntent();
                // A missing extra reads as 0. The check below treats 0 as no selection.
                int icon_pack_vol = intent.getIntExtra("selected_iconpack_vol", 0);
                int icon_pack_iconno = intent.getIntExtra("selected_iconpack_iconno", 0);

                // 取得したボリューム番号を検索し、現在選択中のテーブルのインデックスにセットする。
                if(icon_pack_vol > 0) {
                    // The incoming volume is used only if it is still installed. An icon number of
                    // 0 or less becomes 1. For example, volume 7 with icon 0 sets the index of 7
                    // and selects icon 1.
                    for (int i = 0; i < mInstalled_iconpacks.size(); i++) {
                        if (icon_pack_vol == mInstalled_iconpacks.get(i)) {
                            mCurrentTableIndex = i;
                            mSelectedIconPackVol = icon_pack_vol;
                            if(icon_pack_iconno > 0){
                                mSelectedIconPackIconNo = icon_pack_iconno;
                            }
                            else{
                                mSelectedIconPackIconNo = 1;
                            }
                        }
                    }
                }
                // 取得できなかったときはアイコンテーブルの先頭のボリューム番号にする。
                if(mSelectedIconPackVol <= 0){
                    // Fallback when the requested volume is 0 or not installed: use the first
                    // installed volume and its icon 1. The list is not empty here because the
                    // empty case has already returned.
                    mCurrentTableIndex = 0;
                    mSelectedIconPackVol = mInstalled_iconpacks.get(0);
                    mSelectedIconPackIconNo = 1;
                }
                // 表示用アイコンボリューム番号を更新
                mDisplayIconPackVol = mSelectedIconPackVol;

                // 選択中のボリューム番号とアイコン番号に対応するアイコンを表示する。
                ImageView imageView = (ImageView) findViewById(R.id.imageView_sceneicon);
                // Preview of the current selection. A null bitmap shows the placeholder drawable
                // instead.
                Bitmap selected_bmp_icon = SceneBitmapLib.getBitmapOfIconPack(mContext, mSelectedIconPackVol, mSelectedIconPackIconNo);
                if(selected_bmp_icon != null) {
                    SetImageBitmapByHandler(imageView, selected_bmp_icon);

                }
                else{
                    SetImageResourceByHandler(imageView, R.drawable.ic_noimage);
                }

                // Name, table and adapter are all set from the worker, but each view change goes
                // through mHandler. The adapter and listener posts queue after the list swap
                // posted by CreateIconPackTable, so the grid first binds to filled lists.
                DisplayIconPackName(mContext, mDisplayIconPackVol);

                // アイコンテーブルを作成する。
                CreateIconPackTable(mContext, mDisplayIconPackVol);
                // アイコンを表示するためのＧｒｉｄＶｉｅｗの設定

                // GridViewを取得
                mGridView = (GridView) findViewById(R.id.GridView01);
                // アイコンを表示するためのイメージアダプタ
                mGridImageAdapter = new ImageAdapter(mContext);
                // ＧｒｉｄＶｉｅｗにイメージアダプタをセット
                SetGridViewSetAdapterByHandler(mGridView, mGridImageAdapter);
                // ＧｒｉｄＶｉｅｗのアイテムクリックリスナーをセット
                SetGridViewSetOnClickLlistenerByHandler(mGridView, IconGridViewItemClickListner);

                // スピナーダイアログニ終了通知
                SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
        }).start();

    }

    // このアクティビティが終了する直前に呼び出され、保存するデータを設定。
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    // このアクティビティが破棄される時に呼び出される。
    protected void onDestroy(){
        super.onDestroy();

    }

    // このアクティビティが隠れる時に呼び出される。待機ダイアログ表示中は少し待つ。
    protected void onPause() {
        // Gives the spinner time to go away before pausing if a load is still running.
        if((mWaitProgressDialog != null) && (mWaitProgressDialog.isShowing())){
            SceneSwitchLib.WaitForAWhileForWaitDialog();
        }
        super.onPause();

    }

    /**
     * Runs on a worker thread. It loads icons 1 to 100 of the volume and skips any that return
     * null. An uninstalled volume produces empty lists and so an empty grid.
     */
    private void CreateIconPackTable(Context context, int vol) {
        final List<Bitmap> bitmap_list = new ArrayList<Bitmap>();
        final List<Integer> iconno_list = new ArrayList<Integer>();

        // 引数のボリューム番号がインストールされているかを調べる。
        if(SceneBitmapLib.IsIconPackInstalled(context, vol)){
            // 最大100個のアイコンを取得する。
            for(int i = 1; i <= 100; i++) {
                // Bitmaps and icon numbers are appended together, so the same position in both
                // lists always refers to one icon. For example, if only icons 1, 2 and 5 exist,
                // the number list is [1, 2, 5].
                Bitmap tmp_bmp = SceneBitmapLib.getBitmapOfIconPack(context, vol, i);
                if (tmp_bmp != null) {
                    bitmap_list.add(tmp_bmp); //アイコンビットマップを追加する。
                    iconno_list.add(i);       //アイコン番号を追加する。
                }
            }
        }

        // 作成したリストはメインスレッドで差し替える。
        mHandler.post(new Runnable() {
            public void run() {
                // The lists are cleared and refilled in place rather than replaced, so the adapter
                // keeps reading the same list objects.
                mIconpack_bitmap_list.clear();
                mIconpack_bitmap_list.addAll(bitmap_list);
                mIconpack_iconno_list.clear();
                mIconpack_iconno_list.addAll(iconno_list);
            }
        });

    }

    //　アイコンパック（ボリューム番号）が一つもインストールされなかったときに終了する。
    private void ReturnSinceIconPackNotInstalled(final Context context)
    {
        // The strings are read on the calling worker thread. Only the dialog is built on the main
        // thread.
        final String strTitle = context.getString(R.string.txt_IconPack_NotInstalled_Title);
        final String strMessage = context.getString(R.string.txt_IconPack_NotInstalled_Message);
        final String strOK = context.getString(R.string.txt_Ok);

        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(strTitle);
                alertDialog.setMessage(strMessage);
                alertDialog.setPositiveButton(strOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                // With the dialog not cancelable, tapping its OK button is the only way to close
                // it, and that closes the screen.
                alertDialog.setCancelable(false);
                alertDialog.create().show();
            }
        });

    }

    /**
     * The title is the resource label followed by the volume number, for example the label plus
     * "3" for volume 3. If the description is null, the previous description text stays on screen.
     */
    private void DisplayIconPackName(Context context, int vol) {
        String strIconPackName = getString(R.string.txt_IconPackVol) + Integer.toString(vol);
        String strIconPackPackageName = SceneBitmapLib.getDescOfIconPack(context, vol);
        TextView textView_iconpackname = (TextView) findViewById(R.id.txt_iconpack_name);
        SetTextByHandler(textView_iconpackname, strIconPackName);
        if(strIconPackPackageName != null){
            TextView textView_iconpackdesc = (TextView) findViewById(R.id.txt_iconpack_desc);
            SetTextByHandler(textView_iconpackdesc, strIconPackPackageName);
        }

    }

    // ImageAdapterクラス
    public class ImageAdapter extends BaseAdapter {
        /**
         * Cell width and height in pixels from the dimension resource, truncated to int. Each cell
         * is square.
         */
        int iImageSize = (int)getResources().getDimension(R.dimen.columnWidth_IconSelect_GridView);
        private Context mContext;

        // コンストラクタ
        public ImageAdapter(Context c) {
            mContext = c;
        }

        // GridViewのアイテムの個数を返す
        public int getCount() {
            // The grid size follows the bitmap list, so the grid changes only after the
            // main-thread swap and a refresh.
            return mIconpack_bitmap_list.size();
        }

        // GridViewのアイテムを返す
        public Object getItem(int position) {
            // The item is just its position. Click handling reads the parallel lists by position
            // instead.
            return position;
        }

        // GridViewのアイテムのIDを返す
        public long getItemId(int position) {
            return position;
        }

        // GridViewのアイテムのViewを返す
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A new ImageView is set up only when there is no recycled one. A recycled view keeps
            // its layout and only gets a new bitmap.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(iImageSize, iImageSize));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                imageView = (ImageView) convertView;
            }
            // Reads the shared list on the main thread, where the swap also happens.
            imageView.setImageBitmap(mIconpack_bitmap_list.get(position));

            return imageView;
        }
    }

    /** グリッド項目のリスナ */
    AdapterView.OnItemClickListener IconGridViewItemClickListner = new AdapterView.OnItemClickListener() {
        // Selects the clicked icon from the displayed pack and updates the preview. OK then
        // returns this pair.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mSelectedIconPackVol = mDisplayIconPackVol;
            // The position is converted to the real icon number through the parallel list. For
            // example, with icons [1, 2, 5], position 2 selects icon 5.
            mSelectedIconPackIconNo = mIconpack_iconno_list.get(position);
            Bitmap selected_bmp_icon = mIconpack_bitmap_list.get(position);

            ImageView imageView = (ImageView) findViewById(R.id.imageView_sceneicon);
            if(imageView != null)
                imageView.setImageBitmap(selected_bmp_icon);
        }
    };

    // Handler経由でButtonの有効/無効を設定する。
    private void SetButtonEnabledByHandler(
            final Button button,
            final boolean enabled) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                button.setEnabled(enabled);
            }
        });

    }

    // Handler経由でImageButtonの有効/無効を設定する。
    private void SetImageButtonEnabledByHandler(
            final ImageButton button,
            final boolean enabled) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                button.setEnabled(enabled);
            }
        });

    }

    // Handler経由でImageButtonの表示状態を設定する。
    private void SetImageButtonVisibilityByHandler(
            final ImageButton button,
            final int visibility) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                // Only INVISIBLE and GONE are passed through as they are. Any other value falls
                // through to VISIBLE.
                switch(visibility) {
                    case View.INVISIBLE:
                        button.setVisibility(View.INVISIBLE);
                        break;

                    case View.GONE:
                        button.setVisibility(View.GONE);
                        break;

                    default:
                    case View.VISIBLE:
                        button.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    // Handler経由でImageViewにビットマップをセットする。
    private void SetImageBitmapByHandler(
            final ImageView imageView,
            final Bitmap bitmap) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });

    }

    // Handler経由でImageViewにリソース画像をセットする。
    private void SetImageResourceByHandler(
            final ImageView imageView,
            final int resource) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                imageView.setImageResource(resource);
            }
        });

    }

    // Handler経由でTextViewにテキストをセットする。
    private void SetTextByHandler(
            final TextView textView,
            final String text) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                textView.setText(text);
            }
        });

    }

    // Handler経由でＧｒｉｄＶｉｅｗにアダプタをセットする。
    private void SetGridViewSetAdapterByHandler(
            final GridView gridView,
            final ImageAdapter gridAdapter) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                gridView.setAdapter(gridAdapter);
            }
        });

    }

    // Handler経由でＧｒｉｄＶｉｅｗにアイテムクリックリスナーをセットする。
    private void SetGridViewSetOnClickLlistenerByHandler(
            final GridView gridView,
            final AdapterView.OnItemClickListener listener) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                gridView.setOnItemClickListener(listener);
            }
        });

    }

    // Handler経由でＧｒｉｄＶｉｅｗをリフレッシュする。
    private void RefreshGridViewByHandler(
            final GridView gridView,
            final ImageAdapter gridAdapter) {

        // 更新処理をpostする。
        mHandler.post(new Runnable() {
            public void run() {
                // notifyDataSetChanged picks up the new count, and invalidateViews redraws the
                // visible cells with the swapped bitmaps.
                gridAdapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }
        });

    }

}
