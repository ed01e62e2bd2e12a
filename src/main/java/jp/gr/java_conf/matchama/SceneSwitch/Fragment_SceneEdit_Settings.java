/*
 * Lets the user choose, for one scene, what each device setting should become, and stores the
 * choices in the SceneSwitch_Pref preferences under keys that end in the scene number. onCreate
 * checks the scene number and probes Wi-Fi, GPS, Bluetooth and tethering support. It then fills
 * the mState_ fields from preferences or from a cleared set. onCreateView paints an icon and two
 * labels per setting from those fields, and attaches touch listeners that step each field through
 * its codes. A receiver registered in onCreate clears the edits, saves them on a worker thread and
 * replies by broadcast, or dismisses the wait spinner.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the edit state as plain int, long, String and boolean fields. The touch listeners, the
 * receiver and the worker threads all read and write these fields. For every code field, -1 means
 * the device setting is left unchanged. In the shown code, preferences are written only by
 * SaveSceneState and, for the items restricted by OS version, by ClearInvalidatedSettings. Every
 * other change lives only in the fields and the views until a save order arrives.
 */
public class Fragment_SceneEdit_Settings extends Fragment {


	/**
	 * Exclusive upper bound for valid scene numbers. It is static, so the value onCreate chooses
	 * (30 when the pro check passes, 10 otherwise) is shared by every instance of this fragment.
	 * With 10, scene numbers 0 through 9 are accepted and 10 is rejected.
	 */
	private static int mScene_Max = 10;

	/**
	 * Used as the suffix of every preference key, so scene 3 reads and writes keys such as
	 * key_state_wifi_3. It stays -1 when the fragment receives no arguments, and onCreate then
	 * treats it as invalid.
	 */
	private int mSceneEdit_SceneNo;					//選択中のシーンナンバー

	private int mState_Airplanemode;	// 0:Off, 1:On, -1:NoChange
	/**
	 * The automatic range encodes a level by adding 1000, so 1090 is automatic mode at level 90.
	 * -2 is the automatic middle step that the cycle visits between 1172 and 1090. The manual
	 * range runs from 255 down to 0.
	 */
	private int mState_Brightness;	// 0-255:Manual, -1:NoChange, -2:Auto(Mid), 1000 + value:Auto
	private int mState_Autorotate;	// 0:Off, 1:On, -1:NoChange
	private int mState_Gps;	// 0:Off, 1:On, -1:NoChange
	private int mState_Bluetooth;	// 0:Off, 1:On, -1:NoChange
	private int mState_Wifi;	// 0:Off, 1:On, -1:NoChange
	private int mState_Autosync;	// 0:Off, 1:On, -1:NoChange
	private int mState_Silentmode;	// 0:Off, 1:On, -1:NoChange
	/**
	 * Unlike its neighbours this field uses 10 and 11 rather than 1 and 0. Any code that compares
	 * it with 1 or 0 will never match a real choice.
	 */
	private int mState_Vibratemode;	// 10:On(Always), 11:Off(Never), -1:NoChange
	/**
	 * A long because it is stored with putLong and read with getLong. The display recognizes only
	 * 15000, 30000, 60000, 120000, 600000 and -2. onCreateView shows any other value as NoChange
	 * and rewrites the field to -1.
	 */
	private long mState_Backlightoff;	// Backlight Off setting, -1:NoChange, -2:Never
	private int mState_HapticFeedback;	// 0:Off, 1:On, -1:NoChange
	private int mState_AudibleTouch;	// 0:Off, 1:On, -1:NoChange
	private int mState_ScreenLockSnd;	// 0:Off, 1:On, -1:NoChange
	private int mState_SoundEffects;	// 0:Off, 1:On, -1:NoChange
	private int mState_LockScreen;	// 0:Off, 1:On, -1:NoChange
	private int mState_SkipSlideLock;	// 0:Off, 1:On, -1:NoChange
	private int mState_VisiblePattern;	// 0:Off, 1:On, -1:NoChange
	private int mState_StayAwake;	// 0:Off, 1:On, -1:NoChange
	private int mState_WiFiConn_Code;	// 10:Fix, 11:Priority, 12:Free, -1:NoChange
	/**
	 * These four fields travel together, since LoadSettingsFromPreference and SaveSceneState
	 * persist all of them. The name label shows NotSet whenever NetId is below 0 or Name is empty,
	 * so both must be valid for a network to count as chosen. ClearWiFiConnNetwork resets Name and
	 * NetId but leaves the code and the hidden flag alone.
	 */
	private int mState_WiFiConn_NetId;
	private String mState_WiFiConn_Name;
	private boolean mState_WiFiConn_Hidden;

	private int mState_WifiTethering;	// 0:Off, 1:On, -1:NoChange
	private int mState_Apn;	// 0:Off, 1:On, -1:NoChange

	/**
	 * Selection held while the network dialog is open. Single-choice clicks overwrite this pair
	 * and OK copies it into mState_WiFiConn_Name and mState_WiFiConn_NetId. Cancel leaves the
	 * mState_ pair as it was.
	 */
	private String mTemp_WiFiConn_Name;
	private int mTemp_WiFiConn_NetId;

	/**
	 * These flags start true, and only CheckAvailableFunctions clears the Wi-Fi, Bluetooth and GPS
	 * ones, when the matching service or adapter lookup returns null. Touch handlers check them
	 * before any OS-version restriction, so an unsupported item shows its unsupported message
	 * first.
	 */
	private boolean mSupport_Wifi = true;
	private boolean mSupport_Bluetooth = true;
	private boolean mSupport_GPS = true;
	private boolean mSupport_Audio = true;
	/**
	 * The tethering item accepts a tap only when this is 1. Both -1 (initialization failed) and 0
	 * make the tap show the unsupported message and force the state back to -1.
	 */
	private int mSupport_WifiTether = -1;	// Wi-fi Hardware Tethering support(-1 : Untested, 0 : not support, 1 : support, )

	/**
	 * The hosting activity, captured in onCreate. Every preference read, broadcast, toast and
	 * system-service lookup goes through it, and the same object must be used to unregister the
	 * receiver in onDestroy.
	 */
	private Context mContext = null;
	private View mMainView = null;
	/**
	 * The last toast made by EditToastMsghandler, kept so the next message can cancel it before
	 * showing its own. mEditToastLength is set by EditShowMessage and read only when the handler
	 * runs, so a queued message uses whatever length is current at handling time.
	 */
	private Toast mEditToast = null;
	private int mEditToastLength = 0;
	/**
	 * A handler bound to the main looper. SelectWifiConnectList runs on a worker thread and posts
	 * its dialog here so the dialog is created and shown on the UI thread.
	 */
	private Handler mHandler = null;

	/**
	 * Read from key_RestrictByOsVersion with true as the default. When true, onCreate clears the
	 * restricted items and the touch handlers for those items refuse changes.
	 */
	private boolean mbRestrictByOsVersion = true;	// OSバージョン規制
	/**
	 * Both long-press runnables are posted here. Because this handler uses the main looper, a
	 * runnable runs on the same thread as the touch callbacks and never in the middle of an
	 * ACTION_UP handler.
	 */
	private Handler mLongPressHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shared by the brightness and backlight items. A long-press runnable sets it after resetting
	 * its item. The next ACTION_UP on either item consumes it and skips the step to the next
	 * value, and ACTION_CANCEL clears it.
	 */
	private boolean mbJustResetByLongTouch = false;	// 長押しで初期化した直後か？

	/**
	 * The monitor that every read and write of mbJustResetByLongTouch synchronizes on.
	 */
	private Object mParameterLockObject = new Object();

	/**
	 * Created in onCreate and shown when the Wi-Fi name label is clicked. The worker thread that
	 * builds the network list dismisses it, as does the EVENT_FINISH_WAITSPINNER branch of the
	 * receiver.
	 */
	private ProgressFragment mWaitProgressDialog = null;	// リストを表示するのに少し時間がかかるのでProgressbarを表示する。

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything below depends on this context being non-null, including receiver
		// registration, preferences and the support probes.
		mContext = getActivity();
		mHandler = new Handler(Looper.getMainLooper());


		// The action strings are package-internal names that must match those used by the senders
		// elsewhere in the app. Renaming one here silently stops that event from arriving.
		IntentFilter OrderFilter = new IntentFilter();
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");
		// 現在の設定を保存し、結果を呼び出し元画面に返す為のトリガー。
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");
		// 待機スピナーを閉じる為のトリガー
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registration happens
		// before the invalid-scene path below calls SendFinishWaitSpinnerIntent, so this fragment
		// receives its own spinner-finish broadcast.
		ContextCompat.registerReceiver(mContext, SceneEditEventReceiver, OrderFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Created before the scene check so that any later dismissal, including one triggered by
		// the spinner-finish broadcast, has a dialog object to act on.
		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);

		// Proか否かに応じて、動作可能最大シーン数を切り替え
		if (VersionsLib.isProVersion(mContext)) {
			// Written to the static field before the scene number is validated, so the bound used
			// below matches the current pro status.
			mScene_Max = 30;
		}else{
			mScene_Max = 10;
		}

		
		// Bundle.getInt returns 0 when the key is absent, so arguments without selected_sceneno
		// select scene 0. Only a missing bundle keeps the value at -1.
		Bundle args = getArguments();
		mSceneEdit_SceneNo = -1;
		if (args != null){
			mSceneEdit_SceneNo = args.getInt("selected_sceneno");
		}
		// 想定外のシーンナンバーなら終了 
		if (mSceneEdit_SceneNo == -1 || mSceneEdit_SceneNo < 0 || mSceneEdit_SceneNo >= mScene_Max){
			// Reached for any number outside 0 to mScene_Max - 1; with a limit of 10, both -1 and
			// 10 end up here. The message goes through EditShowMessage so it is shown on the main
			// looper. The activity is then closed with RESULT_CANCELED.
			EditShowMessage(getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT);
			SendFinishWaitSpinnerIntent();
			Activity parent = getActivity();
			if (parent != null){
				parent.setResult(Activity.RESULT_CANCELED);
				parent.finish();
			}
		}


		// 設定項目の可否・サポート可否を確認
		CheckAvailableFunctions();

		SharedPreferences Settings = 
				mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
		// When another part of the app has set this flag, the fields start from the cleared set
		// instead of the stored scene values. This fragment only reads the flag.
		boolean isClearedBeforeLoad = Settings.getBoolean("key_work_clearedbeforeloadfragment", false);

		if (!isClearedBeforeLoad){
			LoadSettingsFromPreference();
		}else{
			// ロード前にクリアされていた場合はクリア状態の設定にする
			SetClearedSettings();
		}

		// Read after the load so the restriction can override loaded values. If
		// ClearInvalidatedSettings ran before LoadSettingsFromPreference, the load would bring the
		// restricted values straight back into the fields.
		mbRestrictByOsVersion = Settings.getBoolean("key_RestrictByOsVersion", true);

