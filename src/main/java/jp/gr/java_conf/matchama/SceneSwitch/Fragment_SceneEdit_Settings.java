package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class Fragment_SceneEdit_Settings extends Fragment {


	/**
	 * Static, so every instance shares it, and the value set by the latest onCreate applies to all
	 * of them.
	 */
	private static int mScene_Max = 10;

	private int mSceneEdit_SceneNo;					//選択中のシーンナンバー

	private int mState_Airplanemode;
	private int mState_Brightness;
	private int mState_Autorotate;
	private int mState_Gps;
	private int mState_Bluetooth;
	private int mState_Wifi;
	private int mState_Autosync;
	private int mState_Silentmode;
	private int mState_Vibratemode;
	private long mState_Backlightoff;
	private int mState_HapticFeedback;
	private int mState_AudibleTouch;
	private int mState_ScreenLockSnd;
	private int mState_SoundEffects;
	private int mState_LockScreen;
	private int mState_SkipSlideLock;
	private int mState_VisiblePattern;
	private int mState_StayAwake;
	private int mState_WiFiConn_Code;
	private int mState_WiFiConn_NetId;
	private String mState_WiFiConn_Name;
	private boolean mState_WiFiConn_Hidden;

	private int mState_WifiTethering;
	private int mState_Apn;

	private String mTemp_WiFiConn_Name;
	private int mTemp_WiFiConn_NetId;

	private boolean mSupport_Wifi = true;
	private boolean mSupport_Bluetooth = true;
	private boolean mSupport_GPS = true;
	private boolean mSupport_Audio = true;
	private int mSupport_WifiTether = -1;

	private Context mContext = null;
	private View mMainView = null;
	private Toast mEditToast = null;
	private int mEditToastLength = 0;
	private Handler mHandler = null;

	private boolean mbRestrictByOsVersion = true;
	private Handler mLongPressHandler = new Handler(Looper.getMainLooper());

	private boolean mbJustResetByLongTouch = false;

	private Object mParameterLockObject = new Object();

	private ProgressFragment mWaitProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		mHandler = new Handler(Looper.getMainLooper());


		IntentFilter OrderFilter = new IntentFilter();
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");
		// 現在の設定を保存し、結果を呼び出し元画面に返す為のトリガー。
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");
		// 待機スピナーを閉じる為のトリガー
		OrderFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		// Not exported, so only broadcasts sent from within this app reach the receiver.
		ContextCompat.registerReceiver(mContext, SceneEditEventReceiver, OrderFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);

		// Proか否かに応じて、動作可能最大シーン数を切り替え
		if (VersionsLib.isProVersion(mContext)) {
			mScene_Max = 30;
		}else{
			mScene_Max = 10;
		}

		
		Bundle args = getArguments();
		// -1 marks "no arguments". If the key is missing from a non-null bundle, getInt gives 0,
		// which passes the range check.
		mSceneEdit_SceneNo = -1;
		if (args != null){
			mSceneEdit_SceneNo = args.getInt("selected_sceneno");
		}
		// 想定外のシーンナンバーなら終了 
		if (mSceneEdit_SceneNo == -1 || mSceneEdit_SceneNo < 0 || mSceneEdit_SceneNo >= mScene_Max){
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
		// If settings were cleared before this fragment loaded, the cleared state is used instead
		// of the stored preferences.
		boolean isClearedBeforeLoad = Settings.getBoolean("key_work_clearedbeforeloadfragment", false);

		if (!isClearedBeforeLoad){
			LoadSettingsFromPreference();
		}else{
			// ロード前にクリアされていた場合はクリア状態の設定にする
			SetClearedSettings();
		}

		// Defaults to true, so settings unsupported on this OS are cleared unless the user turned
		// this off.
		mbRestrictByOsVersion = Settings.getBoolean("key_RestrictByOsVersion", true);

		if (mbRestrictByOsVersion){
			ClearInvalidatedSettings();
		}

	}




	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate and must use the same receiver instance.
		mContext.unregisterReceiver(SceneEditEventReceiver);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()){
			// While the wait spinner is showing, pausing is held back for a while.
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		}
		super.onPause();
	}


	private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED".equals(intent.getAction())){
				ClearEditSettings();
			}else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT".equals(intent.getAction())){

				// When the scene name check fails, nothing is saved and no reply broadcast is
				// sent.
				if (CheckSceneNameInViewFragment()) {

					// 保存処理は別スレッドで行う
					new Thread(new Runnable() {

						@Override
						public void run() {
							String ErrMsg = SaveSceneState(mSceneEdit_SceneNo);

							Intent intent = new Intent();

							// The package is set explicitly so the broadcast can reach receivers
							// registered as not exported.
							intent.setPackage(mContext.getPackageName());
							intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_SETTINGS");
							intent.putExtra("PARAM_SAVEORDER_ERRORMESSAGE", ErrMsg);
							mContext.sendBroadcast(intent);
						}
					}).start();

				}

			}else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(intent.getAction())){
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
			// When the screen is off, the toast is skipped but the message still counts as
			// handled.
			if (!SceneSwitchLib.IsScreenOn(mContext)) return true;

			// The previous toast is cancelled so toasts replace each other instead of queueing.
			if (mEditToast != null) mEditToast.cancel();
			Bundle data = null;
			String errormsg = "";

			if (msg != null) {
				data = msg.getData();
				
				errormsg = data.getString("errormsg");
				mEditToast = Toast.makeText(mContext, errormsg, mEditToastLength);
				mEditToast.show();
			}
			
			return true;
		}
	});


}