		if (mbRestrictByOsVersion){
			// Besides resetting the fields, this commits -1 for each restricted item to
			// preferences immediately, so the stored scene changes even if the user never saves.
			ClearInvalidatedSettings();
		}

	}




	/**
	 * Adds nothing to the bundle. The edits live only in the mState_ fields, and a recreated
	 * fragment rebuilds them from preferences in onCreate, so edits that were not saved are not
	 * carried over.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	/**
	 * Only forwards to the superclass; the views are not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate and must use the same context. Unregistering
		// before super.onDestroy stops save or clear orders from reaching a fragment that is being
		// torn down.
		mContext.unregisterReceiver(SceneEditEventReceiver);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// When the spinner is still visible at pause time,
		// SceneSwitchLib.WaitForAWhileForWaitDialog is called before the pause continues.
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()){
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		}
		super.onPause();
	}


	/**
	 * Receives the three actions registered in onCreate. It runs on the main thread, so the clear
	 * branch may touch views directly, while the save branch hands the preference writes to a new
	 * thread.
	 */
	private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED".equals(intent.getAction())){
				// Resets every field and its views. It relies on mMainView, which onCreateView
				// sets.
				ClearEditSettings();
			}else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT".equals(intent.getAction())){

				// A save runs only when the view page holds a non-empty scene name. When the name
				// is empty, no save happens and no EVENT_SAVEORDER_RETURN_SETTINGS reply is
				// broadcast for this order.
				if (CheckSceneNameInViewFragment()) {

					// 保存処理は別スレッドで行う
					new Thread(new Runnable() {

						@Override
						public void run() {
							// SaveSceneState commits 24 keys, each with a synchronous commit, and
							// this thread keeps those writes off the main thread. It reads the
							// mState_ fields at the moment it runs.
							String ErrMsg = SaveSceneState(mSceneEdit_SceneNo);

							Intent intent = new Intent();

							// Limiting the intent to this package keeps the reply inside the app.
							// The reply action differs from the order action, so this receiver
							// does not catch its own reply.
							intent.setPackage(mContext.getPackageName());
							intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_SETTINGS");
							// Carries SaveSceneState's return value. In the shown code that value
							// is always null, so the receiver of the reply sees a null message.
							intent.putExtra("PARAM_SAVEORDER_ERRORMESSAGE", ErrMsg);
							mContext.sendBroadcast(intent);
						}
					}).start();

				}

			}else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(intent.getAction())){
				// Dismisses the wait spinner, whether the broadcast came from the invalid-scene
				// path in onCreate or from elsewhere in the app.
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}

	};
	
	
	// ミニトーストを表示するハンドラ
	// 利用時は、Dataに渡すエラーメッセージをキーerrormsgで渡すこと
	// 表示時間は、mEditToastLengthの値を使う
	private final Handler EditToastMsghandler = new Handler(Looper.getMainLooper(), 
			new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// When SceneSwitchLib.IsScreenOn reports false, the message is dropped without a
			// toast. Returning true still marks it as handled.
			if (!SceneSwitchLib.IsScreenOn(mContext)) return true;

			// Cancels the previous toast so that consecutive messages replace each other instead
			// of queuing on screen.
			if (mEditToast != null) mEditToast.cancel();
			Bundle data = null;
			String errormsg = "";

			if (msg != null) {
				data = msg.getData();
				
				// Expects the errormsg key set by EditShowMessage. The toast duration comes from
				// mEditToastLength as it stands when this message is handled.
				errormsg = data.getString("errormsg");
				mEditToast = Toast.makeText(mContext, errormsg, mEditToastLength);
				mEditToast.show();
			}
			
			return true;
		}
	});


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. The view is kept in mMainView so listeners, dialogs and ClearEditSettings can find
        // child views later.
        mMainView = inflater.inflate(R.layout.layout_fragment_sceneedit_settings, container, false);

        mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
        Integer.toString(mSceneEdit_SceneNo);

        // Colors are resolved once per view creation. The listener classes below capture these
        // effectively final locals, so a theme change takes effect only when onCreateView runs
        // again.
        int iNotSelectedColor = ResourcesCompat.getColor(getResources(), R.color.colorNotSelectedTextColor, null);
        int iColorSceneEditRed = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditRed, null);
        int iColorSceneEditGreen = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditGreen, null);
        int iColorSceneEditBlue = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditBlue, null);
        int iColorSceneEditOrange = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditOrange, null);
        int iColorSceneEditYellow = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditYellow, null);
        int iColorSceneEditLightBlue = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditLightBlue, null);
        int iColorSceneEditLightGreen = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditLightGreen, null);
        int iColorSceneEditLightOrange = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditLightOrange, null);
        ResourcesCompat.getColor(getResources(), R.color.colorSceneEditPink, null);
        int iColorSceneEditPurple = ResourcesCompat.getColor(getResources(), R.color.colorSceneEditPurple, null);


        // Apn Setting
        final CustomImageView fiv_apn = mMainView.findViewById(R.id.imageView_apn);
        final TextView textTitle_apn = mMainView.findViewById(R.id.text_apn_title);
        final TextView textChoise_apn = mMainView.findViewById(R.id.text_apn_state);
        // The initial display maps 1 to a green On, 0 to a red Off, and every other value to the
        // grey NoChange look. A stray stored value such as 5 therefore looks like NoChange, and
        // the next tap treats it like -1.
        switch(mState_Apn) {
            case 1:
                fiv_apn.setImageResource(R.drawable.ic_apn_on);
                textChoise_apn.setText(R.string.txt_On);
                textChoise_apn.setTextColor(iColorSceneEditGreen);
                textTitle_apn.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_apn.setImageResource(R.drawable.ic_apn_off);
                textChoise_apn.setText(R.string.txt_Off);
                textChoise_apn.setTextColor(iColorSceneEditRed);
                textTitle_apn.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_apn.setImageResource(R.drawable.ic_apn_nc);
                textChoise_apn.setText(R.string.txt_NoChange);
                textChoise_apn.setTextColor(iNotSelectedColor);
                textTitle_apn.setTextColor(iNotSelectedColor);
                break;
        }
        // Every toggle item follows the same touch pattern. ACTION_DOWN shows the pressed
        // background. ACTION_UP changes the state, restores the background and calls performClick.
        // ACTION_CANCEL only restores the background. Returning false leaves the event to the
        // view's own handling as well.
        fiv_apn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch Image Setting
                final TextView textTitle = mMainView.findViewById(R.id.text_apn_title);
                final TextView textChoise = mMainView.findViewById(R.id.text_apn_state);

                 // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_apn, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // APN is refused whenever the restriction is on, on any SDK level. The state
                    // is forced to -1 with the NoChange icon.
                    if (mbRestrictByOsVersion) {
                        Toast.makeText(mContext, R.string.msg_Cannot_Change_Apn, Toast.LENGTH_SHORT).show();
                        fiv_apn.setImageResource(R.drawable.ic_apn_nc);
                        mState_Apn = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_Apn) {
                            case -1:
                            default:
                                fiv_apn.setImageResource(R.drawable.ic_apn_on);
                                mState_Apn = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textChoise.setText(R.string.txt_On);
                                textChoise.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_apn.setImageResource(R.drawable.ic_apn_nc);
                                mState_Apn = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textChoise.setText(R.string.txt_NoChange);
                                textChoise.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_apn.setImageResource(R.drawable.ic_apn_off);
                                mState_Apn = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textChoise.setText(R.string.txt_Off);
                                textChoise.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_apn, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_apn != null) {
                        // Raises the click after the state change, so a click listener or
                        // accessibility handling sees the already updated state.
                        fiv_apn.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_apn, R.drawable.alltranslucent_s);
                }


                // Returning false on every action, including ACTION_DOWN, does not consume the
                // touch here. Whether later events of the gesture arrive depends on the view's own
                // onTouchEvent.
                return false;
            }
        });

        // Wifi Setting
        final CustomImageView fiv_wifi = mMainView.findViewById(R.id.imageView_wifi);
        final TextView textTitle_wifi = mMainView.findViewById(R.id.text_wifi_title);
        final TextView textState_wifi = mMainView.findViewById(R.id.text_wifi_state);
        // 表示状況を設定
        switch (mState_Wifi) {
            case 1:
                fiv_wifi.setImageResource(R.drawable.ic_wifi_on);
                textState_wifi.setText(R.string.txt_On);
                textState_wifi.setTextColor(iColorSceneEditGreen);
                textTitle_wifi.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_wifi.setImageResource(R.drawable.ic_wifi_off);
                textState_wifi.setText(R.string.txt_Off);
                textState_wifi.setTextColor(iColorSceneEditRed);
                textTitle_wifi.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_wifi.setImageResource(R.drawable.ic_wifi_nc);
                textState_wifi.setText(R.string.txt_NoChange);
                textState_wifi.setTextColor(iNotSelectedColor);
                textTitle_wifi.setTextColor(iNotSelectedColor);
                break;
        }

        // Touchイベント登録
        fiv_wifi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_wifi_title);
                final TextView textState = mMainView.findViewById(R.id.text_wifi_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifi, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // Support is checked first. The restriction then applies only from
                    // Build.VERSION_CODES.Q (SDK 29) up, so on SDK 28 a restricted build still
                    // cycles Wi-Fi normally. This matches the SDK 29 branch in
                    // ClearInvalidatedSettings.
                    if (mSupport_Wifi) {
                        if (mbRestrictByOsVersion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Toast.makeText(mContext, R.string.msg_Cannot_Change_WifiRelated, Toast.LENGTH_SHORT).show();
                            fiv_wifi.setImageResource(R.drawable.ic_wifi_nc);
                            mState_Wifi = -1;
                        } else {
                            // チェックON/OFF反転
                            switch (mState_Wifi) {
                                case -1:
                                default:
                                    fiv_wifi.setImageResource(R.drawable.ic_wifi_on);
                                    mState_Wifi = 1;
                                    textTitle.setTextColor(iColorSceneEditGreen);
                                    textState.setText(R.string.txt_On);
                                    textState.setTextColor(iColorSceneEditGreen);
                                    break;
                                case 0:
                                    fiv_wifi.setImageResource(R.drawable.ic_wifi_nc);
                                    mState_Wifi = -1;
                                    textTitle.setTextColor(iNotSelectedColor);
                                    textState.setText(R.string.txt_NoChange);
                                    textState.setTextColor(iNotSelectedColor);
                                    break;
                                case 1:
                                    fiv_wifi.setImageResource(R.drawable.ic_wifi_off);
                                    mState_Wifi = 0;
                                    textTitle.setTextColor(iColorSceneEditRed);
                                    textState.setText(R.string.txt_Off);
                                    textState.setTextColor(iColorSceneEditRed);
                                    break;
                            }
                        }
                    } else {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Wifi, Toast.LENGTH_SHORT).show();
                        fiv_wifi.setImageResource(R.drawable.ic_wifi_nc);
                        mState_Wifi = -1;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifi, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_wifi != null) {
                        fiv_wifi.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifi, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Bluetooth Setting
        final CustomImageView fiv_bluetooth = mMainView.findViewById(R.id.imageView_bluetooth);
        final TextView textTitle_bluetooth = mMainView.findViewById(R.id.text_bluetooth_title);
        final TextView textState_bluetooth = mMainView.findViewById(R.id.text_bluetooth_state);
        // 表示状況を設定
        switch(mState_Bluetooth) {
            case 1:
                fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_on);
                textState_bluetooth.setText(R.string.txt_On);
                textState_bluetooth.setTextColor(iColorSceneEditGreen);
                textTitle_bluetooth.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_off);
                textState_bluetooth.setText(R.string.txt_Off);
                textState_bluetooth.setTextColor(iColorSceneEditRed);
                textTitle_bluetooth.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_nc);
                textState_bluetooth.setText(R.string.txt_NoChange);
                textState_bluetooth.setTextColor(iNotSelectedColor);
                textTitle_bluetooth.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_bluetooth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_bluetooth_title);
                final TextView textState = mMainView.findViewById(R.id.text_bluetooth_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_bluetooth, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    if (mSupport_Bluetooth) {
                        // The restriction applies only from SDK 33, the same threshold
                        // ClearInvalidatedSettings uses. Below that, a restricted build still
                        // cycles Bluetooth.
                        if (mbRestrictByOsVersion && Build.VERSION.SDK_INT >= 33) {       // Bluetoothの変更ができなくなったのはAndroid 13から。
                            Toast.makeText(mContext, R.string.msg_Cannot_Change_Bluetooth, Toast.LENGTH_SHORT).show();
                            fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_nc);
                            mState_Bluetooth = -1;
                        } else {
                            // チェックON/OFF反転
                            switch (mState_Bluetooth) {
                                case -1:
                                default:
                                    fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_on);
                                    mState_Bluetooth = 1;
                                    textTitle.setTextColor(iColorSceneEditGreen);
                                    textState.setText(R.string.txt_On);
                                    textState.setTextColor(iColorSceneEditGreen);
                                    break;
                                case 0:
                                    fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_nc);
                                    mState_Bluetooth = -1;
                                    textTitle.setTextColor(iNotSelectedColor);
                                    textState.setText(R.string.txt_NoChange);
                                    textState.setTextColor(iNotSelectedColor);
                                    break;
                                case 1:
                                    fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_off);
                                    mState_Bluetooth = 0;
                                    textTitle.setTextColor(iColorSceneEditRed);
                                    textState.setText(R.string.txt_Off);
                                    textState.setTextColor(iColorSceneEditRed);
                                    break;
                            }
                        }
                    } else {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Bluetooth, Toast.LENGTH_SHORT).show();
                        fiv_bluetooth.setImageResource(R.drawable.ic_bluetooth_nc);
                        mState_Bluetooth = -1;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_bluetooth, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_bluetooth != null) {
                        fiv_bluetooth.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_bluetooth, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Gps Setting
        final CustomImageView fiv_gps = mMainView.findViewById(R.id.imageView_gps);
        final TextView textTitle_gps = mMainView.findViewById(R.id.text_gps_title);
        final TextView textState_gps = mMainView.findViewById(R.id.text_gps_state);
        // 表示状況を設定
        switch(mState_Gps){
            case 1:
                fiv_gps.setImageResource(R.drawable.ic_gps_on);
                textState_gps.setText(R.string.txt_On);
                textState_gps.setTextColor(iColorSceneEditGreen);
                textTitle_gps.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_gps.setImageResource(R.drawable.ic_gps_off);
                textState_gps.setText(R.string.txt_Off);
                textState_gps.setTextColor(iColorSceneEditRed);
                textTitle_gps.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_gps.setImageResource(R.drawable.ic_gps_nc);
                textState_gps.setText(R.string.txt_NoChange);
                textState_gps.setTextColor(iNotSelectedColor);
                textTitle_gps.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_gps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_gps_title);
                final TextView textState = mMainView.findViewById(R.id.text_gps_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_gps, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // The unsupported check comes before the restriction check, so a device
                    // without a location service shows the unsupported message even when
                    // restricted. The restriction does not depend on SDK level here.
                    if (!mSupport_GPS) {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Gps, Toast.LENGTH_SHORT).show();
                        fiv_gps.setImageResource(R.drawable.ic_gps_nc);
                        mState_Gps = -1;
                    } else if (mbRestrictByOsVersion){
                        Toast.makeText(mContext, R.string.msg_Cannot_Change_Gps, Toast.LENGTH_SHORT).show();
                        fiv_gps.setImageResource(R.drawable.ic_gps_nc);
                        mState_Gps = -1;
                    }else {
                        // チェックON/OFF反転
                        switch (mState_Gps) {
                            case -1:
                            default:
                                fiv_gps.setImageResource(R.drawable.ic_gps_on);
                                mState_Gps = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_gps.setImageResource(R.drawable.ic_gps_nc);
                                mState_Gps = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_gps.setImageResource(R.drawable.ic_gps_off);
                                mState_Gps = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_gps, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_gps != null) {
                        fiv_gps.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_gps, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Silent Setting
        final CustomImageView fiv_silentmode = mMainView.findViewById(R.id.imageView_silentmode);
        final TextView textTitle_silentmode = mMainView.findViewById(R.id.text_silentmode_title);
        final TextView textState_silentmode = mMainView.findViewById(R.id.text_silentmode_state);
        // 表示状況を設定
        switch(mState_Silentmode){
            case 1:
                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_on);
                textState_silentmode.setText(R.string.txt_On);
                textState_silentmode.setTextColor(iColorSceneEditGreen);
                textTitle_silentmode.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_off);
                textState_silentmode.setText(R.string.txt_Off);
                textState_silentmode.setTextColor(iColorSceneEditRed);
                textTitle_silentmode.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_nc);
                textState_silentmode.setText(R.string.txt_NoChange);
                textState_silentmode.setTextColor(iNotSelectedColor);
                textTitle_silentmode.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_silentmode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_silentmode_title);
                final TextView textState = mMainView.findViewById(R.id.text_silentmode_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_silentmode, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // mSupport_Audio gates both this item and vibrate mode, so both show the same
                    // unsupported message.
                    if (!mSupport_Audio) {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
                        fiv_silentmode.setImageResource(R.drawable.ic_silentmode_nc);
                        mState_Silentmode = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_Silentmode) {
                            case -1:
                            default:
                                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_on);
                                mState_Silentmode = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_nc);
                                mState_Silentmode = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_silentmode.setImageResource(R.drawable.ic_silentmode_off);
                                mState_Silentmode = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_silentmode, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_silentmode != null) {
                        fiv_silentmode.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_silentmode, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // vibrateMode Setting
        final CustomImageView fiv_vibratemode = mMainView.findViewById(R.id.imageView_vibratemode);
        final TextView textTitle_vibratemode = mMainView.findViewById(R.id.text_vibratemode_title);
        final TextView textState_vibratemode = mMainView.findViewById(R.id.text_vibratemode_state);
        // 表示状況を設定
        switch(mState_Vibratemode){
            case 10:    // Always
                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_always);
                textState_vibratemode.setText(R.string.txt_On);
                textState_vibratemode.setTextColor(iColorSceneEditGreen);
                textTitle_vibratemode.setTextColor(iColorSceneEditGreen);
                break;
            case 11:    // Never
                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_never);
                textState_vibratemode.setText(R.string.txt_Off);
                textState_vibratemode.setTextColor(iColorSceneEditRed);
                textTitle_vibratemode.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_nc);
                textState_vibratemode.setText(R.string.txt_NoChange);
                textState_vibratemode.setTextColor(iNotSelectedColor);
                textTitle_vibratemode.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_vibratemode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_vibratemode_title);
                final TextView textState = mMainView.findViewById(R.id.text_vibratemode_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_vibratemode, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    if (!mSupport_Audio) {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
                        fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_nc);
                        mState_Vibratemode = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_Vibratemode) {
                            case -1:
                            default:
                                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_always);
                                mState_Vibratemode = 10;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 10:
                                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_never);
                                mState_Vibratemode = 11;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                            case 11:
                                fiv_vibratemode.setImageResource(R.drawable.ic_vibratemode_nc);
                                mState_Vibratemode = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_vibratemode, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_vibratemode != null) {
                        fiv_vibratemode.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_vibratemode, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Airplanemode Setting
        final CustomImageView fiv_airplanemode = mMainView.findViewById(R.id.imageView_airplanemode);
        final TextView textTitle_airplanemode = mMainView.findViewById(R.id.text_airplanemode_title);
        final TextView textState_airplanemode = mMainView.findViewById(R.id.text_airplanemode_state);
        // 表示状況を設定
        switch (mState_Airplanemode) {
            case 1:
                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_on);
                textState_airplanemode.setText(R.string.txt_On);
                textState_airplanemode.setTextColor(iColorSceneEditGreen);
                textTitle_airplanemode.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_off);
                textState_airplanemode.setText(R.string.txt_Off);
                textState_airplanemode.setTextColor(iColorSceneEditRed);
                textTitle_airplanemode.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_nc);
                textState_airplanemode.setText(R.string.txt_NoChange);
                textState_airplanemode.setTextColor(iNotSelectedColor);
                textTitle_airplanemode.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_airplanemode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_airplanemode_title);
                final TextView textState = mMainView.findViewById(R.id.text_airplanemode_state);

                          // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_airplanemode, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // Airplane mode is refused whenever the restriction is on, on any SDK level,
                    // matching its unconditional reset in ClearInvalidatedSettings.
                    if (mbRestrictByOsVersion) {
                        Toast.makeText(mContext, R.string.msg_Cannot_Change_Airplanemode, Toast.LENGTH_SHORT).show();
                        fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_nc);
                        mState_Airplanemode = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_Airplanemode) {
                            case -1:
                            default:
                                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_on);
                                mState_Airplanemode = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_nc);
                                mState_Airplanemode = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_airplanemode.setImageResource(R.drawable.ic_airplanemode_off);
                                mState_Airplanemode = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_airplanemode, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_airplanemode != null) {
                        fiv_airplanemode.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_airplanemode, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Autosync Setting
        final CustomImageView fiv_autosync = mMainView.findViewById(R.id.imageView_autosync);
        final TextView textTitle_autosync = mMainView.findViewById(R.id.text_autosync_title);
        final TextView textState_autosync = mMainView.findViewById(R.id.text_autosync_state);
        // 表示状況を設定
        switch (mState_Autosync) {
            case 1:
                fiv_autosync.setImageResource(R.drawable.ic_autosync_on);
                textState_autosync.setText(R.string.txt_On);
                textState_autosync.setTextColor(iColorSceneEditGreen);
                textTitle_autosync.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_autosync.setImageResource(R.drawable.ic_autosync_off);
                textState_autosync.setText(R.string.txt_Off);
                textState_autosync.setTextColor(iColorSceneEditRed);
                textTitle_autosync.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_autosync.setImageResource(R.drawable.ic_autosync_nc);
                textState_autosync.setText(R.string.txt_NoChange);
                textState_autosync.setTextColor(iNotSelectedColor);
                textTitle_autosync.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_autosync.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_autosync_title);
                final TextView textState = mMainView.findViewById(R.id.text_autosync_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autosync, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_Autosync) {
                        case -1:
                        default:
                            fiv_autosync.setImageResource(R.drawable.ic_autosync_on);
                            mState_Autosync = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_autosync.setImageResource(R.drawable.ic_autosync_nc);
                            mState_Autosync = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_autosync.setImageResource(R.drawable.ic_autosync_off);
                            mState_Autosync = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autosync, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_autosync != null) {
                        fiv_autosync.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autosync, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Brightness Setting
        final CustomImageView fiv_brightness = mMainView.findViewById(R.id.imageView_brightness);
        final TextView textTitle_brightness = mMainView.findViewById(R.id.text_brightness_title);
        final TextView textState_brightness = mMainView.findViewById(R.id.text_brightness_state);
        // 表示状況を設定
        switch(mState_Brightness) {
            case 1255:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_max);
                textState_brightness.setText(R.string.txt_Brightness_Auto_Max);
                textState_brightness.setTextColor(iColorSceneEditRed);
                textTitle_brightness.setTextColor(iColorSceneEditRed);
                break;
            case 1218:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_veryhigh);
                textState_brightness.setText(R.string.txt_Brightness_Auto_VeryHigh);
                textState_brightness.setTextColor(iColorSceneEditOrange);
                textTitle_brightness.setTextColor(iColorSceneEditOrange);
                break;
            case 1172:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_high);
                textState_brightness.setText(R.string.txt_Brightness_Auto_High);
                textState_brightness.setTextColor(iColorSceneEditLightOrange);
                textTitle_brightness.setTextColor(iColorSceneEditLightOrange);
                break;
            case 1090:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_low);
                textState_brightness.setText(R.string.txt_Brightness_Auto_Low);
                textState_brightness.setTextColor(iColorSceneEditLightGreen);
                textTitle_brightness.setTextColor(iColorSceneEditLightGreen);
                break;
            case 1045:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_verylow);
                textState_brightness.setText(R.string.txt_Brightness_Auto_VeryLow);
                textState_brightness.setTextColor(iColorSceneEditLightBlue);
                textTitle_brightness.setTextColor(iColorSceneEditLightBlue);
                break;
            case 1000:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_min);
                textState_brightness.setText(R.string.txt_Brightness_Auto_Min);
                textState_brightness.setTextColor(iColorSceneEditBlue);
                textTitle_brightness.setTextColor(iColorSceneEditBlue);
                break;
            case 255:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_max);
                textState_brightness.setText(R.string.txt_Brightness_Max);
                textState_brightness.setTextColor(iColorSceneEditRed);
                textTitle_brightness.setTextColor(iColorSceneEditRed);
                break;
            case 218:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_veryhigh);
                textState_brightness.setText(R.string.txt_Brightness_VeryHigh);
                textState_brightness.setTextColor(iColorSceneEditOrange);
                textTitle_brightness.setTextColor(iColorSceneEditOrange);
                break;
            case 172:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_high);
                textState_brightness.setText(R.string.txt_Brightness_High);
                textState_brightness.setTextColor(iColorSceneEditLightOrange);
                textTitle_brightness.setTextColor(iColorSceneEditLightOrange);
                break;
            case 128:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_mid);
                textState_brightness.setText(R.string.txt_Brightness_Mid);
                textState_brightness.setTextColor(iColorSceneEditYellow);
                textTitle_brightness.setTextColor(iColorSceneEditYellow);
                break;
            case 90:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_low);
                textState_brightness.setText(R.string.txt_Brightness_Low);
                textState_brightness.setTextColor(iColorSceneEditLightGreen);
                textTitle_brightness.setTextColor(iColorSceneEditLightGreen);
                break;
            case 45:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_verylow);
                textState_brightness.setText(R.string.txt_Brightness_VeryLow);
                textState_brightness.setTextColor(iColorSceneEditLightBlue);
                textTitle_brightness.setTextColor(iColorSceneEditLightBlue);
                break;
            case 0:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_min);
                textState_brightness.setText(R.string.txt_Brightness_Min);
                textState_brightness.setTextColor(iColorSceneEditBlue);
                textTitle_brightness.setTextColor(iColorSceneEditBlue);
                break;
            case -2:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_auto);
                textState_brightness.setText(R.string.txt_Brightness_Auto_Mid);
                textState_brightness.setTextColor(iColorSceneEditGreen);
                textTitle_brightness.setTextColor(iColorSceneEditGreen);
                break;
            case -1:
            default:
                fiv_brightness.setImageResource(R.drawable.ic_brightness_nc);
                textState_brightness.setText(R.string.txt_NoChange);
                textState_brightness.setTextColor(iNotSelectedColor);
                textTitle_brightness.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録(Long Press)
        Runnable Brightness_LongPressReceiver = new Runnable() {
            // ロングタッチ発生
            public void run() {
                // 状態設定
                fiv_brightness.setImageResource(R.drawable.ic_brightness_nc);
                // Runs once the long-press timeout passes with the finger still down. It resets
                // brightness to -1 with the NoChange look and restores the normal background. It
                // then sets the shared flag so the coming ACTION_UP does not also advance the
                // value.
                mState_Brightness = -1;
                final TextView textTitle = mMainView.findViewById(R.id.text_brightness_title);
                final TextView textState = mMainView.findViewById(R.id.text_brightness_state);
                textTitle.setTextColor(iNotSelectedColor);
                textState.setText(R.string.txt_NoChange);
                textState.setTextColor(iNotSelectedColor);

                SceneSwitchLib.SetImageViewBackground(mContext, fiv_brightness, R.drawable.alltranslucent_s);

                // ロングタッチ後のタッチ終了時も発生することの対策
                synchronized (mParameterLockObject) {
                    mbJustResetByLongTouch = true;
                }

            }
        };
        // Besides the usual touch pattern, this listener handles a long press that resets
        // brightness to NoChange, while a short tap steps to the next level.
        fiv_brightness.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_brightness_title);
                final TextView textState = mMainView.findViewById(R.id.text_brightness_state);

                 // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_brightness, R.drawable.btn_default_pressed_s);

                    // LongPress対応
                    long longTouchMillisecond = ViewConfiguration.getLongPressTimeout();
                    // 値が取得できなくてもLongTouchは判定したい（時間は適当）
                    if(longTouchMillisecond <= 0){
                        // Falls back to 1000 ms whenever ViewConfiguration reports a timeout of
                        // zero or less, so a long press can still be detected.
                        longTouchMillisecond = 1000;
                    }
                    // ACTION_UP and ACTION_CANCEL remove this callback. It therefore fires only if
                    // the finger stays down for the whole delay.
                    mLongPressHandler.postDelayed(Brightness_LongPressReceiver, longTouchMillisecond);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // LongPress対応
                    mLongPressHandler.removeCallbacks(Brightness_LongPressReceiver);
                    // 判定
                    boolean bJustReset = false;
                    synchronized (mParameterLockObject) {
                        // The flag is read under the lock and then cleared in a second locked
                        // block. Returning inside that block releases the monitor as usual.
                        bJustReset = mbJustResetByLongTouch;
                    }
                    if(bJustReset){
                        synchronized (mParameterLockObject) {
                            // After a long-press reset the release only clears the flag and
                            // returns. Without this, the value would jump from -1 to 1255 right
                            // after the reset.
                            mbJustResetByLongTouch = false;     // 変数を元に戻す。
                            // 処理は行わない。
                            return false;
                        }
                    }

                    // 次の状態へ切り替え
                    switch(mState_Brightness){
                        // Cycle: -1 goes to 1255, then 1218, 1172, -2, 1090, 1045 and 1000, then
                        // to the manual 255, 218, 172, 128, 90, 45 and 0, and 0 returns to -1. For
                        // example, a stored 1172 becomes -2 (auto middle) on the next tap.
                        case -2:    // Auto 標準
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_low);
                            mState_Brightness = 1090;
                            textTitle.setTextColor(iColorSceneEditLightGreen);
                            textState.setText(R.string.txt_Brightness_Auto_Low);
                            textState.setTextColor(iColorSceneEditLightGreen);
                            break;
                        case 1255:    //1255:Auto Max
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_veryhigh);
                            mState_Brightness = 1218;
                            textTitle.setTextColor(iColorSceneEditOrange);
                            textState.setText(R.string.txt_Brightness_Auto_VeryHigh);
                            textState.setTextColor(iColorSceneEditOrange);
                            break;
                        case 1218:    //1218:Auto VeryHigh
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_high);
                            mState_Brightness = 1172;
                            textTitle.setTextColor(iColorSceneEditLightOrange);
                            textState.setText(R.string.txt_Brightness_Auto_High);
                            textState.setTextColor(iColorSceneEditLightOrange);
                            break;
                        case 1172:  // 1172:Auto High
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto);
                            mState_Brightness = -2;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_Brightness_Auto_Mid);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 1090:  // 1090:Auto Low
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_verylow);
                            mState_Brightness = 1045;
                            textTitle.setTextColor(iColorSceneEditLightBlue);
                            textState.setText(R.string.txt_Brightness_Auto_VeryLow);
                            textState.setTextColor(iColorSceneEditLightBlue);
                            break;
                        case 1045:  // 1045:Auto VeryLow
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_min);
                            mState_Brightness = 1000;
                            textTitle.setTextColor(iColorSceneEditBlue);
                            textState.setText(R.string.txt_Brightness_Auto_Min);
                            textState.setTextColor(iColorSceneEditBlue);
                            break;
                        case 1000:  // 1000:Auto Min
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_max);
                            mState_Brightness = 255;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Brightness_Max);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                        case 255:   // 255:Max
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_veryhigh);
                            mState_Brightness = 218;
                            textTitle.setTextColor(iColorSceneEditOrange);
                            textState.setText(R.string.txt_Brightness_VeryHigh);
                            textState.setTextColor(iColorSceneEditOrange);
                            break;
                        case 218:   // 218:VeryHigh
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_high);
                            mState_Brightness = 172;
                            textTitle.setTextColor(iColorSceneEditLightOrange);
                            textState.setText(R.string.txt_Brightness_High);
                            textState.setTextColor(iColorSceneEditLightOrange);
                            break;
                        case 172:   // 172:High
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_mid);
                            mState_Brightness = 128;
                            textTitle.setTextColor(iColorSceneEditYellow);
                            textState.setText(R.string.txt_Brightness_Mid);
                            textState.setTextColor(iColorSceneEditYellow);
                            break;
                        case 128:     // 128:Mid
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_low);
                            mState_Brightness = 90;
                            textTitle.setTextColor(iColorSceneEditLightGreen);
                            textState.setText(R.string.txt_Brightness_Low);
                            textState.setTextColor(iColorSceneEditLightGreen);
                            break;
                        case 90:    // 90:Low
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_verylow);
                            mState_Brightness = 45;
                            textTitle.setTextColor(iColorSceneEditLightBlue);
                            textState.setText(R.string.txt_Brightness_VeryLow);
                            textState.setTextColor(iColorSceneEditLightBlue);
                            break;
                        case 45:    // 45:VeryLow
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_min);
                            mState_Brightness = 0;
                            textTitle.setTextColor(iColorSceneEditBlue);
                            textState.setText(R.string.txt_Brightness_Min);
                            textState.setTextColor(iColorSceneEditBlue);
                            break;
                        case 0:     // 0:Min
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_nc);
                            mState_Brightness = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        // Catches -1 and every value without its own case. A stored 500, for
                        // example, moves to 1255 on the next tap.
                        default: // -1:NoChange
                            fiv_brightness.setImageResource(R.drawable.ic_brightness_auto_max);
                            mState_Brightness = 1255;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Brightness_Auto_Max);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }


                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_brightness, R.drawable.alltranslucent);

                    // Click
                    if (fiv_brightness != null) {
                        fiv_brightness.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // LongPress対応
                    mLongPressHandler.removeCallbacks(Brightness_LongPressReceiver);
                    // A cancelled gesture clears the flag so a long press that fired before the
                    // cancel does not swallow the next real tap on either item.
                    synchronized (mParameterLockObject) {
                        mbJustResetByLongTouch = false;     // 変数を元に戻す。
                    }

                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_brightness, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // BackLightOff Setting
        final CustomImageView fiv_backlightoff = mMainView.findViewById(R.id.imageView_backlightoff);
        final TextView textTitle_backlightoff = mMainView.findViewById(R.id.text_backlightoff_title);
        final TextView textState_backlightoff = mMainView.findViewById(R.id.text_backlightoff_state);
        // 表示状況を設定
        if (mState_Backlightoff == 15000) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_15sec);
            textState_backlightoff.setText(R.string.txt_BackLightOff_15sec);
            textState_backlightoff.setTextColor(iColorSceneEditBlue);
            textTitle_backlightoff.setTextColor(iColorSceneEditBlue);
        } else if (mState_Backlightoff == 30000) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_30sec);
            textState_backlightoff.setText(R.string.txt_BackLightOff_30sec);
            textState_backlightoff.setTextColor(iColorSceneEditGreen);
            textTitle_backlightoff.setTextColor(iColorSceneEditGreen);
        } else if (mState_Backlightoff == 60000) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_1min);
            textState_backlightoff.setText(R.string.txt_BackLightOff_1min);
            textState_backlightoff.setTextColor(iColorSceneEditYellow);
            textTitle_backlightoff.setTextColor(iColorSceneEditYellow);
        } else if (mState_Backlightoff == 120000) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_2min);
            textState_backlightoff.setText(R.string.txt_BackLightOff_2min);
            textState_backlightoff.setTextColor(iColorSceneEditOrange);
            textTitle_backlightoff.setTextColor(iColorSceneEditOrange);
        } else if (mState_Backlightoff == 600000) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_10min);
            textState_backlightoff.setText(R.string.txt_BackLightOff_10min);
            textState_backlightoff.setTextColor(iColorSceneEditRed);
            textTitle_backlightoff.setTextColor(iColorSceneEditRed);
        } else if (mState_Backlightoff == -2) {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_never);
            textState_backlightoff.setText(R.string.txt_BackLightOff_Never);
            textState_backlightoff.setTextColor(iColorSceneEditPurple);
            textTitle_backlightoff.setTextColor(iColorSceneEditPurple);
        } else {
            fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_nc);
            textState_backlightoff.setText(R.string.txt_NoChange);
            textState_backlightoff.setTextColor(iNotSelectedColor);
            textTitle_backlightoff.setTextColor(iNotSelectedColor);
            // Any unrecognized stored value is rewritten to -1 here. A later save therefore stores
            // -1 rather than the original value.
            mState_Backlightoff = -1;
        }

        // Touchイベント登録(Long Press)
        final int backlightNoChangeColor = iNotSelectedColor;
        // Mirrors the brightness runnable: it resets the backlight item to -1 and NoChange,
        // restores the background, and sets the same shared flag that the backlight ACTION_UP
        // consumes.
        Runnable BacklightOff_LongPressReceiver = new Runnable() {
            // ロングタッチ発生
            public void run() {
                // 状態設定
                fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_nc);
                final TextView textTitle = mMainView.findViewById(R.id.text_backlightoff_title);
                final TextView textState = mMainView.findViewById(R.id.text_backlightoff_state);
                textState.setText(R.string.txt_NoChange);
                textState.setTextColor(backlightNoChangeColor);
                textTitle.setTextColor(backlightNoChangeColor);
                mState_Backlightoff = -1;

                SceneSwitchLib.SetImageViewBackground(mContext, fiv_backlightoff, R.drawable.alltranslucent_s);

                // ロングタッチ後のタッチ終了時も発生することの対策
                synchronized (mParameterLockObject) {
                    mbJustResetByLongTouch = true;
                }

            }
        };

        // Touchイベント登録
        final int backlightGreenColor = iColorSceneEditGreen;
        // These final copies, and backlightNoChangeColor above, are what the listener below reads.
        // The 15-second step still uses iColorSceneEditBlue directly.
        final int backlightYellowColor = iColorSceneEditYellow;
        final int backlightOrangeColor = iColorSceneEditOrange;
        final int backlightRedColor = iColorSceneEditRed;
        final int backlightPurpleColor = iColorSceneEditPurple;


        fiv_backlightoff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_backlightoff_title);
                final TextView textState = mMainView.findViewById(R.id.text_backlightoff_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed background here is btn_default_pressed_ss, unlike the _s
                    // drawable the other items use.
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_backlightoff, R.drawable.btn_default_pressed_ss);

                    // LongPress対応
                    long longTouchMillisecond = ViewConfiguration.getLongPressTimeout();
                    // 値が取得できなくてもLongTouchは判定したい（時間は適当）
                    if (longTouchMillisecond <= 0) {
                        // The same 1000 ms fallback as the brightness item applies when the
                        // reported long-press timeout is zero or less.
                        longTouchMillisecond = 1000;
                    }
                    // Runs BacklightOff_LongPressReceiver after the delay unless ACTION_UP or
                    // ACTION_CANCEL removes it first.
                    mLongPressHandler.postDelayed(BacklightOff_LongPressReceiver, longTouchMillisecond);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // LongPress対応
                    mLongPressHandler.removeCallbacks(BacklightOff_LongPressReceiver);

                    // 判定
                    boolean bJustReset = false;
                    synchronized (mParameterLockObject) {
                        // Because the flag is shared, a long press on brightness followed by a tap
                        // released on this item would also skip one step here.
                        bJustReset = mbJustResetByLongTouch;
                    }
                    if (bJustReset) {
                        synchronized (mParameterLockObject) {
                            // Consumes the flag and skips the step, so a long-press reset leaves
                            // the value at -1.
                            mbJustResetByLongTouch = false;     // 変数を元に戻す。
                            // 処理は行わない。
                            return false;
                        }
                    }

                    // 次の状態へ切り替え
                    if (mState_Backlightoff == 15000) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_30sec);
                        mState_Backlightoff = 30000;
                        textTitle.setTextColor(backlightGreenColor);
                        textState.setText(R.string.txt_BackLightOff_30sec);
                        textState.setTextColor(backlightGreenColor);
                    } else if (mState_Backlightoff == 30000) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_1min);
                        mState_Backlightoff = 60000;
                        textTitle.setTextColor(backlightYellowColor);
                        textState.setText(R.string.txt_BackLightOff_1min);
                        textState.setTextColor(backlightYellowColor);
                    } else if (mState_Backlightoff == 60000) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_2min);
                        mState_Backlightoff = 120000;
                        textTitle.setTextColor(backlightOrangeColor);
                        textState.setText(R.string.txt_BackLightOff_2min);
                        textState.setTextColor(backlightOrangeColor);
                    } else if (mState_Backlightoff == 120000) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_10min);
                        mState_Backlightoff = 600000;
                        textTitle.setTextColor(backlightRedColor);
                        textState.setText(R.string.txt_BackLightOff_10min);
                        textState.setTextColor(backlightRedColor);
                    } else if (mState_Backlightoff == 600000) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_never);
                        mState_Backlightoff = -2;
                        textTitle.setTextColor(backlightPurpleColor);
                        textState.setText(R.string.txt_BackLightOff_Never);
                        textState.setTextColor(backlightPurpleColor);
                    } else if (mState_Backlightoff == -2) {
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_nc);
                        mState_Backlightoff = -1;
                        textTitle.setTextColor(backlightNoChangeColor);
                        textState.setText(R.string.txt_NoChange);
                        textState.setTextColor(backlightNoChangeColor);
                    } else {
                        // Catches -1 and any other value, so NoChange moves to 15000.
                        fiv_backlightoff.setImageResource(R.drawable.ic_backlightoff_15sec);
                        mState_Backlightoff = 15000;
                        textTitle.setTextColor(iColorSceneEditBlue);
                        textState.setText(R.string.txt_BackLightOff_15sec);
                        textState.setTextColor(iColorSceneEditBlue);
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_backlightoff, R.drawable.alltranslucent);

                    // Click
                    if (fiv_backlightoff != null) {
                        fiv_backlightoff.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // LongPress対応
                    mLongPressHandler.removeCallbacks(BacklightOff_LongPressReceiver);
                    synchronized (mParameterLockObject) {
                        mbJustResetByLongTouch = false;     // 変数を元に戻す。
                    }

                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_backlightoff, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Autorotate Setting
        final CustomImageView fiv_autorotate = mMainView.findViewById(R.id.imageView_autorotate);
        final TextView textTitle_autorotate = mMainView.findViewById(R.id.text_autorotate_title);
        final TextView textState_autorotate = mMainView.findViewById(R.id.text_autorotate_state);
        // 表示状況を設定
        switch (mState_Autorotate) {
            case 1:
                fiv_autorotate.setImageResource(R.drawable.ic_autorotate_on);
                textState_autorotate.setText(R.string.txt_On);
                textState_autorotate.setTextColor(iColorSceneEditGreen);
                textTitle_autorotate.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_autorotate.setImageResource(R.drawable.ic_autorotate_off);
                textState_autorotate.setText(R.string.txt_Off);
                textState_autorotate.setTextColor(iColorSceneEditRed);
                textTitle_autorotate.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_autorotate.setImageResource(R.drawable.ic_autorotate_nc);
                textState_autorotate.setText(R.string.txt_NoChange);
                textState_autorotate.setTextColor(iNotSelectedColor);
                textTitle_autorotate.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_autorotate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_autorotate_title);
                final TextView textState = mMainView.findViewById(R.id.text_autorotate_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autorotate, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_Autorotate) {
                        case -1:
                        default:
                            fiv_autorotate.setImageResource(R.drawable.ic_autorotate_on);
                            mState_Autorotate = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_autorotate.setImageResource(R.drawable.ic_autorotate_nc);
                            mState_Autorotate = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_autorotate.setImageResource(R.drawable.ic_autorotate_off);
                            mState_Autorotate = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autorotate, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_autorotate != null) {
                        fiv_autorotate.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_autorotate, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Soundeffects Setting
        final CustomImageView fiv_soundeffects = mMainView.findViewById(R.id.imageView_soundeffects);
        final TextView textTitle_soundeffects = mMainView.findViewById(R.id.text_soundeffects_title);
        final TextView textState_soundeffects = mMainView.findViewById(R.id.text_soundeffects_state);
        // 表示状況を設定
        switch (mState_SoundEffects) {
            case 1:
                fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_on);
                textState_soundeffects.setText(R.string.txt_On);
                textState_soundeffects.setTextColor(iColorSceneEditGreen);
                textTitle_soundeffects.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_off);
                textState_soundeffects.setText(R.string.txt_Off);
                textState_soundeffects.setTextColor(iColorSceneEditRed);
                textTitle_soundeffects.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_nc);
                textState_soundeffects.setText(R.string.txt_NoChange);
                textState_soundeffects.setTextColor(iNotSelectedColor);
                textTitle_soundeffects.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_soundeffects.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_soundeffects_title);
                final TextView textState = mMainView.findViewById(R.id.text_soundeffects_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_soundeffects, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_SoundEffects) {
                        case -1:
                        default:
                            fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_on);
                            mState_SoundEffects = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_nc);
                            mState_SoundEffects = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_soundeffects.setImageResource(R.drawable.ic_soundeffects_off);
                            mState_SoundEffects = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_soundeffects, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_soundeffects != null) {
                        fiv_soundeffects.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_soundeffects, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Audibletouchtones Setting
        final CustomImageView fiv_audibletouchtones = mMainView.findViewById(R.id.imageView_audibletouchtones);
        final TextView textTitle_audibletouchtones = mMainView.findViewById(R.id.text_audibletouchtones_title);
        final TextView textState_audibletouchtones = mMainView.findViewById(R.id.text_audibletouchtones_state);
        // 表示状況を設定
        switch (mState_AudibleTouch) {
            case 1:
                fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_on);
                textState_audibletouchtones.setText(R.string.txt_On);
                textState_audibletouchtones.setTextColor(iColorSceneEditGreen);
                textTitle_audibletouchtones.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_off);
                textState_audibletouchtones.setText(R.string.txt_Off);
                textState_audibletouchtones.setTextColor(iColorSceneEditRed);
                textTitle_audibletouchtones.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_nc);
                textState_audibletouchtones.setText(R.string.txt_NoChange);
                textState_audibletouchtones.setTextColor(iNotSelectedColor);
                textTitle_audibletouchtones.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_audibletouchtones.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_audibletouchtones_title);
                final TextView textState = mMainView.findViewById(R.id.text_audibletouchtones_state);

                 // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_audibletouchtones, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_AudibleTouch) {
                        case -1:
                        default:
                            fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_on);
                            mState_AudibleTouch = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_nc);
                            mState_AudibleTouch = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_audibletouchtones.setImageResource(R.drawable.ic_audibletouchtones_off);
                            mState_AudibleTouch = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_audibletouchtones, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_audibletouchtones != null) {
                        fiv_audibletouchtones.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_audibletouchtones, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Screenlocksounds Setting
        final CustomImageView fiv_screenlocksounds = mMainView.findViewById(R.id.imageView_screenlocksounds);
        final TextView textTitle_screenlocksounds = mMainView.findViewById(R.id.text_screenlocksounds_title);
        final TextView textState_screenlocksounds = mMainView.findViewById(R.id.text_screenlocksounds_state);
        // 表示状況を設定
        switch (mState_ScreenLockSnd) {
            case 1:
                fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_on);
                textState_screenlocksounds.setText(R.string.txt_On);
                textState_screenlocksounds.setTextColor(iColorSceneEditGreen);
                textTitle_screenlocksounds.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_off);
                textState_screenlocksounds.setText(R.string.txt_Off);
                textState_screenlocksounds.setTextColor(iColorSceneEditRed);
                textTitle_screenlocksounds.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_nc);
                textState_screenlocksounds.setText(R.string.txt_NoChange);
                textState_screenlocksounds.setTextColor(iNotSelectedColor);
                textTitle_screenlocksounds.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_screenlocksounds.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_screenlocksounds_title);
                final TextView textState = mMainView.findViewById(R.id.text_screenlocksounds_state);

                 // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_screenlocksounds, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_ScreenLockSnd) {
                        case -1:
                        default:
                            fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_on);
                            mState_ScreenLockSnd = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_nc);
                            mState_ScreenLockSnd = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_screenlocksounds.setImageResource(R.drawable.ic_screenlocksounds_off);
                            mState_ScreenLockSnd = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_screenlocksounds, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_screenlocksounds != null) {
                        fiv_screenlocksounds.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_screenlocksounds, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Hapticfeedback Setting
        final CustomImageView fiv_hapticfeedback = mMainView.findViewById(R.id.imageView_hapticfeedback);
        final TextView textTitle_hapticfeedback = mMainView.findViewById(R.id.text_hapticfeedback_title);
        final TextView textState_hapticfeedback = mMainView.findViewById(R.id.text_hapticfeedback_state);
        // 表示状況を設定
        switch (mState_HapticFeedback) {
            case 1:
                fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_on);
                textState_hapticfeedback.setText(R.string.txt_On);
                textState_hapticfeedback.setTextColor(iColorSceneEditGreen);
                textTitle_hapticfeedback.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_off);
                textState_hapticfeedback.setText(R.string.txt_Off);
                textState_hapticfeedback.setTextColor(iColorSceneEditRed);
                textTitle_hapticfeedback.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_nc);
                textState_hapticfeedback.setText(R.string.txt_NoChange);
                textState_hapticfeedback.setTextColor(iNotSelectedColor);
                textTitle_hapticfeedback.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_hapticfeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_hapticfeedback_title);
                final TextView textState = mMainView.findViewById(R.id.text_hapticfeedback_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_hapticfeedback, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_HapticFeedback) {
                        case -1:
                        default:
                            fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_on);
                            mState_HapticFeedback = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_nc);
                            mState_HapticFeedback = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_hapticfeedback.setImageResource(R.drawable.ic_hapticfeedback_off);
                            mState_HapticFeedback = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_hapticfeedback, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_hapticfeedback != null) {
                        fiv_hapticfeedback.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_hapticfeedback, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Stayawake Setting
        final CustomImageView fiv_staywake = mMainView.findViewById(R.id.imageView_stayawake);
        final TextView textTitle_stayawake = mMainView.findViewById(R.id.text_stayawake_title);
        final TextView textState_stayawake = mMainView.findViewById(R.id.text_stayawake_state);
        // 表示状況を設定
        switch (mState_StayAwake) {
            case 1:
                fiv_staywake.setImageResource(R.drawable.ic_stayawake_on);
                textState_stayawake.setText(R.string.txt_On);
                textState_stayawake.setTextColor(iColorSceneEditGreen);
                textTitle_stayawake.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_staywake.setImageResource(R.drawable.ic_stayawake_off);
                textState_stayawake.setText(R.string.txt_Off);
                textState_stayawake.setTextColor(iColorSceneEditRed);
                textTitle_stayawake.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_staywake.setImageResource(R.drawable.ic_stayawake_nc);
                textState_stayawake.setText(R.string.txt_NoChange);
                textState_stayawake.setTextColor(iNotSelectedColor);
                textTitle_stayawake.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_staywake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_stayawake_title);
                final TextView textState = mMainView.findViewById(R.id.text_stayawake_state);

                 // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_staywake, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_StayAwake) {
                        case -1:
                        default:
                            fiv_staywake.setImageResource(R.drawable.ic_stayawake_on);
                            mState_StayAwake = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_staywake.setImageResource(R.drawable.ic_stayawake_nc);
                            mState_StayAwake = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_staywake.setImageResource(R.drawable.ic_stayawake_off);
                            mState_StayAwake = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_staywake, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_staywake != null) {
                        fiv_staywake.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_staywake, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Skipslidelock Setting
        final CustomImageView fiv_skipslidelock = mMainView.findViewById(R.id.imageView_skipslidelock);
        final TextView textTitle_skipslidelock = mMainView.findViewById(R.id.text_skipslidelock_title);
        final TextView textState_skipslidelock = mMainView.findViewById(R.id.text_skipslidelock_state);
        // 表示状況を設定
        switch (mState_SkipSlideLock) {
            case 1:
                fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_on);
                textState_skipslidelock.setText(R.string.txt_On);
                textState_skipslidelock.setTextColor(iColorSceneEditGreen);
                textTitle_skipslidelock.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_off);
                textState_skipslidelock.setText(R.string.txt_Off);
                textState_skipslidelock.setTextColor(iColorSceneEditRed);
                textTitle_skipslidelock.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_nc);
                textState_skipslidelock.setText(R.string.txt_NoChange);
                textState_skipslidelock.setTextColor(iNotSelectedColor);
                textTitle_skipslidelock.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_skipslidelock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_skipslidelock_title);
                final TextView textState = mMainView.findViewById(R.id.text_skipslidelock_state);

                  // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_skipslidelock, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    switch (mState_SkipSlideLock) {
                        case -1:
                        default:
                            // ロックなしではない場合、Toast表示
                            int iScreenLockType = getLockScreenType(mContext);
                            switch (iScreenLockType) {
                                case -1:
                                case 1:
                                case 2:
                                case 3:
                                case 10:
                                    Toast.makeText(mContext, R.string.msg_LockScreenSecurity_On, Toast.LENGTH_SHORT).show();
                                    break;
                                case 0:
                                    // Nothing to do
                                    break;
                                // Covers every other code, such as -2 for a failed read. It has no
                                // break, but as the last label nothing falls through.
                                default:    // Error
                                    Toast.makeText(mContext, R.string.msg_LockScreenSecurity_Error, Toast.LENGTH_SHORT).show();
                            }

                            // The step to On happens after the warning, for every lock type. The
                            // rest of the cycle is 1 to 0 and 0 to -1, as for the other items.
                            fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_on);
                            mState_SkipSlideLock = 1;
                            textTitle.setTextColor(iColorSceneEditGreen);
                            textState.setText(R.string.txt_On);
                            textState.setTextColor(iColorSceneEditGreen);
                            break;
                        case 0:
                            fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_nc);
                            mState_SkipSlideLock = -1;
                            textTitle.setTextColor(iNotSelectedColor);
                            textState.setText(R.string.txt_NoChange);
                            textState.setTextColor(iNotSelectedColor);
                            break;
                        case 1:
                            fiv_skipslidelock.setImageResource(R.drawable.ic_skipslidelock_off);
                            mState_SkipSlideLock = 0;
                            textTitle.setTextColor(iColorSceneEditRed);
                            textState.setText(R.string.txt_Off);
                            textState.setTextColor(iColorSceneEditRed);
                            break;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_skipslidelock, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_skipslidelock != null) {
                        fiv_skipslidelock.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_skipslidelock, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Lockscreen Setting
        final CustomImageView fiv_lockscreen = mMainView.findViewById(R.id.imageView_lockscreen);
        final TextView textTitle_lockscreen = mMainView.findViewById(R.id.text_lockscreen_title);
        final TextView textState_lockscreen = mMainView.findViewById(R.id.text_lockscreen_state);
        // 表示状況を設定
        switch (mState_LockScreen) {
            case 1:
                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_on);
                textState_lockscreen.setText(R.string.txt_On);
                textState_lockscreen.setTextColor(iColorSceneEditGreen);
                textTitle_lockscreen.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_off);
                textState_lockscreen.setText(R.string.txt_Off);
                textState_lockscreen.setTextColor(iColorSceneEditRed);
                textTitle_lockscreen.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_nc);
                textState_lockscreen.setText(R.string.txt_NoChange);
                textState_lockscreen.setTextColor(iNotSelectedColor);
                textTitle_lockscreen.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_lockscreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_lockscreen_title);
                final TextView textState = mMainView.findViewById(R.id.text_lockscreen_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_lockscreen, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // Refused whenever the restriction is on, on any SDK level. The message
                    // resource is msg_Doesnt_Suppport_LockScreen, spelled with three p's.
                    if (mbRestrictByOsVersion) {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Suppport_LockScreen, Toast.LENGTH_SHORT).show();
                        fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_nc);
                        mState_LockScreen = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_LockScreen) {
                            case -1:
                            default:
                                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_on);
                                mState_LockScreen = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_nc);
                                mState_LockScreen = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_lockscreen.setImageResource(R.drawable.ic_lockscreen_off);
                                mState_LockScreen = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_lockscreen, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_lockscreen != null) {
                        fiv_lockscreen.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_lockscreen, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Visiblepattern Setting
        final CustomImageView fiv_visiblepattern = mMainView.findViewById(R.id.imageView_visiblepattern);
        final TextView textTitle_visiblepattern = mMainView.findViewById(R.id.text_visiblepattern_title);
        final TextView textState_visiblepattern = mMainView.findViewById(R.id.text_visiblepattern_state);
        // 表示状況を設定
        switch (mState_VisiblePattern) {
            case 1:
                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_on);
                textState_visiblepattern.setText(R.string.txt_On);
                textState_visiblepattern.setTextColor(iColorSceneEditGreen);
                textTitle_visiblepattern.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_off);
                textState_visiblepattern.setText(R.string.txt_Off);
                textState_visiblepattern.setTextColor(iColorSceneEditRed);
                textTitle_visiblepattern.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_nc);
                textState_visiblepattern.setText(R.string.txt_NoChange);
                textState_visiblepattern.setTextColor(iNotSelectedColor);
                textTitle_visiblepattern.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_visiblepattern.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_visiblepattern_title);
                final TextView textState = mMainView.findViewById(R.id.text_visiblepattern_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_visiblepattern, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // Refused whenever the restriction is on, on any SDK level, matching the
                    // unconditional reset in ClearInvalidatedSettings.
                    if (mbRestrictByOsVersion) {
                        Toast.makeText(mContext, R.string.msg_Doesnt_Suppport_VisiblePattern, Toast.LENGTH_SHORT).show();
                        fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_nc);
                        mState_VisiblePattern = -1;
                    } else {
                        // チェックON/OFF反転
                        switch (mState_VisiblePattern) {
                            case -1:
                            default:
                                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_on);
                                mState_VisiblePattern = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_nc);
                                mState_VisiblePattern = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_visiblepattern.setImageResource(R.drawable.ic_visiblepattern_off);
                                mState_VisiblePattern = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_visiblepattern, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_visiblepattern != null) {
                        fiv_visiblepattern.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_visiblepattern, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // Wifi Hardware Tethering Setting
        final CustomImageView fiv_wifitethering = mMainView.findViewById(R.id.imageView_wifitethering);
        final TextView textTitle_wifitethering = mMainView.findViewById(R.id.text_wifitethering_title);
        final TextView textState_wifitethering = mMainView.findViewById(R.id.text_wifitethering_state);
        // 表示状況を設定
        switch (mState_WifiTethering) {
            case 1:
                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_on);
                textState_wifitethering.setText(R.string.txt_On);
                textState_wifitethering.setTextColor(iColorSceneEditGreen);
                textTitle_wifitethering.setTextColor(iColorSceneEditGreen);
                break;
            case 0:
                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_off);
                textState_wifitethering.setText(R.string.txt_Off);
                textState_wifitethering.setTextColor(iColorSceneEditRed);
                textTitle_wifitethering.setTextColor(iColorSceneEditRed);
                break;
            case -1:
            default:
                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_nc);
                textState_wifitethering.setText(R.string.txt_NoChange);
                textState_wifitethering.setTextColor(iNotSelectedColor);
                textTitle_wifitethering.setTextColor(iNotSelectedColor);
                break;
        }
        // Touchイベント登録
        fiv_wifitethering.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_wifitethering_title);
                final TextView textState = mMainView.findViewById(R.id.text_wifitethering_state);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifitethering, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // Check Wi-fi Hardware Tethering support
                    if (mSupport_WifiTether == 1) {
                        // チェックON/OFF反転
                        switch (mState_WifiTethering) {
                            case -1:
                            default:
                                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_on);
                                mState_WifiTethering = 1;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_On);
                                textState.setTextColor(iColorSceneEditGreen);
                                break;
                            case 0:
                                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_nc);
                                mState_WifiTethering = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                break;
                            case 1:
                                fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_off);
                                mState_WifiTethering = 0;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_Off);
                                textState.setTextColor(iColorSceneEditRed);
                                break;
                        }
                    } else {
                        // Reached when mSupport_WifiTether is -1 or 0. The state is forced to -1
                        // with the NoChange icon.
                        Toast.makeText(mContext, R.string.msg_Doesnt_Support_Tethering, Toast.LENGTH_SHORT).show();
                        fiv_wifitethering.setImageResource(R.drawable.ic_wifitether_nc);
                        mState_WifiTethering = -1;
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifitethering, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_wifitethering != null) {
                        fiv_wifitethering.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wifitethering, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // WifiConnCode Setting
        // 表示内容を設定
        final CustomImageView fiv_wificoncode = mMainView.findViewById(R.id.imageView_wificonn_code);
        final TextView textTitle_wificonncode = mMainView.findViewById(R.id.text_wificonn_code_title);
        final TextView textState_wificonncode = mMainView.findViewById(R.id.text_wificonn_code_state);
        final TextView textTitle_wificonnname = mMainView.findViewById(R.id.text_wificonn_name_title);
        final TextView textState_wificonnname = mMainView.findViewById(R.id.text_wificonn_name);
        final ImageView image_wificonnhidden = mMainView.findViewById(R.id.imageView_wificonn_hidden);
        final TextView textState_wificonnhidden = mMainView.findViewById(R.id.text_wificonn_hidden_state);
        // 表示状況を設定
        if((mState_WiFiConn_NetId < 0) || (mState_WiFiConn_Name.equalsIgnoreCase(""))){
            textState_wificonnname.setText(R.string.txt_WifiConnCode_NotSet);
        }else{
            textState_wificonnname.setText(mState_WiFiConn_Name);
        }
        // Fix (10) and Priority (11) enable the name label and the hidden-SSID image in green or
        // blue. Free (12) and NoChange disable them in grey. In every case the hidden label text
        // reflects mState_WiFiConn_Hidden.
        switch (mState_WiFiConn_Code) {
            case 10:    // Fix
                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_fix);
                textState_wificonncode.setText(R.string.txt_WifiConnCode_Fix);
                textState_wificonncode.setTextColor(iColorSceneEditGreen);
                textTitle_wificonncode.setTextColor(iColorSceneEditGreen);
                textTitle_wificonnname.setText(R.string.txt_WifiConnName_Title_Fix);
                textTitle_wificonnname.setEnabled(true);
                textState_wificonnname.setBackgroundColor(SceneSwitch.DEF_COLOR_VERYLIGHTGREEN);
                textState_wificonnname.setTextColor(Color.BLACK);
                textState_wificonnname.setEnabled(true);
                image_wificonnhidden.setEnabled(true);
                if(mState_WiFiConn_Hidden){
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_sel);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_On);
                }else{
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_Off);
                }
                break;
            case 11:    // Priority
                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_priority);
                textState_wificonncode.setText(R.string.txt_WifiConnCode_Priority);
                textState_wificonncode.setTextColor(iColorSceneEditBlue);
                textTitle_wificonncode.setTextColor(iColorSceneEditBlue);
                textTitle_wificonnname.setText(R.string.txt_WifiConnName_Title_Priority);
                textTitle_wificonnname.setEnabled(true);
                textState_wificonnname.setBackgroundColor(SceneSwitch.DEF_COLOR_VERYLIGHTBLUE);
                textState_wificonnname.setTextColor(Color.BLACK);
                textState_wificonnname.setEnabled(true);
                image_wificonnhidden.setEnabled(true);
                if(mState_WiFiConn_Hidden){
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_sel);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_On);
                }else{
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_Off);
                }
                break;
            case 12:    // Free
                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_free);
                textState_wificonncode.setText(R.string.txt_WifiConnCode_Free);
                textState_wificonncode.setTextColor(iColorSceneEditRed);
                textTitle_wificonncode.setTextColor(iColorSceneEditRed);
                textTitle_wificonnname.setText(R.string.txt_WifiConnName_Title_Free);
                textTitle_wificonnname.setEnabled(false);
                textState_wificonnname.setBackgroundColor(Color.LTGRAY);
                textState_wificonnname.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
                textState_wificonnname.setEnabled(false);
                image_wificonnhidden.setEnabled(false);
                if(mState_WiFiConn_Hidden){
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_sel_dis);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_On);
                }else{
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_dis);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_Off);
                }
                break;
            case -1:
            default:
                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_nc);
                textState_wificonncode.setText(R.string.txt_NoChange);
                textState_wificonncode.setTextColor(iNotSelectedColor);
                textTitle_wificonncode.setTextColor(iNotSelectedColor);
                textTitle_wificonnname.setText(R.string.txt_WifiConnName_Title);
                textTitle_wificonnname.setEnabled(false);
                textState_wificonnname.setBackgroundColor(Color.LTGRAY);
                textState_wificonnname.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
                textState_wificonnname.setEnabled(false);
                image_wificonnhidden.setEnabled(false);
                if(mState_WiFiConn_Hidden){
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_sel_dis);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_On);
                }else{
                    image_wificonnhidden.setImageResource(R.drawable.ic_color_white_dis);
                    textState_wificonnhidden.setText(R.string.txt_WifiConnHIdden_Off);
                }
                break;
        }
        // Touchイベント登録
        fiv_wificoncode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textTitle = mMainView.findViewById(R.id.text_wificonn_code_title);
                final TextView textState = mMainView.findViewById(R.id.text_wificonn_code_state);
                final TextView textName_Title = mMainView.findViewById(R.id.text_wificonn_name_title);
                final TextView textName = mMainView.findViewById(R.id.text_wificonn_name);
                final ImageView imageHiddenSSID = mMainView.findViewById(R.id.imageView_wificonn_hidden);

                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificoncode, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // The restriction starts at Build.VERSION_CODES.Q (SDK 29), the same threshold
                    // ClearInvalidatedSettings uses for this code.
                    if (mbRestrictByOsVersion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {       // Wi-Fiの変更ができなくなったのはAndroid 10から。
                        Toast.makeText(mContext, R.string.msg_Cannot_Change_WifiRelated, Toast.LENGTH_SHORT).show();
                        fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_nc);
                        mState_WiFiConn_Code = -1;
                    } else {
                        // 次の状態へ切り替え
                        switch (mState_WiFiConn_Code) {
                            // Cycle: 10 (Fix) goes to 11 (Priority), then 12 (Free), then -1, and
                            // -1 or any other value goes to 10. Each step also enables or disables
                            // the name and hidden controls to match the new code. The hidden label
                            // text is left unchanged.
                            case 10:    // Fix
                                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_priority);
                                mState_WiFiConn_Code = 11;
                                textTitle.setTextColor(iColorSceneEditBlue);
                                textState.setText(R.string.txt_WifiConnCode_Priority);
                                textState.setTextColor(iColorSceneEditBlue);
                                textName_Title.setText(R.string.txt_WifiConnName_Title_Priority);
                                textName_Title.setEnabled(true);
                                textName.setBackgroundColor(SceneSwitch.DEF_COLOR_VERYLIGHTBLUE);
                                textName.setTextColor(Color.BLACK);
                                textName.setEnabled(true);
                                imageHiddenSSID.setEnabled(true);
                                if(mState_WiFiConn_Hidden){
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_sel);
                                }else{
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white);
                                }
                                break;
                            case 11:    // Priority
                                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_free);
                                mState_WiFiConn_Code = 12;
                                textTitle.setTextColor(iColorSceneEditRed);
                                textState.setText(R.string.txt_WifiConnCode_Free);
                                textState.setTextColor(iColorSceneEditRed);
                                textName_Title.setText(R.string.txt_WifiConnName_Title_Free);
                                textName_Title.setEnabled(false);
                                textName.setBackgroundColor(Color.LTGRAY);
                                textName.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
                                textName.setEnabled(false);
                                imageHiddenSSID.setEnabled(false);
                                if(mState_WiFiConn_Hidden){
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_sel_dis);
                                }else{
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_dis);
                                }
                                break;
                            case 12:    // Free
                                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_nc);
                                mState_WiFiConn_Code = -1;
                                textTitle.setTextColor(iNotSelectedColor);
                                textState.setText(R.string.txt_NoChange);
                                textState.setTextColor(iNotSelectedColor);
                                textName_Title.setText(R.string.txt_WifiConnName_Title);
                                textName_Title.setEnabled(false);
                                textName.setBackgroundColor(Color.LTGRAY);
                                textName.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
                                textName.setEnabled(false);
                                imageHiddenSSID.setEnabled(false);
                                if(mState_WiFiConn_Hidden){
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_sel_dis);
                                }else{
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_dis);
                                }
                                break;
                            case -1:
                            default:
                                // Catches -1 and unknown codes. It starts the cycle at Fix and
                                // enables the name label and the hidden image.
                                fiv_wificoncode.setImageResource(R.drawable.ic_wificonn_code_fix);
                                mState_WiFiConn_Code = 10;
                                textTitle.setTextColor(iColorSceneEditGreen);
                                textState.setText(R.string.txt_WifiConnCode_Fix);
                                textState.setTextColor(iColorSceneEditGreen);
                                textName_Title.setText(R.string.txt_WifiConnName_Title_Fix);
                                textName_Title.setEnabled(true);
                                textName.setBackgroundColor(SceneSwitch.DEF_COLOR_VERYLIGHTGREEN);
                                textName.setTextColor(Color.BLACK);
                                textName.setEnabled(true);
                                imageHiddenSSID.setEnabled(true);
                                if(mState_WiFiConn_Hidden){
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white_sel);
                                }else{
                                    imageHiddenSSID.setImageResource(R.drawable.ic_color_white);
                                }
                                break;
                        }
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificoncode, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_wificoncode != null) {
                        fiv_wificoncode.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificoncode, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // TextView_WiFiConnName
        final TextView textWiFiConnName = mMainView.findViewById(R.id.text_wificonn_name);
        // Set Clicker
        textWiFiConnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 時間がかかるので、ProgressBar表示
                SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);

                // create thread
                Thread threadReadDB = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // リスト作成
                        SelectWifiConnectList(mContext);

                        // Progressを消す
                        SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
                    }
                });
                // スレッド開始
                threadReadDB.setDaemon(false);
                // A non-daemon thread, so the running list build does not stop the process from
                // continuing to run. SelectWifiConnectList is synchronized, so two quick clicks
                // produce two threads that run one after the other.
                threadReadDB.start();
            }
        });

        // TextView_WiFiConnName ClearDialog Settings
        // Create DialogTitle & Message String
        String strTitle = this.getResources().getString(R.string.txt_WifiConn_ClearDialog_Title);
        // The clear dialog is built once per view creation and reused by every long press on the
        // name label.
        String strMessage = this.getResources().getString(R.string.txt_WifiConn_ClearDialog_Message);
        String strOk = this.getResources().getString(R.string.txt_Yes);
        String strCancel = this.getResources().getString(R.string.txt_No);
        // Create AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Yes clears only the network name and id. The connection code and the hidden flag keep
        // their current values.
        builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes: Reset Wi-Fi List
                ClearWiFiConnNetwork();
            }
        });
        builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.setCancelable(true);
        final AlertDialog WiFiConnClearDialog = builder.create();
        // Set Long Press Listener
        textWiFiConnName.setOnLongClickListener(new View.OnLongClickListener(){

            // Returning true marks the long click as consumed, so the click listener above does
            // not also open the network picker for the same press.
            @Override
            public boolean onLongClick(View v) {
                // Open the dialog
                WiFiConnClearDialog.show();
                // Eat the event
                return true;
            }
        });
        // ImageView_WiFiConnHidden Setting
        final CustomImageView fiv_wificonnhidden = mMainView.findViewById(R.id.imageView_wificonn_hidden);
        // The hidden-SSID toggle flips mState_WiFiConn_Hidden on each release, switching both the
        // image and the label text.
        fiv_wificonnhidden.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView textState = mMainView.findViewById(R.id.text_wificonn_hidden_state);
                // アクションを取得
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificonnhidden, R.drawable.btn_default_pressed_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {    // ここの文には決して長い処理は記述しないこと。ここに書くとボタンクリック直後のActivityの再描画が遅れてしまう
                    // チェックON/OFF反転
                    if(mState_WiFiConn_Hidden){
                        // The image set here is the enabled variant. The disabled variants are set
                        // only by the display code and by the connection-code cycle.
                        mState_WiFiConn_Hidden = false;
                        fiv_wificonnhidden.setImageResource(R.drawable.ic_color_white);
                        textState.setText(R.string.txt_WifiConnHIdden_Off);
                    }else{
                        mState_WiFiConn_Hidden = true;
                        fiv_wificonnhidden.setImageResource(R.drawable.ic_color_white_sel);
                        textState.setText(R.string.txt_WifiConnHIdden_On);
                    }

                    // ボタン服を戻す。
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificonnhidden, R.drawable.alltranslucent_s);

                    // Click
                    if (fiv_wificonnhidden != null) {
                        fiv_wificonnhidden.performClick();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SceneSwitchLib.SetImageViewBackground(mContext, fiv_wificonnhidden, R.drawable.alltranslucent_s);
                }


                return false;
            }
        });

        // The returned view is also kept in mMainView, which the receiver, dialogs and clear
        // routine use to find child views after this method returns.
        return mMainView;
    }   // onCreateView

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 設定値の互換処理 (不正値の解除)
	// param[] ....
	//		なし
	// return ....
	//		なし
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ClearInvalidatedSettings()
	{
		// 設定値
		SharedPreferences settings = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// Runs only when the restriction is on. It resets each restricted item to -1 and writes
		// that value straight to preferences, one commit per item. APN, GPS, airplane mode, lock
		// screen and visible pattern are reset on every SDK level, Wi-Fi items from SDK 29 and
		// Bluetooth from SDK 33.
		String nowScene = Integer.toString(mSceneEdit_SceneNo);

		// APN
		if (mState_Apn != -1) {
			// Items already at -1 skip the write, so a scene that never set them causes no
			// preference commits.
			mState_Apn = -1;

			String settings_key = "key_state_apn_" + nowScene;
			settings.edit().putInt(settings_key, mState_Apn).commit();
		}

		// GPS
		if (mState_Gps != -1) {
			mState_Gps = -1;

			String settings_key = "key_state_gps_" + nowScene;
			settings.edit().putInt(settings_key, mState_Gps).commit();
		}

		// 機内モード
		if (mState_Airplanemode != -1) {
			mState_Airplanemode = -1;

			String settings_key = "key_state_airplanemode_" + nowScene;
			settings.edit().putInt(settings_key, mState_Airplanemode).commit();
		}

		// 画面ロック
		if (mState_LockScreen != -1) {
			mState_LockScreen = -1;

			String settings_key = "key_state_lockscreen_" + nowScene;
			settings.edit().putInt(settings_key, mState_LockScreen).commit();
		}

		// 画面ロックのパターン表示
		if (mState_VisiblePattern != -1) {
			mState_VisiblePattern = -1;

			String settings_key = "key_state_visiblepattern_" + nowScene;
			settings.edit().putInt(settings_key, mState_VisiblePattern).commit();
		}

		// Wi-Fi (SDK 29 以降)
		if (Build.VERSION.SDK_INT >= 29) {
			// Wi-Fi and the connection code are grouped under the SDK 29 check. The connection
			// name, network id and hidden flag are not reset here.
			if (mState_Wifi != -1) {
				mState_Wifi = -1;

				String settings_key = "key_state_wifi_" + nowScene;
				settings.edit().putInt(settings_key, mState_Wifi).commit();
			}

			// Wi-Fi アクセスポイント接続設定 (SDK 29 以降)
			if (mState_WiFiConn_Code != -1) {
				mState_WiFiConn_Code = -1;

				String settings_key = "key_state_wificonn_code_" + nowScene;
				settings.edit().putInt(settings_key, mState_WiFiConn_Code).commit();
			}
		}

		// Bluetooth (SDK 33 以降)
		if (Build.VERSION.SDK_INT >= 33) {
			// The SDK 33 threshold here matches the one in the Bluetooth touch handler.
			if (mState_Bluetooth != -1) {
				mState_Bluetooth = -1;

				String settings_key = "key_state_bluetooth_" + nowScene;
				settings.edit().putInt(settings_key, mState_Bluetooth).commit();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 端末で使用可能な機能のチェック
	// param[] ....
	//		なし
	// return ....
	//		なし
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private void CheckAvailableFunctions()
	{
		// Wi-Fi
		{
			// The Wi-Fi manager is fetched from the application context. Only a null result clears
			// mSupport_Wifi.
			WifiManager wifiMan = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				mSupport_Wifi = false;
			}
		}

		// GPS
		{
			// A null location service marks GPS as unsupported. No other property of location is
			// checked.
			LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				mSupport_GPS = false;
			}
		}

		// Bluetooth
		if (SceneSwitchLib.GetDefaultBluetoothAdapter(mContext) == null) {
			// Bluetooth is unsupported only when SceneSwitchLib.GetDefaultBluetoothAdapter returns
			// null.
			mSupport_Bluetooth = false;
		}

		// Wi-Fi テザリング (初期化に失敗した場合は不明)
		{
			// Any non-zero initialization result leaves the tether state at -1. Only a zero result
			// goes on to ask TetheringLib whether tethering is supported, which gives 1 or 0.
			int initialized = TetheringLib.Initialize_WifiTether(mContext);
			if (initialized != 0) {
				mSupport_WifiTether = -1;
			} else {
				// Wi-Fi テザリングがサポートされているかを取得
				if (TetheringLib.isTetheringSupported(mContext) == true) {
					mSupport_WifiTether = 1;
				} else {
					mSupport_WifiTether = 0;
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 設定状態の読み込み
	// param[] ....
	//		なし
	// return ....
	//		なし
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private void LoadSettingsFromPreference()
	{
		// 設定状態
		SharedPreferences settings = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// Keys are the setting name plus the scene number; for example, scene 4 reads
		// key_state_apn_4. Every code defaults to -1, so a scene never saved loads as all
		// NoChange.
		String nowScene = Integer.toString(mSceneEdit_SceneNo);

		// 設定状態
		mState_Apn = settings.getInt("key_state_apn_" + nowScene, -1);

		// Wi-Fi, Bluetooth and GPS are loaded here as stored. When the restriction is on,
		// ClearInvalidatedSettings may override them right after this method returns.
		mState_Wifi = settings.getInt("key_state_wifi_" + nowScene, -1);
		mState_Bluetooth = settings.getInt("key_state_bluetooth_" + nowScene, -1);
		mState_Gps = settings.getInt("key_state_gps_" + nowScene, -1);

		mState_Silentmode = settings.getInt("key_state_silentmode_" + nowScene, -1);
		mState_Vibratemode = settings.getInt("key_state_vibrate_" + nowScene, -1);
		mState_Airplanemode = settings.getInt("key_state_airplanemode_" + nowScene, -1);
		mState_Autosync = settings.getInt("key_state_autosync_" + nowScene, -1);
		mState_Brightness = settings.getInt("key_state_brightness_" + nowScene, -1);
		// Read with getLong to match the putLong in SaveSceneState. Reading this key as an int
		// would fail.
		mState_Backlightoff = settings.getLong("key_state_backlightoff_" + nowScene, -1L);
		mState_Autorotate = settings.getInt("key_state_autorotate_" + nowScene, -1);
		mState_SoundEffects = settings.getInt("key_state_soundeffects_" + nowScene, -1);
		mState_AudibleTouch = settings.getInt("key_state_audibletouch_" + nowScene, -1);
		mState_ScreenLockSnd = settings.getInt("key_state_screenlocksnd_" + nowScene, -1);
		mState_HapticFeedback = settings.getInt("key_state_hapticfeedback_" + nowScene, -1);
		mState_StayAwake = settings.getInt("key_state_stayawake_" + nowScene, -1);
		mState_SkipSlideLock = settings.getInt("key_state_skipslidelock_" + nowScene, -1);
		mState_LockScreen = settings.getInt("key_state_lockscreen_" + nowScene, -1);
		mState_VisiblePattern = settings.getInt("key_state_visiblepattern_" + nowScene, -1);
		mState_WifiTethering = settings.getInt("key_state_wifitethering_" + nowScene, -1);

		mState_WiFiConn_Code = settings.getInt("key_state_wificonn_code_" + nowScene, -1);
		// An empty name and a -1 network id are the "not set" pair checked by onCreateView and
		// SelectWifiConnectList.
		mState_WiFiConn_Name = settings.getString("key_state_wificonn_name_" + nowScene, "");
		mState_WiFiConn_NetId = settings.getInt("key_state_wificonn_netid_" + nowScene, -1);
		mState_WiFiConn_Hidden = settings.getBoolean("key_state_wificonn_hidden_" + nowScene, false);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// シーンの Wi-Fi 接続ネットワーク設定を選択させるダイアログの表示
	// param[] ....
	//		context ........... コンテキスト
	// return ....
	//		なし
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private synchronized void SelectWifiConnectList(Context context)
	{
		// Wi-Fi マネージャの取得
		WifiManager wifiMan = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// This runs on the worker thread, so the message goes through EditShowMessage, which hands
		// it to the main looper.
		if (wifiMan == null) {
			// Wi-Fi 非対応であることを通知
			EditShowMessage(context.getString(R.string.msg_Doesnt_Support_Wifi), Toast.LENGTH_SHORT);
			return;
		}

		// Wi-Fi ロックの取得
		WifiManager.WifiLock wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "SceneSwitch:SceneSwitchWifiLock");
		// The lock is held while the configurations are read. Each return after this point comes
		// after the lock has been released.
		if (wifiLock != null) {
			wifiLock.acquire();
		}

		// Wi-Fi が無効な場合、有効化して再取得
		boolean wifiDisableOnFinish = false;
		// When Wi-Fi was off it is turned on for the read and wifiDisableOnFinish records it. Each
		// return that follows turns Wi-Fi back off before leaving.
		if (wifiMan.isWifiEnabled() == false) {
			wifiMan.setWifiEnabled(true);
			wifiDisableOnFinish = true;
		}

		// 登録されている アクセスポイント接続設定 を取得
		List<WifiConfiguration> fWiFiConfs = WiFiConfLib.WiFiConfGetNetworkConfigs(context, wifiMan, 60, 500L);
		// WiFiConfLib may return null or an empty list, and both cases end the same way: restore
		// Wi-Fi, release the lock, show the cannot-get-settings message and return.
		if (fWiFiConfs == null) {
			// Wi-Fi を終了する必要があるなら、終了
			if (wifiDisableOnFinish == true) {
				wifiMan.setWifiEnabled(false);
			}

			// Wi-Fi ロックを解除
			if ((wifiLock != null) && (wifiLock.isHeld() == true)) {
				wifiLock.release();
			}

			// アクセスポイント設定が取得できなかったことを通知して終了
			EditShowMessage(context.getString(R.string.msg_WifiConn_Cannot_Get_Settings), Toast.LENGTH_SHORT);
			return;
		} else if (fWiFiConfs.size() < 1) {
			// Wi-Fi を終了する必要があるなら、終了
			if (wifiDisableOnFinish == true) {
				wifiMan.setWifiEnabled(false);
			}

			// Wi-Fi ロックを解除
			if ((wifiLock != null) && (wifiLock.isHeld() == true)) {
				wifiLock.release();
			}

			// アクセスポイントが無い場合も、通知して終了
			EditShowMessage(context.getString(R.string.msg_WifiConn_Cannot_Get_Settings), Toast.LENGTH_SHORT);
			// Returns after the same cleanup as the null case, without building a list or showing
			// the dialog.
			return;
		}

		// プライオリティでソート
		WiFiConfLib.WiFiConfSortByPriority(fWiFiConfs, -1);

		// SSID 名一覧に変換
		final ArrayList<String> fWiFiConfSSidList = new ArrayList<String>();
		// Two parallel lists, so the same index gives both the SSID and its network id. The list
		// order follows the priority sort above.
		final ArrayList<Integer> fWiFiConfNetIdList = new ArrayList<Integer>();
		fWiFiConfSSidList.clear();
		fWiFiConfNetIdList.clear();

		// Entries with a null or empty SSID are skipped in both lists at once, which keeps the
		// indexes aligned.
		for (int i = 0; i < fWiFiConfs.size(); i++) {
			WifiConfiguration fWiFiConf = fWiFiConfs.get(i);
			String conf_ssid = fWiFiConf.SSID;
			int conf_netid = fWiFiConf.networkId;

			// SSID が 空でないなら、メニューに加える
			if ((conf_ssid != null) && (conf_ssid.equalsIgnoreCase("") == false)) {
				fWiFiConfSSidList.add(conf_ssid);
				fWiFiConfNetIdList.add(conf_netid);
			}
		}

		// Wi-Fi を終了する必要があるなら、終了
		if (wifiDisableOnFinish == true) {
			// Wi-Fi is restored and the lock released before the dialog is built, because the
			// picker needs only the copied lists.
			wifiMan.setWifiEnabled(false);
		}

		// Wi-Fi ロックを解除
		if ((wifiLock != null) && (wifiLock.isHeld() == true)) {
			wifiLock.release();
		}

		// SSID 名一覧が無いなら、通知して終了
		if (fWiFiConfSSidList.size() < 1) {
			// Reached when every configuration had an empty or null SSID. It shows the same
			// message as the earlier failures.
			EditShowMessage(context.getString(R.string.msg_WifiConn_Cannot_Get_Settings), Toast.LENGTH_SHORT);
			return;
		}

		// デフォルト選択インデックスの決定 (無効時は 0)
		int defSelectIdx = 0;

		// 既に接続設定が保存されているなら、そのインデックスを利用
		if ((mState_WiFiConn_NetId >= 0) && (mState_WiFiConn_Name.equalsIgnoreCase("") == false)) {
			// NetID を前提に検索
			boolean netid_mached = false;
			// The first pass needs both the network id and a case-insensitive SSID match. For
			// lists [A, B, C] with ids [5, 7, 9], saved (7, "b") selects index 1. The int
			// comparison unboxes each Integer, so values are compared, not references.
			for (int i = 0; i < fWiFiConfNetIdList.size(); i++) {
				// NetID と SSID が一致チェック
				if ((mState_WiFiConn_NetId == fWiFiConfNetIdList.get(i))
						&& mState_WiFiConn_Name.equalsIgnoreCase((String)fWiFiConfSSidList.get(i))) {
					netid_mached = true;

					// NetID が一致するなら、このインデックスを利用
					defSelectIdx = i;
					break;
				}
			}

			// NetID が一致しない場合、SSID のみで検索
			if (netid_mached != true) {
				// The second pass compares SSIDs with case-sensitive equals. Saved (8, "B")
				// selects index 1, but saved (8, "b") finds no match and stays at index 0.
				for (int i = 0; i < fWiFiConfSSidList.size(); i++) {
					if (mState_WiFiConn_Name.equals((String)fWiFiConfSSidList.get(i))) {
						defSelectIdx = i;
						break;
					}
				}
			}
		}

		// 現在選択しているSSID/ネットワークIDを保存
		mTemp_WiFiConn_Name = mState_WiFiConn_Name;
		// With a saved network, the temp pair starts as the saved pair. Pressing OK without a
		// click then keeps the saved values, even when no list entry matched and index 0 is
		// highlighted.
		mTemp_WiFiConn_NetId = mState_WiFiConn_NetId;
		// With no saved network, start from the entry shown as selected.
		if ((mState_WiFiConn_NetId < 0) || mState_WiFiConn_Name.equalsIgnoreCase("")) {
			// The default index is 0 here, so with no saved network the first entry, the highest
			// after the sort, is both shown and held.
			mTemp_WiFiConn_Name = fWiFiConfSSidList.get(defSelectIdx);
			mTemp_WiFiConn_NetId = fWiFiConfNetIdList.get(defSelectIdx);
		}

		// アダプタをリストに設定
		ArrayAdapter<String> adapter_wificonn_list = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, fWiFiConfSSidList);

		// Wi-Fi 接続設定選択ダイアログの作成
		final AlertDialog.Builder dlg_select_wificonn = new AlertDialog.Builder(context);
		// The builder is created on the worker thread; only create and show are posted to the main
		// thread.
		dlg_select_wificonn.setTitle(R.string.txt_WifiConn_SelectDialog_Title);
		dlg_select_wificonn.setSingleChoiceItems(adapter_wificonn_list, defSelectIdx,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The bounds check keeps an out-of-range index from reaching the lists. Only
					// the temp pair changes until OK is pressed.
					if ((which >= 0) && (which < fWiFiConfSSidList.size())) {
						String select_ssid = (String)fWiFiConfSSidList.get(which);
						int select_netid = (int)fWiFiConfNetIdList.get(which);
						mTemp_WiFiConn_Name = select_ssid;
						mTemp_WiFiConn_NetId = select_netid;
					}
				}
			}
		);
		dlg_select_wificonn.setPositiveButton(R.string.txt_Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Copies the temp pair into the state and updates the name label. The
						// connection code and the hidden flag are left as they were.
						mState_WiFiConn_Name = mTemp_WiFiConn_Name;
						mState_WiFiConn_NetId = mTemp_WiFiConn_NetId;

						// 表示欄に設定
						TextView textWiFiConnCode = (TextView)mMainView.findViewById(R.id.text_wificonn_name);
						textWiFiConnCode.setText(mState_WiFiConn_Name);
					}
				}
		);
		// Cancel uses the literal label "Cancel" rather than a string resource, and its listener
		// does nothing. The dialog itself is created and shown through mHandler on the main
		// thread.
		dlg_select_wificonn.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);

		// Wi-Fi 接続設定選択ダイアログの表示
		mHandler.post(new Runnable() {public void run() {dlg_select_wificonn.create().show();}});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// タイムゾーンオフセット文字列への変換
	// param[] ....
	//		offset ............. オフセット (ミリ秒単位)
	// return ....
	//		タイムゾーンオフセット文字列 ("GMT+9:00" など)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private String ConvTimezoneOffsetText(int offset)
	{
		// Formats an offset in milliseconds as GMT±H:MM. For example, 32400000 is 540 minutes,
		// giving hour 9 and minute 0, which formats as GMT+9:00.
		String timeZoneTextPrefix;
		if (offset < 0) {
			offset = Math.abs(offset);
			timeZoneTextPrefix = "GMT-";

		} else {
			timeZoneTextPrefix = "GMT+";
		}

		// The offset is first made positive, so -19800000 becomes 19800000 ms, which is 330
		// minutes. That gives hour 5 and minute 330 - 300 = 30, which formats as GMT-5:30.
		int timeZoneTextHour = (offset / (60 * 1000)) / 60;
		int timeZoneTextMinutes = (offset / (60 * 1000)) - (60 * timeZoneTextHour);

		// Locale.US keeps the digits ASCII whatever the device locale. %02d pads minutes, so 5
		// minutes prints as 05.
		String str = String.format(Locale.US, "%s%d:%02d", timeZoneTextPrefix, timeZoneTextHour, timeZoneTextMinutes);
		str = str.trim();

		return str;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Wi-Fi接続設定のクリア
	// param[] ....
	//		なし
	// return ....
	//		なし
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private void ClearWiFiConnNetwork()
	{
		// 設定を無効に
		mState_WiFiConn_Name = "";
		// Sets the same "not set" pair that LoadSettingsFromPreference uses as defaults. The
		// change stays in memory until the next save order.
		mState_WiFiConn_NetId = -1;

		// 表示欄に設定
		TextView textWiFiConnCode = (TextView)mMainView.findViewById(R.id.text_wificonn_name);
		textWiFiConnCode.setText(R.string.txt_WifiConnCode_NotSet);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 端末に設定されている画面ロック状態を取得する
	// Android の SDK バージョンで処理を振り分ける
	// param[] ....
	//		context ........ コンテキスト
	// return ....
	//		各 SDK バージョン用の処理の戻り値
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private int getLockScreenType(Context context)
	{
		// Starts at -2, the value the caller's switch treats as an error, then picks the reader by
		// SDK level.
		int result = -2;

		// From SDK 23 the result can only be 0 or 10. Below it, the finer codes 1, 2, 3, -1 and -2
		// are possible.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			result = getLockScreenType_OverM(context);
		} else {
			result = getLockScreenType_UnderM(context);
		}

		return result;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 端末に設定されている画面ロック状態を取得する (APIレベル23以降用)
	// param[] ....
	//		context ........ コンテキスト
	// return ....
	//		ロックされていない場合   .........  0
	//		セキュアなロックの場合   .......... 10
	////////////////////////////////////////////////////////////////////////////////////////////////////

	@TargetApi(23)
	private int getLockScreenType_OverM(Context context)
	{
		// Reports only whether the device is secured, without telling pattern, PIN and password
		// apart.
		int result;

		// isDeviceSecure was added in API 23, which is why this path is marked @TargetApi(23) and
		// reached only from SDK 23.
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// ロック設定の取得
		if (km.isDeviceSecure()) {
			// Every secure lock, whatever its kind, is reported as 10. The caller's switch lists
			// 10 among the codes that show the security warning.
			result = 10;
		} else {
			// ロックされていなければ 0
			result = 0;
		}

		return result;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// 端末に設定されているパスコード/PINコードの種類 (画面ロック状態) を取得する (APIレベル23未満用)
	// param[] ....
	//		context ........ コンテキスト
	// return ....
	//		ロックされていない場合   .........  0
	//		パターン自動ロックの場合   .......  1
	//		PINコード (数値のみ) の場合   ....  2
	//		パスワード (英字/英数) の場合  ...  3
	//		不明な種類の場合   ............... -1
	//		取得に失敗した場合   ............. -2
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private int getLockScreenType_UnderM(Context context)
	{
		// -2 stays only if the try block throws before the first assignment; any exception below
		// also sets it back to -2.
		int result = -2;

		// ロック状態
		try {
			// Reads through mContext's content resolver. The context argument is used only for its
			// signature.
			ContentResolver contentResolver = mContext.getContentResolver();
			result = 0;

			// アンロックパターンの取得
			if (Settings.System.getInt(contentResolver, "lock_pattern_autolock", 0) != 0) {
				// The lock_pattern_autolock setting takes priority. When it is non-zero, the
				// result is 1 and the password type is not read.
				result = 1;
			} else {
				// ロック設定の取得
				long password = Settings.Secure.getLong(mContext.getContentResolver(), "lockscreen.password_type", 0L);

				// パスワード種別でロック状態を判別
				if (password == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC ||
						password == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
					// The int quality constants widen to long for these comparisons. A stored 0
					// leaves the result at 0, and any other unlisted value gives -1.
					result = 3;
				} else if (password == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
					result = 2;
				} else if (password != 0L) {
					// 正体不明
					result = -1;
				}
			}

		} catch (Exception e) {
			// Any exception from the settings reads is reported as -2, which the caller shows as
			// the error toast.
			result = -2;
		}

		return result;
	}

    // 編集中の設定を全て未変更状態に戻し、表示もクリアする
    private void ClearEditSettings() {
        // ************
        //   アクセスポイント
        // ************
        final ImageView img_apn = mMainView.findViewById(R.id.imageView_apn);
        // Resets all 24 mState_ fields to their cleared values and repaints every item in the
        // NoChange look. Nothing is written to preferences, so a later save order is needed to
        // store the cleared scene. It must run after onCreateView has set mMainView.
        final TextView text_apn_title = mMainView.findViewById(R.id.text_apn_title);
        final TextView text_apn_state = mMainView.findViewById(R.id.text_apn_state);
        img_apn.setImageResource(R.drawable.ic_apn_nc);
        text_apn_state.setText(R.string.txt_NoChange);
        text_apn_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_apn_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // Each item resets both its view and its field, so the display and the state that
        // SaveSceneState reads stay in step.
        mState_Apn = -1;

        // ************
        //   WiFi
        // ************
        final ImageView img_wifi = mMainView.findViewById(R.id.imageView_wifi);
        final TextView text_wifi_title = mMainView.findViewById(R.id.text_wifi_title);
        final TextView text_wifi_state = mMainView.findViewById(R.id.text_wifi_state);
        img_wifi.setImageResource(R.drawable.ic_wifi_nc);
        text_wifi_state.setText(R.string.txt_NoChange);
        text_wifi_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_wifi_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Wifi = -1;

        // ************
        //   Bluetooth
        // ************
        final ImageView img_bluetooth = mMainView.findViewById(R.id.imageView_bluetooth);
        final TextView text_bluetooth_title = mMainView.findViewById(R.id.text_bluetooth_title);
        final TextView text_bluetooth_state = mMainView.findViewById(R.id.text_bluetooth_state);
        img_bluetooth.setImageResource(R.drawable.ic_bluetooth_nc);
        text_bluetooth_state.setText(R.string.txt_NoChange);
        text_bluetooth_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_bluetooth_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Bluetooth = -1;

        // ************
        //   GPS
        // ************
        final ImageView img_gps = mMainView.findViewById(R.id.imageView_gps);
        final TextView text_gps_title = mMainView.findViewById(R.id.text_gps_title);
        final TextView text_gps_state = mMainView.findViewById(R.id.text_gps_state);
        img_gps.setImageResource(R.drawable.ic_gps_nc);
        text_gps_state.setText(R.string.txt_NoChange);
        text_gps_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_gps_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Gps = -1;

        // ************
        //   マナーモード
        // ************
        final ImageView img_silentmode = mMainView.findViewById(R.id.imageView_silentmode);
        final TextView text_silentmode_title = mMainView.findViewById(R.id.text_silentmode_title);
        final TextView text_silentmode_state = mMainView.findViewById(R.id.text_silentmode_state);
        img_silentmode.setImageResource(R.drawable.ic_silentmode_nc);
        text_silentmode_state.setText(R.string.txt_NoChange);
        text_silentmode_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_silentmode_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Silentmode = -1;

        // ************
        //   バイブレーションモード
        // ************
        final ImageView img_vibratemode = mMainView.findViewById(R.id.imageView_vibratemode);
        final TextView text_vibratemode_title = mMainView.findViewById(R.id.text_vibratemode_title);
        final TextView text_vibratemode_state = mMainView.findViewById(R.id.text_vibratemode_state);
        img_vibratemode.setImageResource(R.drawable.ic_vibratemode_nc);
        text_vibratemode_state.setText(R.string.txt_NoChange);
        text_vibratemode_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_vibratemode_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Vibratemode = -1;

        // ************
        //   機内モード
        // ************
        final ImageView img_airplanemode = mMainView.findViewById(R.id.imageView_airplanemode);
        final TextView text_airplanemode_title = mMainView.findViewById(R.id.text_airplanemode_title);
        final TextView text_airplanemode_state = mMainView.findViewById(R.id.text_airplanemode_state);
        img_airplanemode.setImageResource(R.drawable.ic_airplanemode_nc);
        text_airplanemode_state.setText(R.string.txt_NoChange);
        text_airplanemode_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_airplanemode_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Airplanemode = -1;

        // ************
        //   自動同期制御
        // ************
        final ImageView img_autosync = mMainView.findViewById(R.id.imageView_autosync);
        final TextView text_autosync_title = mMainView.findViewById(R.id.text_autosync_title);
        final TextView text_autosync_state = mMainView.findViewById(R.id.text_autosync_state);
        img_autosync.setImageResource(R.drawable.ic_autosync_nc);
        text_autosync_state.setText(R.string.txt_NoChange);
        text_autosync_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_autosync_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Autosync = -1;

        // ************
        //   画面の明るさ
        // ************
        final ImageView img_brightness = mMainView.findViewById(R.id.imageView_brightness);
        final TextView text_brightness_title = mMainView.findViewById(R.id.text_brightness_title);
        final TextView text_brightness_state = mMainView.findViewById(R.id.text_brightness_state);
        img_brightness.setImageResource(R.drawable.ic_brightness_nc);
        text_brightness_state.setText(R.string.txt_NoChange);
        text_brightness_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_brightness_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // The brightness field goes to -1, which its next short tap turns into 1255.
        mState_Brightness = -1;
        
        // ************
        //   バックライトタイマー
        // ************
        final ImageView img_backlightoff = mMainView.findViewById(R.id.imageView_backlightoff);
        final TextView text_backlightoff_title = mMainView.findViewById(R.id.text_backlightoff_title);
        final TextView text_backlightoff_state = mMainView.findViewById(R.id.text_backlightoff_state);
        img_backlightoff.setImageResource(R.drawable.ic_backlightoff_nc);
        text_backlightoff_state.setText(R.string.txt_NoChange);
        text_backlightoff_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_backlightoff_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // Backlight goes to -1, which its next tap turns into 15000.
        mState_Backlightoff = -1;
        
        // ************
        //   自動回転
        // ************
        final ImageView img_autorotate = mMainView.findViewById(R.id.imageView_autorotate);
        final TextView text_autorotate_title = mMainView.findViewById(R.id.text_autorotate_title);
        final TextView text_autorotate_state = mMainView.findViewById(R.id.text_autorotate_state);
        img_autorotate.setImageResource(R.drawable.ic_autorotate_nc);
        text_autorotate_state.setText(R.string.txt_NoChange);
        text_autorotate_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_autorotate_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_Autorotate = -1;
        
        // ************
        //   操作音表示
        // ************
        final ImageView img_soundeffects = mMainView.findViewById(R.id.imageView_soundeffects);
        final TextView text_soundeffects_title = mMainView.findViewById(R.id.text_soundeffects_title);
        final TextView text_soundeffects_state = mMainView.findViewById(R.id.text_soundeffects_state);
        img_soundeffects.setImageResource(R.drawable.ic_soundeffects_nc);
        text_soundeffects_state.setText(R.string.txt_NoChange);
        text_soundeffects_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_soundeffects_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_SoundEffects = -1;
        
        // ************
        //   タッチ音鳴動
        // ************
        final ImageView img_audibletouch = mMainView.findViewById(R.id.imageView_audibletouchtones);
        final TextView text_audibletouch_title = mMainView.findViewById(R.id.text_audibletouchtones_title);
        final TextView text_audibletouch_state = mMainView.findViewById(R.id.text_audibletouchtones_state);
        img_audibletouch.setImageResource(R.drawable.ic_audibletouchtones_nc);
        text_audibletouch_state.setText(R.string.txt_NoChange);
        text_audibletouch_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_audibletouch_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_AudibleTouch = -1;
        
        // ************
        //   画面のロック/ロック解除音
        // ************
        final ImageView img_ScreenLockSnd = mMainView.findViewById(R.id.imageView_screenlocksounds);
        final TextView text_ScreenLockSnd_title = mMainView.findViewById(R.id.text_screenlocksounds_title);
        final TextView text_ScreenLockSnd_state = mMainView.findViewById(R.id.text_screenlocksounds_state);
        img_ScreenLockSnd.setImageResource(R.drawable.ic_screenlocksounds_nc);
        text_ScreenLockSnd_state.setText(R.string.txt_NoChange);
        text_ScreenLockSnd_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_ScreenLockSnd_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_ScreenLockSnd = -1;
        
        // ************
        //   バイブレーションの感触
        // ************
        final ImageView img_HapticFeedback = mMainView.findViewById(R.id.imageView_hapticfeedback);
        final TextView text_HapticFeedback_title = mMainView.findViewById(R.id.text_hapticfeedback_title);
        final TextView text_HapticFeedback_state = mMainView.findViewById(R.id.text_hapticfeedback_state);
        img_HapticFeedback.setImageResource(R.drawable.ic_hapticfeedback_nc);
        text_HapticFeedback_state.setText(R.string.txt_NoChange);
        text_HapticFeedback_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_HapticFeedback_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_HapticFeedback = -1;
        
        // ************
        //   スリープ抑制
        // ************
        final ImageView img_StayAwake = mMainView.findViewById(R.id.imageView_stayawake);
        final TextView text_StayAwake_title = mMainView.findViewById(R.id.text_stayawake_title);
        final TextView text_StayAwake_state = mMainView.findViewById(R.id.text_stayawake_state);
        img_StayAwake.setImageResource(R.drawable.ic_stayawake_nc);
        text_StayAwake_state.setText(R.string.txt_NoChange);
        text_StayAwake_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_StayAwake_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_StayAwake = -1;
        
        // ************
        //   画面のロック解除操作省略
        // ************
        final ImageView img_SkipSlideLock = mMainView.findViewById(R.id.imageView_skipslidelock);
        final TextView text_SkipSlideLock_title = mMainView.findViewById(R.id.text_skipslidelock_title);
        final TextView text_SkipSlideLock_state = mMainView.findViewById(R.id.text_skipslidelock_state);
        img_SkipSlideLock.setImageResource(R.drawable.ic_skipslidelock_nc);
        text_SkipSlideLock_state.setText(R.string.txt_NoChange);
        text_SkipSlideLock_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_SkipSlideLock_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_SkipSlideLock = -1;

        // ************
        //   WiFiテザリング
        // ************
        final ImageView img_WifiTethering = mMainView.findViewById(R.id.imageView_wifitethering);
        final TextView text_WifiTethering_title = mMainView.findViewById(R.id.text_wifitethering_title);
        final TextView text_WifiTethering_state = mMainView.findViewById(R.id.text_wifitethering_state);
        img_WifiTethering.setImageResource(R.drawable.ic_wifitether_nc);
        text_WifiTethering_state.setText(R.string.txt_NoChange);
        text_WifiTethering_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_WifiTethering_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_WifiTethering = -1;

        // ************
        //   WiFi接続設定
        // ************
        final ImageView img_WiFi_Code = mMainView.findViewById(R.id.imageView_wificonn_code);
        final TextView text_WiFi_Code_title = mMainView.findViewById(R.id.text_wificonn_code_title);
        final TextView text_WiFi_Code_state = mMainView.findViewById(R.id.text_wificonn_code_state);
        img_WiFi_Code.setImageResource(R.drawable.ic_wificonn_code_nc);
        text_WiFi_Code_state.setText(R.string.txt_NoChange);
        text_WiFi_Code_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_WiFi_Code_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // The connection code and its three companions are cleared together, giving the same "not
        // set" pair that onCreateView checks.
        mState_WiFiConn_Code = -1;
        mState_WiFiConn_Name = "";
        mState_WiFiConn_NetId = -1;
        mState_WiFiConn_Hidden = false;

        // ************
        //   WiFi接続設定 SSID
        // ************
        final TextView text_WiFi_Text_title = mMainView.findViewById(R.id.text_wificonn_name_title);
        final TextView text_WiFi_Text_state = mMainView.findViewById(R.id.text_wificonn_name);
        text_WiFi_Text_title.setText(R.string.txt_WifiConnName_Title);
        text_WiFi_Text_state.setText(R.string.txt_WifiConnCode_NotSet);
        text_WiFi_Text_title.setEnabled(false);
        // The name label gets a fixed background color here, where the display code uses
        // Color.LTGRAY for the disabled look.
        text_WiFi_Text_state.setBackgroundColor(0xFFCCCCCC);
        text_WiFi_Text_state.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
        text_WiFi_Text_state.setEnabled(false);

        // ************
        //   WiFi接続設定 非表示設定
        // ************
        final ImageView img_WiFi_Hidden = mMainView.findViewById(R.id.imageView_wificonn_hidden);
        // The hidden image is disabled and shows the unselected disabled icon, matching
        // mState_WiFiConn_Hidden = false above.
        img_WiFi_Hidden.setEnabled(false);
        img_WiFi_Hidden.setImageResource(R.drawable.ic_color_white_dis);
        final TextView text_WiFi_Hidden_state = mMainView.findViewById(R.id.text_wificonn_hidden_state);
        text_WiFi_Hidden_state.setText(R.string.txt_WifiConnHIdden_Off);

        // ************
        //   画面ロック制限
        // (キー入力無視)
        // ************
        final ImageView img_LockScreen = mMainView.findViewById(R.id.imageView_lockscreen);
        final TextView text_LockScreen_title = mMainView.findViewById(R.id.text_lockscreen_title);
        final TextView text_LockScreen_state = mMainView.findViewById(R.id.text_lockscreen_state);
        img_LockScreen.setImageResource(R.drawable.ic_lockscreen_nc);
        text_LockScreen_state.setText(R.string.txt_NoChange);
        text_LockScreen_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_LockScreen_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // Lock screen and visible pattern are cleared last. The result is the same as
        // SetClearedSettings, but with the views updated as well.
        mState_LockScreen = -1;

        // ************
        //   操作パターン表示
        // ************
        final ImageView img_VisiblePattern = mMainView.findViewById(R.id.imageView_visiblepattern);
        final TextView text_VisiblePattern_title = mMainView.findViewById(R.id.text_visiblepattern_title);
        final TextView text_VisiblePattern_state = mMainView.findViewById(R.id.text_visiblepattern_state);
        img_VisiblePattern.setImageResource(R.drawable.ic_visiblepattern_nc);
        text_VisiblePattern_state.setText(R.string.txt_NoChange);
        text_VisiblePattern_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_VisiblePattern_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        mState_VisiblePattern = -1;
    }

    // シーン名編集テキスト未入力チェック(複数フラグメント間共通処理)
    // シーン名に未入力がある場合、falseを返し、シーン名が入力されていた場合、trueを返す。
    private boolean CheckSceneNameInViewFragment() {
        // フラグメントを取得する
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Treats a missing fragment manager as "name entered", so the save goes ahead rather than
        // being blocked.
        if (manager == null) {
            // nullの場合は、入力ありとして処理する
            return true;
        }
        // The scene name lives on page 0, which is cast to Fragment_SceneEdit_View. When that page
        // is not found, the save also goes ahead.
        Fragment_SceneEdit_View fVw = (Fragment_SceneEdit_View) Fragment_SceneEdit_Main.FindPage(getActivity(), 0);
        if (fVw == null) {
            // nullの場合は、入力ありとして処理する
            return true;
        }
        // シーン名ビューテキストを取得する
        String eTxt = fVw.GetSceneNameInEditText();
        // Only an empty name returns false, which stops the save order in the receiver. Letter
        // case plays no part in a comparison with the empty string.
        if (eTxt.equalsIgnoreCase("")) {
            // シーン名テキストが空文字列の場合は、シーン未入力状態とする
            return false;
        } else {
            return true;
        }
    }

    // 指定インデックスのシーンに現在の設定状態を保存する
    String SaveSceneState(int pIdx) {
        // Never reassigned below, so the method always returns null. The receiver's reply carries
        // that null as its error message.
        String retString = null;
        String key_idx = Integer.toString(pIdx);

        SharedPreferences prefs =
                mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

        // Each key gets its own edit and synchronous commit, so the 24 writes happen one by one. A
        // failure part-way through leaves the earlier keys written.
        String k = "key_state_apn_" + key_idx;
        prefs.edit().putInt(k, mState_Apn).commit();
        k = "key_state_wifi_" + key_idx;
        prefs.edit().putInt(k, mState_Wifi).commit();
        k = "key_state_bluetooth_" + key_idx;
        prefs.edit().putInt(k, mState_Bluetooth).commit();
        k = "key_state_gps_" + key_idx;
        prefs.edit().putInt(k, mState_Gps).commit();
        k = "key_state_silentmode_" + key_idx;
        prefs.edit().putInt(k, mState_Silentmode).commit();
        k = "key_state_vibrate_" + key_idx;
        prefs.edit().putInt(k, mState_Vibratemode).commit();
        k = "key_state_airplanemode_" + key_idx;
        prefs.edit().putInt(k, mState_Airplanemode).commit();
        k = "key_state_autosync_" + key_idx;
        prefs.edit().putInt(k, mState_Autosync).commit();
        k = "key_state_brightness_" + key_idx;
        prefs.edit().putInt(k, mState_Brightness).commit();
        k = "key_state_backlightoff_" + key_idx;
        // Stored with putLong to match getLong in LoadSettingsFromPreference.
        prefs.edit().putLong(k, mState_Backlightoff).commit();
        k = "key_state_autorotate_" + key_idx;
        prefs.edit().putInt(k, mState_Autorotate).commit();
        k = "key_state_soundeffects_" + key_idx;
        prefs.edit().putInt(k, mState_SoundEffects).commit();
        k = "key_state_audibletouch_" + key_idx;
        prefs.edit().putInt(k, mState_AudibleTouch).commit();
        k = "key_state_screenlocksnd_" + key_idx;
        prefs.edit().putInt(k, mState_ScreenLockSnd).commit();
        k = "key_state_hapticfeedback_" + key_idx;
        prefs.edit().putInt(k, mState_HapticFeedback).commit();
        k = "key_state_stayawake_" + key_idx;
        prefs.edit().putInt(k, mState_StayAwake).commit();
        k = "key_state_skipslidelock_" + key_idx;
        prefs.edit().putInt(k, mState_SkipSlideLock).commit();
        k = "key_state_lockscreen_" + key_idx;
        prefs.edit().putInt(k, mState_LockScreen).commit();
        k = "key_state_visiblepattern_" + key_idx;
        prefs.edit().putInt(k, mState_VisiblePattern).commit();
        k = "key_state_wifitethering_" + key_idx;
        prefs.edit().putInt(k, mState_WifiTethering).commit();
        k = "key_state_wificonn_code_" + key_idx;
        prefs.edit().putInt(k, mState_WiFiConn_Code).commit();
        k = "key_state_wificonn_name_" + key_idx;
        // The name, network id and hidden flag are saved even when the connection code is -1, so a
        // later switch back to Fix or Priority finds them again.
        prefs.edit().putString(k, mState_WiFiConn_Name).commit();
        k = "key_state_wificonn_netid_" + key_idx;
        prefs.edit().putInt(k, mState_WiFiConn_NetId).commit();
        k = "key_state_wificonn_hidden_" + key_idx;
        prefs.edit().putBoolean(k, mState_WiFiConn_Hidden).commit();

        // The caller sends this value back in PARAM_SAVEORDER_ERRORMESSAGE.
        return retString;
    }

    // 待機インジケータ終了通知
    private void SendFinishWaitSpinnerIntent() {
        // The intent is limited to this package. This fragment's own receiver handles it by
        // dismissing mWaitProgressDialog, so it must be registered before this is sent.
        Intent intent = new Intent();
        // 自身のパッケージを設定する
        intent.setPackage(mContext.getPackageName());
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(intent);
    }

    // トーストによるエラーメッセージ編集用
    private void EditShowMessage(String msg, int showperiod) {
        // Builds a message with the text under errormsg, the key EditToastMsghandler reads. The
        // toast is therefore created on the main looper even when this is called from a worker
        // thread.
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("errormsg", msg);
        message.setData(data);
        // The length is stored in a shared field rather than in the message. A second call before
        // the first message is handled changes the length of both.
        mEditToastLength = showperiod;
        EditToastMsghandler.sendMessage(message);
    }

    // 設定値をクリア状態に戻す
    private void SetClearedSettings() {
        // Sets all 24 fields to the same values ClearEditSettings uses, but without touching
        // views. That lets onCreate call it before onCreateView has inflated anything.
        mState_Apn = -1;
        mState_Wifi = -1;
        mState_Bluetooth = -1;
        mState_Gps = -1;
        mState_Silentmode = -1;
        mState_Vibratemode = -1;
        mState_Airplanemode = -1;
        mState_Autosync = -1;
        mState_Brightness = -1;
        mState_Backlightoff = -1;
        mState_Autorotate = -1;
        mState_SoundEffects = -1;
        mState_AudibleTouch = -1;
        mState_ScreenLockSnd = -1;
        mState_HapticFeedback = -1;
        mState_StayAwake = -1;
        mState_SkipSlideLock = -1;
        mState_WifiTethering = -1;

        // The "not set" pair again: an empty name and a network id of -1, with the hidden flag
        // off.
        mState_WiFiConn_Code = -1;
        mState_WiFiConn_Name = "";
        mState_WiFiConn_NetId = -1;
        mState_WiFiConn_Hidden = false;

        mState_LockScreen = -1;
        mState_VisiblePattern = -1;
    }

}
