/*
 * Runs a long-lived foreground service that applies numbered scenes. A scene is a set of
 * preferences in SceneSwitch_Pref, keyed by scene number, covering stream volumes, radios, ringer
 * and vibration, brightness, screen timeout, lock behaviour, a wallpaper, and an app, action or
 * shortcut to launch. Widgets, notification buttons, schedule alarms, the floating flick-switch
 * overlay and shake detection all send broadcasts to one receiver registered in onCreate. Scene
 * changes go through SetSelectedScene onto a worker thread, where ChangeSceneMainThreadProc stores
 * the choice, redraws the widget, overlay and notification, and then applies the settings. Timers
 * and main-looper handlers run the delayed launches, scene relays and overlay hiding, and lock
 * objects guard the fields that several threads share.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.Manifest;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreate builds the notification, checks permissions and edition, creates the database,
 * registers the receiver, arms the schedules, builds the overlay and creates the per-scene timers.
 * onDestroy cancels the alarms, stops the sensor listener, removes the overlay and unregisters the
 * receiver.
 */
public class SceneSwitchService extends Service {

	/**
	 * Set to the service itself in onCreate and again in onStartCommand. The toast handler, the
	 * touch listener and the overlay code use it when they are not given a context.
	 */
	private Context mContext = null;
	/**
	 * Main-looper handler. Overlay view changes are posted here because they are requested from
	 * timer, sensor-broadcast and scene worker threads, while the overlay view is changed only on
	 * the main thread.
	 */
	private Handler mHandler = null; 
	/**
	 * A separate main-looper handler, so that removeCallbacks for the pending relay runnable
	 * cannot cancel anything posted to mHandler.
	 */
	private Handler mRelaySceneHandler = null;
	/**
	 * In-memory copy of the active scene number, where -1 means none. It is updated together with
	 * SaveCurrentSelectedScene and read by the swap and notification-button paths.
	 */
	private int mSelectedSceneNo = -1;
	
	/**
	 * The toast shown last. ToastMsghandler cancels it before showing the next one, so rapid
	 * messages replace each other instead of queuing.
	 */
	private Toast mToast = null;
	/**
	 * ShowMessage writes this just before it sends a message. The handler reads the value that is
	 * current when it runs on the main thread.
	 */
	private int miToastLength = 0;

	/**
	 * Upper bound for scene numbers. onCreate sets it to 30 or 10 depending on
	 * VersionsLib.isProVersion. It sizes mAppTimerList and bounds UpdatePreferenceMode,
	 * SwappedTwoScenesProc and getSceneSwitchIconIdFromSceneNo.
	 */
	private int mScene_Max = 10;						//シーンの登録可能最大数
	/**
	 * Number of schedule slots, set together with mScene_Max. SetScheduledTimerOnOff ignores
	 * numbers outside 0..mSchedule_Max-1, and the init, re-init and terminate loops walk exactly
	 * this many slots.
	 */
	private int mSchedule_Max = 10;					//スケジュールの登録可能最大数
	private Thread mSettingChangeThread = null;
	
	/**
	 * Read and written only under mSkipSlideLockObject. Screen on/off handling in the receiver
	 * runs on the main thread, while ChangeSettings_SkipSlideLock runs on a scene worker thread.
	 */
	private boolean mSkipSlideLockOn = false;			//スライドロック画面自動通過のON/OFF
	private Object mSkipSlideLockObject = new Object();

	
    /**
     * Floating overlay view that CreateFlickSwitch adds to the WindowManager; null until then.
     * After it is added it is shown and hidden with setVisibility rather than being added and
     * removed each time.
     */
    private View mFlickSwitch = null;
    /**
     * Layout parameters shared by every addView and updateViewLayout call. Their x, y and alpha
     * are changed in place and then pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams mFlickSwitchLayoutParam = null;
    /**
     * Overlay top-left position in screen pixels as tracked by this class. It is kept in step with
     * the layout params and saved to key_flickswitch_x and key_flickswitch_y when a drag ends.
     */
    private int mFlickSwitch_X = 0;
    private int mFlickSwitch_Y = 0;
    /**
     * True only when key_show_flickswitch is 1. The screen-on, shake and brightness paths check it
     * before touching the overlay.
     */
    private boolean mbShowFlickSwitch = false;							//フリックスイッチ表示してよいか
    /**
     * Decides when the overlay appears. FlickSwitchChangeDisplay shows it at once for any value
     * other than 1 and 2; 1 waits for screen-on, and 2 registers the shake sensor. Any non-zero
     * value also restarts the hide timer after a drag.
     */
    private int mTriggerOfShowing = 0;									//フリックスイッチ表示タイミング
    /**
     * Once LoadFlickSwitchInfoFromPref or SettingsChanged has run, this holds milliseconds: the
     * preference in seconds, clamped to 1..60 and multiplied by 1000, so 5 becomes 5000.
     * StartFlickSwitchHideTimer takes it as its delay.
     */
    private long mlTimeToDisappear = 5;									//フリックスイッチ消えるタイミング（秒）
    /**
     * Shake sensitivity clamped to 1..10. A higher value lowers the detection threshold; see
     * AccelerometerSensorListener.SetShakeLevel.
     */
    private int mFlickSwitchShakeLevel = 5;								//フリックスイッチ表示モーション度合
    /**
     * True from ACTION_DOWN until a flick fires or the touch ends. Move events are ignored while
     * it is false, so one gesture changes the scene at most once.
     */
    private boolean mbDownStart = false;								//フリックスイッチ長押しタイマー用フラグ
    /**
     * One-shot daemon timer started on ACTION_DOWN. If it fires before a flick or a release,
     * LongTouchProc switches the overlay into drag mode.
     */
    private Timer mLongTouchTimer = null;								//フリックスイッチ長押しタイマー
    /**
     * Set by LongTouchProc on the timer thread. While true, moves drag the overlay instead of
     * selecting a scene, and the release saves the new position.
     */
    private boolean mbFlickSwitchMovingMode = false;					//フリックスイッチ移動モードON/OFFフラグ
    /**
     * Current scene image shown on the overlay. HideFlickSwitch and the end of a drag put it back
     * after LongTouchProc has swapped in the enlarged copy.
     */
    private Drawable mFlickSwitchDrawable = null;						//フリックスイッチの画像
    /**
     * Percentage 0..100, turned into window alpha as (100 - value) / 100. The default 50 gives
     * 0.5, and 20 gives 0.8.
     */
    private int mFlickSwitchTransparency = 50; 							//フリックスイッチ透明度（パーセンテージ）/ 0-100
    
    //M_PI / 8			 ->		0.39269908169872415480783042290994
    //M_PI * 3 / 8		 ->		1.1780972450961724644234912687298
	//M_PI * 5 / 8		 ->		1.9634954084936207740391521145497
	//M_PI * 7 / 8		 ->		2.7488935718910690836548129603696
	//-M_PI / 8			 ->		-0.39269908169872415480783042290994
	//-M_PI * 3 / 8		 ->		-1.1780972450961724644234912687298
	//-M_PI * 5 / 8		 ->		-1.9634954084936207740391521145497
	//-M_PI * 7 / 8		 ->		-2.7488935718910690836548129603696
	private final double mMath_Plus_1_8_Pi = 0.39269908169872415480783042290994;
	private final double mMath_Plus_3_8_Pi = 1.1780972450961724644234912687298;
	private final double mMath_Plus_5_8_Pi = 1.9634954084936207740391521145497;
	private final double mMath_Plus_7_8_Pi = 2.7488935718910690836548129603696;	
	private final double mMath_Minus_1_8_Pi = -0.39269908169872415480783042290994;
	private final double mMath_Minus_3_8_Pi = -1.1780972450961724644234912687298;
	private final double mMath_Minus_5_8_Pi = -1.9634954084936207740391521145497;
	private final double mMath_Minus_7_8_Pi = -2.7488935718910690836548129603696;	

    /**
     * Scene number for each flick direction. Slot i serves direction code i+1 from
     * CheckFlickDirection (1 up, 2 right, 3 down, 4 left, 5 to 8 the diagonals), and -1 means no
     * scene is assigned.
     */
    private int[] mFlickSwitch_Scenes = new int[8];	//フリックスイッチ用シーンNoリスト
    
    /**
     * Short-lived thread whose only job is to create mFlickSwitchHideTimer. Both fields are
     * cleared together under mFlickSwitchHideTimerLockObject.
     */
    private Thread mFlickSwitchHideThread = null;	//フリックスイッチ表示時間管理用スレッド
    private Timer mFlickSwitchHideTimer = null;		//フリックスイッチ表示時間管理用タイマー
    
    /**
     * True while the overlay has been asked to be visible. It is read under
     * mFlickSwitchVisibleLockObject when deciding whether to restore the overlay after the
     * brightness helper activity replies.
     */
    private boolean mbFlickSwitchSetVisible = false;
    private Object mFlickSwitchVisibleLockObject = new Object();
    private Object mFlickSwitchHideTimerLockObject = new Object();
	
    //センサ関係
    private SensorManager mSensorManager = null;
    /**
     * Created in onCreate before PrepareFlickSwitch runs, because that path can register this
     * listener with the sensor manager.
     */
    private AccelerometerSensorListener mAccelerometerSensorListener = null;
    
    /**
     * Selects how mobile data is switched. 0 renames APNs in the telephony carriers table; 1
     * toggles data through TelephonyManager reflection. Adjust3GcontrolMethod and the
     * key_3GNetControlMethod setting change it.
     */
    private int m3GNetControlMethod = 0;
    /**
     * Reflection results cached on first lookup, so later calls skip the method search. Null means
     * the method has not been found yet or is not available.
     */
    private Method mGetMobileDataEnabledMethod = null;
    private Method mSetMobileDataEnabledMethod = null;
    private Method mGetITelephonyMethod = null;
    private Method mEnableDataConnectivity = null;
    private Method mDisableDataConnectivity = null;
    private Method mIsDataConnectivityPossible = null;
    
    /**
     * One Timer per scene for delayed app launches. onCreate fills the list with already-cancelled
     * timers so that ChangeSceneSettingProc can always cancel the old timer and replace it.
     */
    private List<Timer> mAppTimerList = null;
    
    /*
       WiFiテザリングサポート
        1 : 対応
     */
    private int mWifiTetheringSuppoted = -1;
    
	// 関連付きSceneの実行
	// 指定秒数後に関連付きSceneの起動をブロードキャストで要求する。
	private Runnable mSceneRelayRunnable = null;
	/**
	 * Guards mSceneRelayRunnable. Scene worker threads replace it in CreateSceneRelayScedule, and
	 * the receiver clears it on the main thread.
	 */
	private Object mSceneRelayLockObject = new Object();
	
	/*
	   画面の自動輝度調整値の範囲の種類
	   -1-未判定、0-(-1.0以上1.0以下)、1-(0.4以上1.6以下)
	 */
	private int mScreenAutoBrightnessType = -1;
	
	/**
	 * Set when onCreate decides the service may not run. onStartCommand then returns at once
	 * without touching any scene.
	 */
	private boolean mServiceStop = false;
	
	//
	// BroadcastReceiver（ブロードキャスト受信オブジェクト）
	//
	private BroadcastReceiver SceneSwitchEventReceiver = new BroadcastReceiver() {
		// Runs on the main thread for every action added to the filter in onCreate. A partial wake
		// lock is taken first and released after the branch, so the CPU stays awake while the
		// branch queues its work. Most of the heavy work is handed to other threads by the methods
		// it calls.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			//アクション名取得
			final String actionName = intent.getAction();
			
			//CPUスリープ解除
			final PowerManager.WakeLock wl = LocalWakeLockCPUPowerOn(getApplicationContext(), "SceneSwitch:EventReceiverWakeLock");
			
			// Flick-switch and notification-button selections are resent as this action. It passes
			// true for both the wallpaper/app and the relay arguments, so the chosen scene may
			// schedule its follow-up scene.
			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED".equals(actionName)) {
				//シーンアクティブ化通知
				final int selectedSceneNo = intent.getIntExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", -1);	//シーンNo取得
				// Trigger 3 is used when the sender gives none. ChangeSceneSettingProc launches
				// the scene's app only for a fixed set of triggers, and that set includes 3.
				final int trigger = intent.getIntExtra("PARAM_SCENESELECT_TRIGGER", 3);	//シーンの選択トリガ
				
				//シーンアクティブ化（壁紙設定＆アプリアクティブ化）
				SetSelectedScene(context, selectedSceneNo, trigger, true, true);
				
				//アクティブ化したシーン番号を保存
				mSelectedSceneNo = selectedSceneNo;
				// SetSelectedScene works on a separate thread, so these two lines can run before
				// the scene is actually applied.
				SaveCurrentSelectedScene(mSelectedSceneNo);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION".equals(actionName)) {
				//ダイレクトアクション実行通知
				final int direct_action_no = intent.getIntExtra("PARAM_DIRECTACTION_ACTION_NO", -1);	//ダイレクトアクション動作実行番号
				int scene_number = -1;
				// Only action buttons 0..4 are handled. Each is mapped to its configured scene and
				// resent as a selection with trigger 13, which is in the set that launches the
				// scene's app.
				if (direct_action_no >= 0 && direct_action_no < 5) {
					scene_number = GetSceneNoFromActionNo(context, direct_action_no);
					final Intent ssIntent = new Intent();
					ssIntent.setPackage(getPackageName());
					ssIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
					ssIntent.putExtra("PARAM_SCENESELECT_TRIGGER", 13);
					ssIntent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", scene_number);
					sendBroadcast(ssIntent);
				}
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_STARTRELAYEDSCENE".equals(actionName)) {
				//連鎖シーンアクティブ化通知
				final int trigger = intent.getIntExtra("PARAM_SCENESELECT_TRIGGER", 3);	//シーンの選択トリガ
				final int parentSceneNo = intent.getIntExtra("PARAM_SCENERELAY_PARENTSCENENO", -1);
				final int relayedSceneNo = intent.getIntExtra("PARAM_SCENERELAY_RELAYEDSCENENO", -1);
				
				// -1 means the relay target was absent from the intent. Nothing is switched, but
				// the pending-runnable reference is still cleared below.
				if (relayedSceneNo != -1) {
					StartRelayedSceneSwitch(context, parentSceneNo, relayedSceneNo, trigger);
				}
				
				// The runnable that sent this broadcast has already run, so dropping the reference
				// stops CreateSceneRelayScedule from trying to remove it later.
				synchronized(mSceneRelayLockObject) {
					mSceneRelayRunnable = null;
				}
				
			}  else if ("android.intent.action.SCREEN_ON".equals(actionName)) {
				//画面ON（スクリーンオン）
				
				//AppWidget
				final ComponentName thisWidget = new ComponentName(context, SceneSwitch.class);
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
				// The update broadcast goes out only when at least one SceneSwitch widget instance
				// exists. The UpdateTrigger extra marks it for the widget provider.
				if (appWidgetIds.length > 0) {
					final Intent widgetIntent = new Intent(context, SceneSwitch.class);
					widgetIntent.setPackage(getPackageName());
					widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					widgetIntent.putExtra("UpdateTrigger", true);
					context.sendBroadcast(widgetIntent);
				}
				
				//スライドロック自動通過
				SkipSlideLockScreenProc(context);
				
				//フリックスイッチ表示
				if (mbShowFlickSwitch && mTriggerOfShowing == 1) {
					// Screen-on display mode (trigger 1). Any earlier hide timer is cancelled
					// first, so the new timeout counts from this screen-on.
					ClearFlickSwitchHideTimer();
					ShowFlickSwitch(context);
					StartFlickSwitchHideTimer(context, mlTimeToDisappear);
				}
				
			} else if ("android.intent.action.SCREEN_OFF".equals(actionName)) {
				//画面OFF（スクリーンオフ）
				
				//スライドロック自動通過（一時停止）
				PauseSkipSlideLockProc();
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_ONOFF".equals(actionName)) {
				//スケジュールタイマーON/OFF切替
				final int schedule_no = intent.getIntExtra("PARAM_SCHEDULE_NO", -1);
				// An out-of-range schedule number, including the -1 default, is ignored by
				// SetScheduledTimerOnOff.
				final boolean onoff = intent.getBooleanExtra("PARAM_SCHEDULE_STATE", false);
				SetScheduledTimerOnOff(context, schedule_no, onoff);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED".equals(actionName)) {
				//設定項目変更通知を受信
				final String modified_setting = intent.getStringExtra("PARAM_SETTING_NAME");
				// extra_info is used only for the key_flickswitch_scenes_ setting, where it picks
				// which of the eight direction slots to reload.
				final int extra_info = intent.getIntExtra("PARAM_EXTRAINFO_INT", -1);
				SettingsChanged(context, modified_setting, extra_info);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DEVICE_SHAKED".equals(actionName)) {
				//デバイスを振る
				ClearFlickSwitchHideTimer();
				ShowFlickSwitch(context);
				StartFlickSwitchHideTimer(context, mlTimeToDisappear);
				
			} else if (Intent.ACTION_TIME_CHANGED.equals(actionName) || Intent.ACTION_TIMEZONE_CHANGED.equals(actionName)) {
				// Alarms were set as absolute wall-clock times. A clock or time-zone change
				// therefore re-arms every enabled schedule for its new next occurrence.
				ReInitialScheduleTimerSet(context);
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DUMMYACT_FORBRIGHTNESS_DONE".equals(actionName)) {
				// Reply from Activity_Dummy after ChangeBrightnessImmediately hid the overlay. The
				// overlay is made visible again only under the same condition that hid it:
				// always-on mode, or a pending visible request.
				if (mbShowFlickSwitch && mFlickSwitch != null) {
					synchronized (mFlickSwitchVisibleLockObject) {
						if (mTriggerOfShowing == 0 
								|| mbFlickSwitchSetVisible == true) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mFlickSwitch.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK".equals(actionName)) {
				// Order matters here. The pause flag is toggled and committed first, then the
				// widget image reads it, then other components are told the state changed.
				PauseTimerScheduleAppWidgetClicked(context);
				//Image更新
				UpdateAndRegisterPauseTimerAppWidget(mContext);
				
				//ブロードキャストで通知
				final Intent pauseStatusIntent = new Intent("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_STATE_CHANGED");
				pauseStatusIntent.setPackage(getPackageName());
				sendBroadcast(pauseStatusIntent);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TWOSCENES_SWAPPED".equals(actionName)) {
				//シーン二個交換
				final int FirstSceneNo = intent.getIntExtra("PARAM_SWAPPED_1STSCENE", -1);
				// SwappedTwoScenesProc range-checks both numbers, so the -1 defaults make it
				// return without any change.
				final int SecondSceneNo = intent.getIntExtra("PARAM_SWAPPED_2NDSCENE", -1);
				SwappedTwoScenesProc(context, FirstSceneNo, SecondSceneNo);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCENESWITCH_CONTROL".equals(actionName)) {
				//外部からのコントロール通知
				final int ControlCode = intent.getIntExtra("PARAM_SCENESWITCH_CONTROLCODE", 0);
				SharedPreferences SceneSwitchPref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
				switch (ControlCode) {
				// Codes 10 and 11 write the pause flag and then send EVENT_SETTING_CHANGED. This
				// same receiver handles that broadcast later by redrawing the pause widget. Other
				// codes are ignored.
				case 10:
					//全スケジュールタイマー停止
					SceneSwitchPref.edit().putInt("key_pause_timerschedule", 1).commit();
					final Intent nintent_1 = new Intent();
					nintent_1.setPackage(getPackageName());
					nintent_1.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
					nintent_1.putExtra("PARAM_SETTING_NAME", "key_pause_timerschedule");
					// Sent through the context rather than handled inline, so the widget refresh
					// happens in a later pass through this receiver.
					context.sendBroadcast(nintent_1);
					break;
				case 11:
					//全スケジュールタイマー開始
					SceneSwitchPref.edit().putInt("key_pause_timerschedule", 0).commit();
					final Intent nintent_2 = new Intent();
					nintent_2.setPackage(getPackageName());
					nintent_2.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
					nintent_2.putExtra("PARAM_SETTING_NAME", "key_pause_timerschedule");
					context.sendBroadcast(nintent_2);
					break;
				default:
					break;
				}
			}
			
			//CPUスリープ許可
			LocalReleaseCPUPowerOn(wl);
		}
	};
	
	//表示用Handler
    private final Handler ToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		// Shows text from ShowMessage on the main thread as a toast, using the length stored in
		// miToastLength.
		@Override
		public boolean handleMessage(Message arg) {
			// Messages that arrive while the screen is off are dropped, not queued, so they never
			// appear later.
			if (!SceneSwitchLib.IsScreenOn(mContext)) {
				return true;
			}
			
			// Cancelling first means only the latest message is visible.
			if (mToast != null) {
				mToast.cancel();
			}
			
			if (arg != null) {
				Bundle data = arg.getData();
				String temp = data.getString("errormsg");
				mToast = Toast.makeText(mContext, temp, miToastLength);
				mToast.show();
			}
			
			return true;
		}
    });

    /**
     * Touch handler for the overlay. A long press enters drag mode. Outside drag mode, a move of
     * more than 48 pixels on either axis selects the scene for that direction. Ending a drag saves
     * the position. State lives in fields because the long-press timer fires on its own thread.
     */
    private final View.OnTouchListener FlickSwitchMoving = new View.OnTouchListener() {

		SharedPreferences SceneSwitchPref;		//Preferences
        private int idownX;						//フリックスイッチ移動用タッチX座標
        private int idownY;						//フリックスイッチ移動用タッチY座標

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    			// Offset between the finger and the overlay's top-left corner, so moves keep
	    			// that offset. For example, an overlay at (280, 480) touched at raw (300, 500)
	    			// gives (20, 20).
	    			idownX = (int)(event.getRawX()) - mFlickSwitch_X;
	    			idownY = (int)(event.getRawY()) - mFlickSwitch_Y;
	    			mbFlickSwitchMovingMode = false;
	    			mbDownStart = true;
	    			
	    			// A non-positive platform timeout is replaced by one second, so the long-press
	    			// timer always has a positive delay.
	    			long dwLongPressDuration = ViewConfiguration.getLongPressTimeout();
	    			if (dwLongPressDuration <= 0){
	    				dwLongPressDuration = 1000;
	    			}
	    			
	    			//長押し判定タイマー開始
	    			mLongTouchTimer = new Timer(true);
	    			// Cancelled by a flick, release, cancel or outside touch before it fires. If
	    			// it fires first, LongTouchProc switches to drag mode.
	    			mLongTouchTimer.schedule(new TimerTask() {
	    				@Override
	    				public void run() {
	    					LongTouchProc();
	    				}
	    			}, dwLongPressDuration);
	    			
	    			return true;
	    			
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					if (mbDownStart) {
						
						// Candidate new top-left. Continuing the example, a move to raw (360, 500)
						// gives (340, 480). That is 60 pixels right of the stored 280, past both
						// the 10-pixel jitter limit and the 48-pixel flick limit, so a right flick
						// (code 2) fires.
						final int moveX = (int)(event.getRawX()) - idownX;
						final int moveY = (int)(event.getRawY()) - idownY;
						
						//しきい値を超えて移動した場合のみ処理
						if ((Math.abs(mFlickSwitch_X - moveX) > 10) || Math.abs((mFlickSwitch_Y - moveY)) > 10) {
							//移動モードの場合
							if (mbFlickSwitchMovingMode) {
								// The window update is posted to the main thread, and the tracked
								// position changes only there, so later comparisons use the last
								// applied position.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										//移動
										mFlickSwitchLayoutParam.x = moveX;
										mFlickSwitchLayoutParam.y = moveY;
										WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
										if (wm != null) {
											wm.updateViewLayout(mFlickSwitch, mFlickSwitchLayoutParam);
										}
										
										mFlickSwitch_X = moveX;
										mFlickSwitch_Y = moveY;
									}
								});
								
							//移動モードではない
							} else {
								//フリック
								//切り替え閾値以上
								if (Math.abs(mFlickSwitch_X - moveX) > 48 || Math.abs((mFlickSwitch_Y - moveY)) > 48) {
									// A flick ends the long-press wait, so drag mode cannot start
									// during the same gesture.
									if (mLongTouchTimer != null) {
										mLongTouchTimer.cancel();
										mLongTouchTimer.purge();
										mLongTouchTimer = null;
									}
					    			
									// Direction is measured from the overlay's tracked top-left to
									// the candidate top-left, so it equals the finger's movement
									// since the touch started.
									int FlickDirection = CheckFlickDirection(mFlickSwitch_X, mFlickSwitch_Y, moveX, moveY);
									
									ChangeSceneByFlickSwitch(mContext, FlickDirection);
									
					                // Clearing this stops further moves in the same gesture from
					                // firing another flick.
					                mbDownStart = false;
								}
							}
						}
					}
					
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
	    			// Release ends the gesture whether or not a flick happened.
	    			mbDownStart = false;
	    			
	                if (mLongTouchTimer != null) {
	                	mLongTouchTimer.cancel();
	                	mLongTouchTimer.purge();
	                	mLongTouchTimer = null;
	                }
	    			
	    			// After a drag, the normal image replaces the enlarged one and the position is
	    			// saved. In the modes that auto-hide, the hide timer restarts, because
	    			// LongTouchProc cleared it.
	    			if (mbFlickSwitchMovingMode) {
	    				mbFlickSwitchMovingMode = false;
	    				
						try {
	    		            if (mFlickSwitch != null) {
	    		            	mHandler.post(new Runnable() {
		    		                @SuppressWarnings("deprecation")
									@Override
									public void run() {
		    							SceneSwitchLib.SetImageViewBackground(mFlickSwitch, mFlickSwitchDrawable);
		    		                }
	    		            	});
	    		            }
							
						} catch (Exception e) {
							String error = e.getLocalizedMessage();

							ShowMessage(error, Toast.LENGTH_LONG);
							
						}
	    	       		
	    	       		//Preferences記録
	    	       		SceneSwitchPref = mContext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
	    	       		
	    	       		// Two separate commits, each writing synchronously.
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_x", mFlickSwitch_X).commit();
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_y", mFlickSwitch_Y).commit();
	    	       		
	    	       		if (mTriggerOfShowing != 0) {
	    	       			StartFlickSwitchHideTimer(mContext, mlTimeToDisappear);
	    	       		}
	    			}
	    			
					//明示的にClickを呼び出す
					if (mFlickSwitch != null) {
						// Called after every release, so accessibility services see a click even
						// though this listener consumed the touch.
						mFlickSwitch.performClick();
					}
					
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    			// Cancel ends the gesture like a release, but it neither leaves drag mode nor
	    			// saves a position.
	    			mbDownStart = false;
	                if (mLongTouchTimer != null) {
	                	mLongTouchTimer.cancel();
	                	mLongTouchTimer.purge();
	                	mLongTouchTimer = null;
	                }
	    			return true;
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	    			// A touch outside the overlay window is treated like a release for drag mode,
	    			// but no click is performed.
	    			mbDownStart = false;
	    			
	                if (mLongTouchTimer != null) {
	                	mLongTouchTimer.cancel();
	                	mLongTouchTimer.purge();
	                	mLongTouchTimer = null;
	                }
	    			
	    			if (mbFlickSwitchMovingMode) {
	    				mbFlickSwitchMovingMode = false;
	    				
						try {
	    		            if (mFlickSwitch != null) {
	    		            	mHandler.post(new Runnable() {
		    		                @SuppressWarnings("deprecation")
									@Override
									public void run() {
		    							SceneSwitchLib.SetImageViewBackground(mFlickSwitch, mFlickSwitchDrawable);
		    		                }
	    		            	});
	    		            }
							
						} catch (Exception e) {
							String error = e.getLocalizedMessage();

							ShowMessage(error, Toast.LENGTH_LONG);
							
						}
	    	       		
	    	       		//Preferences記録
	    	       		SceneSwitchPref = mContext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
	    	       		
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_x", mFlickSwitch_X).commit();
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_y", mFlickSwitch_Y).commit();
	    	       		
	    	       		if (mTriggerOfShowing != 0) {
	    	       			StartFlickSwitchHideTimer(mContext, mlTimeToDisappear);
	    	       		}
	    			}
	    			
					return true;
				}
				
			} catch (Exception e) {
				
				String error = e.getLocalizedMessage();

				ShowMessage(error, Toast.LENGTH_LONG);
				
			}
			
			// Reached only for action types not listed above, or after an exception, which leaves
			// the event to the platform.
			return false;
		}

    };

  /**
   * The setup order matters. The notification is posted early; the database and bitmap cache exist
   * before any scene is drawn; the receiver is registered before the schedules and overlay; and
   * the overlay is created before PrepareFlickSwitch moves it. A failed permission or edition
   * check sets mServiceStop and calls stopSelf, but the rest of this method still runs.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    mContext = this;
    mServiceStop = false;
    mHandler = new Handler(Looper.getMainLooper());
    mRelaySceneHandler = new Handler(Looper.getMainLooper());
    //通知チャンネルを生成する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      SceneSwitchLib.CreateAllNotificationChannels(mContext);
    }

    //ノーティフィケーション領域に表示
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
    // Posting the foreground notification first, with the last saved scene (-1 if none), puts the
    // service in the foreground before the slower setup below.
    int iCurrentSceneNo = pref.getInt("key_selected_scene", -1);
    MakeNotificationBar(mContext, iCurrentSceneNo);

    //このサービスが動作するために必要な状況か判定
    if (!PermissionsLib.CheckAllNecessaryPermissions(mContext)) {
      ShowMessage(getString(R.string.msg_CannotStartService_DoesnotHave_Permissions), Toast.LENGTH_LONG);
      mServiceStop = true;
      stopSelf();
    }
    //Pro版ならシーン数を30にセット
    if (VersionsLib.isProVersion(this)) {
      // The two editions cannot run together; whichever one finds the other package installed
      // stops itself.
      mScene_Max = 30;
      mSchedule_Max = 30;

      //無料版パッケージとの共存はできないので終了
      if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitch")) {
        ShowMessage(getString(R.string.msg_Versions_CannotStartService), Toast.LENGTH_LONG);
        mServiceStop = true;
        stopSelf();
      }
    } else {
      mScene_Max = 10;
      mSchedule_Max = 10;

      //Pro版パッケージとの共存はできないので終了
      if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitchPro")) {
        ShowMessage(getString(R.string.msg_Versions_CannotStartService), Toast.LENGTH_LONG);
        mServiceStop = true;
        stopSelf();
      }
    }

    //シーンDBファイル存在チェック、無ければ作成+初期データ投入
    int iRet = SceneSwitchDBLib.CreateSceneDatabaseIfNotExist(mContext);
    // A database creation error is reported only with a toast, and setup continues.
    if (iRet != 0) {
      ShowMessage(getString(R.string.msg_Database_InsertError), Toast.LENGTH_SHORT);
    }
    SceneBitmapLib.InitializeBitmapCache(mContext);
    //各種イベントを受け付けるReceiverをコンテクストに登録
    IntentFilter intentFilter = new IntentFilter();
    //Scene選択Act→サービスイベント（これは受け逃してはいけないイベントなのでReceiverに送る）
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
    //スケジュールタイマイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_ONOFF");
    //画面スリープ・起動スリープ復帰スリープイベントはAndroidAPIの関係上ServiceのReceiverでしか受け付けられない
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    //設定画面からのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
    //シェイクイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DEVICE_SHAKED");
    //明るさ変更用補助Actからの返答イベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DUMMYACT_FORBRIGHTNESS_DONE");
    //停止タイマーウィジェットからのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK");
    //Sceneリレーイベント通知
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_STARTRELAYEDSCENE");
    //2つのシーンを入れ替えたのでSceneSwitchWidgetをアップデート
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TWOSCENES_SWAPPED");
    //シーンスイッチ制御イベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCENESWITCH_CONTROL");
    //通知のDirectアクションからのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION");
    // Not exported, so broadcasts from other apps are not delivered here, apart from protected
    // system actions such as screen on/off and time changes.
    ContextCompat.registerReceiver(this, SceneSwitchEventReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    //スケジュールタイマセット
    InitialScheduleTimerSet(getApplicationContext());
    // Must exist before PrepareFlickSwitch, which may register it for shake mode.
    mAccelerometerSensorListener = new AccelerometerSensorListener();
    //フリックスイッチの準備
    CreateFlickSwitch(this);
    // Relies on CreateFlickSwitch having built mFlickSwitchLayoutParam, since
    // MoveInitialFlickSwitchPosition writes its x and y.
    PrepareFlickSwitch(this);
    // With no saved scene, the overlay keeps the app icon that CreateFlickSwitch set.
    if (iCurrentSceneNo != -1) {
      ChangeFlickSwitchView(this, iCurrentSceneNo);
    }
    //シーンごとのタイマを停止状態で用意
    mAppTimerList = new ArrayList<Timer>();
    // Each timer is cancelled straight away, so the list holds one inert placeholder per scene.
    // ChangeSceneSettingProc cancels it again harmlessly before swapping in a live timer.
    for (int i = 0; i < mScene_Max; i++) {
      Timer timer = new Timer(true);
      timer.cancel();
      timer.purge();
      mAppTimerList.add(timer);
    }
    //Wifiテザリング対応状況(-1:初期化失敗, 0:非対応, 1:対応)
    if (TetheringLib.Initialize_WifiTether(mContext) != 0) {
      // -1 also blocks tethering changes, since ChangeSettings_WifiTethering acts only on 1.
      mWifiTetheringSuppoted = -1;
    } else if (TetheringLib.isTetheringSupported(mContext)) {
      mWifiTetheringSuppoted = 1;
    } else {
      mWifiTetheringSuppoted = 0;
    }
    // Draws the pause-timer widget from the stored pause flag, so it is correct before any click.
    UpdateAndRegisterPauseTimerAppWidget(mContext);
    return;
  }
  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    return;
  }
  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }
  /**
   * Cancels each enabled schedule alarm, stops shake detection, removes the overlay window and
   * unregisters the receiver. The schedule cancellations run on separate threads, so they may
   * finish after this method returns.
   */
  @Override
  public void onDestroy() {
    //スケジュールタイマ解除
    TerminateScheduleTimerSet(getApplicationContext());
    //加速度センサー解除
    UnregisterShakeSensors();
    //フリックスイッチのオーバーレイ解除
    if (mFlickSwitch != null) {
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
        try {
          // removeView throws if the view was never attached; the exception is only logged.
          windowManager.removeView(mFlickSwitch);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    //Receiverをコンテクストから解除
    unregisterReceiver(SceneSwitchEventReceiver);
    super.onDestroy();
  }
  // Service起動処理
  @Override
  public int onStartCommand(Intent intent, final int flags, int startId) {
    // The ServiceTrigger extra chooses what to do. With a null intent, as on a sticky restart,
    // trigger 1 replays the saved scene. Case 4 falls through into the widget refresh of cases 3
    // and 5, and case 10 falls through into the full start-up work of case 1.
    if (mServiceStop) { //サービス停止条件の場合は即終了
      // Returns sticky even when stopping, so the platform may recreate the service, and onCreate
      // then repeats its checks.
      return Service.START_STICKY_COMPATIBILITY;
    }
    PowerManager.WakeLock cpuPowerLock = LocalWakeLockCPUPowerOn(getApplicationContext(), "SceneSwitch:ServiceWakeLock");

    mContext = this;
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iNowSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    // Trigger 1 is also used when the intent lacks the extra.
    int iTrigger = 1; //デフォルトはアプリ起動時の処理

    AppWidgetManager wm = AppWidgetManager.getInstance(mContext);
    ComponentName comp_name = new ComponentName(mContext, SceneSwitch.class);
    RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.layout_main);
    switch (intent != null ? intent.getIntExtra("ServiceTrigger", iTrigger) : iTrigger) {
      case 4 :
        //ブートアップ処理
        BootUpProcess(mContext);
        //ウィジェット更新処理へ続く
      case 3 :
      case 5 :
        // A widget refresh with no saved scene still registers the click handler, leaving the
        // widget's default text and image.
        if (iNowSelectedSceneNo != -1) {
          UpdateWidgetDisplay(mContext, views, iNowSelectedSceneNo);
        }
        //クリックイベントの登録
        RegisterAppWidgetClickPendingIntent(mContext, views);
        wm.updateAppWidget(comp_name, views);
        break;
      // Trigger 2 is what the widget and notification PendingIntents in this class send, together
      // with the WIDGET_CLICK action. It can never be the default value, so intent is non-null in
      // this case.
      case 2 :
        //最終選択ウィジェットインスタンスを保存読み込み
        mSelectedSceneNo = iNowSelectedSceneNo;
        //シーン選択の永続保存
        SaveCurrentSelectedScene(iNowSelectedSceneNo);

        //シーン未選択なら初期画面を起動
        if (iNowSelectedSceneNo == -1) {
          Intent intent1 = new Intent(mContext, Activity_SceneSwitchInitial.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent1);
        }

        //ClickによるService起動なのかどうかの判定
        if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK".equals(intent.getAction())) {
          AppWidgetClicked();
        }
        break;
      // Reset path. It removes the notification, re-decides the mobile-data method and rebuilds
      // the scene database, then continues into case 1 to migrate preferences and replay the saved
      // scene.
      case 10 :
        //通知を消してシーンDBを作り直し、アプリ起動時と同じ処理を行う
        ClearNotificationBar();
        Adjust3GcontrolMethod(mContext);
        SceneSwitchDBLib.ClearSceneDatabase(mContext);
        SceneSwitchDBLib.CreateSceneDatabaseIfNotExist(mContext);
      case 1 :
        // The stored version code changes only here. When the previous code is below 231,
        // UpdatePreferenceMode rewrites the preferences first.
        int iVersionCode = (int)SceneSwitchLib.GetPackageVersionCode(mContext);
        try {
          int iPrevVersionCode = pref.getInt("key_product_versioncode", -1);
          //バージョンが変わった時のみ更新
          if (iPrevVersionCode != iVersionCode) {
            if (iPrevVersionCode < 231) {
              //バージョン231より前のpref→バージョン231以降の方式のpref
              UpdatePreferenceMode();
            }
            //バージョンコードをプリファレンスに保存
            pref.edit()
                .putInt("key_product_versioncode", iVersionCode)
                .commit();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        //最終選択ウィジェットインスタンスを保存読み込み
        mSelectedSceneNo = iNowSelectedSceneNo;
        //シーン選択の永続保存
        SaveCurrentSelectedScene(iNowSelectedSceneNo);

        //シーン未選択なら初期画面を起動
        if (iNowSelectedSceneNo == -1) {
          Intent intent1 = new Intent(mContext, Activity_SceneSwitchInitial.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent1);
        }

        // Reloads the overlay settings on each full start, so preference changes made while the
        // service was stopped take effect.
        PrepareFlickSwitch(mContext);
        //シーンスイッチrun
        SetSelectedScene(mContext, iNowSelectedSceneNo, 0, true, true);
        wm.updateAppWidget(comp_name, views);

        //各種内部状態の復元
        SetInitialSkipSlideLockState(mContext);
        // Also run here, so the mobile-data method is re-checked on every full start.
        Adjust3GcontrolMethod(mContext);
        UpdateAndRegisterPauseTimerAppWidget(mContext);
        break;
      case 7 :
        UpdateAndRegisterPauseTimerAppWidget(mContext);
        break;
      default :
        break;
    }

    LocalReleaseCPUPowerOn(cpuPowerLock);
    return Service.START_STICKY_COMPATIBILITY;
  }
  /**
   * Writes the selected scene and every scene name back under the same keys. Any name that was
   * never stored is now saved as the localized no-settings default.
   */
  private void UpdatePreferenceMode() {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

    //選択中シーン番号を取得
    int iOldSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    //選択中シーン番号更新
    pref.edit().putInt("key_selected_scene", iOldSelectedSceneNo).commit();

    //シーン名を取得して新PrefのKeyに代入する
    String sNoSettingSceneName = getResources().getString(R.string.txt_Define_SceneName_NoSettings);
    for (int i = 0; i < mScene_Max; i++) {
      String sSceneKey = "key_scenename_" + Integer.toString(i);
      String sSceneName = pref.getString(sSceneKey, sNoSettingSceneName);
      pref.edit().putString(sSceneKey, sSceneName).commit();
    }
  }
  /**
   * Restores the flag saved by SaveSkipSlideLockState, so screen-on handling resumes skipping
   * after a restart or boot.
   */
  private void SetInitialSkipSlideLockState(Context fcontext) {
    //前回のslidelock状態を取得して、画面オン時のキーガードON操作に利用
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    boolean bLastSkipSlideLock = pref.getBoolean("key_last_skipslidelock", false);
    synchronized (mSkipSlideLockObject) {
      mSkipSlideLockOn = bLastSkipSlideLock;
    }
  }
  /**
   * Copies the flag under its lock before writing, so the commit itself runs outside the lock.
   */
  private void SaveSkipSlideLockState(Context fcontext) {
    //現在のslidelock状態を保存
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    boolean bSkipSlideLockOn;
    synchronized (mSkipSlideLockObject) {
      bSkipSlideLockOn = mSkipSlideLockOn;
    }
    pref.edit().putBoolean("key_last_skipslidelock", bSkipSlideLockOn).commit();
  }
  /**
   * Requests an exact alarm first, using the idle-allowing variant from API 23. Exact alarms fire
   * once, so the repeat interval is used only by the inexact fallback, which runs when the exact
   * call throws, for example when exact alarms are not permitted.
   */
  private void SetAlarmProc(Context fcontext, int iAlarmType, long lTriggerAtMillis, PendingIntent pendingintent, boolean isSetRepeating, long lRepeatIntervalMillis) {
    AlarmManager alarmManager = (AlarmManager)fcontext.getSystemService(ALARM_SERVICE);
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //Dozeモード中でも動作するAlarm
        if (alarmManager != null) alarmManager.setExactAndAllowWhileIdle(iAlarmType, lTriggerAtMillis, pendingintent);
      } else {
        if (alarmManager != null) alarmManager.setExact(iAlarmType, lTriggerAtMillis, pendingintent);
      }
      // Success returns here, so the fallback below never runs after an exact alarm has been set.
      return;
    } catch (IllegalArgumentException ie) {
      ie.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    //正確なAlarmが設定できなかった場合の代替
    if (isSetRepeating) {
      if (alarmManager != null) alarmManager.setRepeating(iAlarmType, lTriggerAtMillis, lRepeatIntervalMillis, pendingintent);
    } else {
      if (alarmManager != null) alarmManager.set(iAlarmType, lTriggerAtMillis, pendingintent);
    }
  }
  /**
   * Case 4 in onStartCommand only refreshes widgets after this runs. When no widget exists, the
   * saved scene is re-applied here with trigger 1, which does not launch the scene's app.
   */
  private void BootUpProcess(Context fcontext) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iPrefSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    if (iPrefSelectedSceneNo != -1) {
      //シーンとウィジェットの整合性確認
      ComponentName comp_name = new ComponentName(fcontext, SceneSwitch.class);
      int[] iWidgetIds = AppWidgetManager.getInstance(fcontext).getAppWidgetIds(comp_name);
      if (iWidgetIds.length <= 0) { //ウィジェットが存在しない場合はここでシーンを再設定
        SetSelectedScene(fcontext, iPrefSelectedSceneNo, 1, true, true);
      }
    }

    //前回のslidelock状態を取得して、画面オン時のキーガード操作に利用
    SetInitialSkipSlideLockState(fcontext);
  }
  /**
   * Arms an alarm for each schedule whose on/off preference is true; each one is armed on its own
   * thread.
   */
  private void InitialScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOff(fcontext, i, true);
      }
    }
  }
  /**
   * Runs synchronously. Each enabled schedule's alarm is cancelled and set again, so its next time
   * is recomputed from the current clock.
   */
  private void ReInitialScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOffProc(fcontext, i, false); //スケジュールタイマ解除
        SetScheduledTimerOnOffProc(fcontext, i, true); //スケジュールタイマセット
      }
    }
  }
  /**
   * Cancels the alarm of each schedule that is enabled in preferences; disabled schedules have no
   * alarm to cancel.
   */
  private void TerminateScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOff(fcontext, i, false);
      }
    }
  }
  //ノーティフィケーションステータスバーにアプリ常駐状態をユーザに伝える表示を追加
  //受け取ったシーンインデックスをユーザに伝える表示を追加
  public void MakeNotificationBar(Context context, int fiSceneNo) {
    // Rebuilds the foreground notification for a scene: name, large bitmap, small icon and five
    // direction-action buttons. Icon code -2 uses the per-scene built-in icon, -4 an icon-pack
    // entry, and other codes map through SceneSwitchLib. When no small icon is stored (-3), a near
    // match is derived from the large icon code. Any exception is logged and the old notification
    // stays.
    Resources res = context.getResources();
    try {
      //既存の通知をキャンセル
      NotificationManager notificationManager = (NotificationManager) getSystemService(
        Context.NOTIFICATION_SERVICE);
      if (notificationManager == null) {
        return;
      } else {
        // Notification id 1 is cancelled here and then reused for startForeground below.
        notificationManager.cancel(1);
      }

      SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

      String sTitle = res.getString(R.string.msg_Notification_Ticker);
      String sSceneName = SceneSwitchLib.GetSceneName(context, fiSceneNo);
      String sMessage = sTitle + sSceneName;
      int iSceneIconCode;
      int iSceneSmallIconCode;
      int iIconId;
      int iSmallIconId;
      //-3:アイコン無し, -2:デフォルト画像, -4:アイコンパック
      iSceneIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(fiSceneNo), -3);
      if (iSceneIconCode == -2) {
        iIconId = getSceneSwitchIconIdFromSceneNo(fiSceneNo);
      } else if (iSceneIconCode == -4) {
        int iPackNo = pref.getInt("key_iconpack_vol_" + Integer.toString(fiSceneNo), 0);
        int iIconNo = pref.getInt("key_iconpack_iconno_" + Integer.toString(fiSceneNo), 0);
        iIconId = SceneBitmapLib.getResourceIdFromIconPack(context, iPackNo, iIconNo);
        SceneBitmapLib.getContextOfIconPack(context, iPackNo);
      } else {
        iIconId = SceneSwitchLib.getIconIdFromIconCode(context, iSceneIconCode);
      }
      iSceneSmallIconCode = pref.getInt("key_scenesmalliconcode_" + Integer.toString(fiSceneNo), -3);
      if (iSceneSmallIconCode != -3) {
        iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iSceneSmallIconCode);
      } else {
        int iNearSmallIconCode = SceneSwitchLib.getNearSmallIconCode(context, iSceneIconCode, fiSceneNo);
        iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iNearSmallIconCode);
      }
      Context contextAppBase = mContext;
      Intent intent = new Intent(context, SceneSwitchService.class);
      intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK");
      // Tapping the notification starts the service with trigger 2 and the WIDGET_CLICK action,
      // which opens the scene picker. Request code 2 matches the widget's PendingIntent.
      intent.putExtra("ServiceTrigger", 2);
      PendingIntent pendingintent =
              PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_MUTABLE);
      //常駐状態でのNotificationとしてSet
      Notification notification =
              MakeSceneSwitchCustomNotification(
                      contextAppBase,
                      "NOTIFCHID_FORESERVICE",
                      res.getString(R.string.app_name),
                      sSceneName,
                      iIconId,
                      iSmallIconId,
                      pendingintent,
                      sMessage,
                      fiSceneNo,
                      iSceneIconCode, false
              );
      // startForeground replaces the previous notification each time the scene changes.
      SetSerivceForeground(true, 1, notification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Builds an ongoing notification on channel NOTIFCHID_FORESERVICE with a media-style decorated
   * view. The scene name is the text and the scene bitmap is the large icon, and the five
   * direction-action buttons are appended.
   */
  private Notification MakeSceneSwitchCustomNotification(Context contextApp, String channelid_forgroundservice, CharSequence szNotificationTitle, String szSceneName, int iConId, int iSmallIconId, PendingIntent pendingIntent, String szNotifyTicker, int iSceneNo, int iSceneIconCode, boolean isInitStart) {
    NotificationCompat.Builder notification;
    notification = new NotificationCompat.Builder(contextApp, "NOTIFCHID_FORESERVICE");
    notification.setSmallIcon(iSmallIconId);
    notification.setContentIntent(pendingIntent);
    notification.setWhen(System.currentTimeMillis());
    notification.setOngoing(true);
    Bitmap bitmap = GetSceneBitmap(contextApp, iSceneNo, iSceneIconCode);

    notification.setStyle(new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle());
    notification.setContentTitle(szNotificationTitle); //自サービスが常駐してます的な表示タイトル
    notification.setContentText(szSceneName);
    notification.setLargeIcon(bitmap);
    List<NotificationCompat.Action> ListDirectActions = MakeNotificationDirectActions(contextApp);
    //Directアクション表示
    for (NotificationCompat.Action action : ListDirectActions) {
      notification.addAction(action);
    }

    return notification.build();
  }
  /**
   * Builds five buttons, one for each action slot 0..4. Each is labelled and iconed for the scene
   * that slot is set to and wired to its own PendingIntent.
   */
  private List<NotificationCompat.Action> MakeNotificationDirectActions(Context context) {
    List<NotificationCompat.Action> listNotificationActions = new ArrayList<NotificationCompat.Action>();
    //Directアクション表示
    for (int iActionNo = 0; iActionNo < 5; iActionNo++) {
      int iSceneNo = GetSceneNoFromActionNo(context, iActionNo);
      String sSceneName = SceneSwitchLib.GetSceneName(context, iSceneNo);
      int iIconId = GetSceneIconIdInActionButton(context, iSceneNo);
      PendingIntent pendingIntent = MakeDirectActionPendingIntent(context, iActionNo);
      listNotificationActions.add(new NotificationCompat.Action(iIconId, sSceneName, pendingIntent));
    }
    return listNotificationActions;
  }
  /**
   * Request codes 200..204 keep the five PendingIntents distinct, and FLAG_UPDATE_CURRENT
   * refreshes each slot's number extra instead of reusing a stale one. The receiver resolves the
   * slot to a scene at click time.
   */
  PendingIntent MakeDirectActionPendingIntent(Context context, int iActionNo) {
    //リクエストコードはアクション番号ごとに分ける
    Intent intentActionButton = new Intent();
    intentActionButton.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION");
    intentActionButton.putExtra("PARAM_DIRECTACTION_ACTION_NO", iActionNo);
    int iRequestSeed = 200;
    PendingIntent pendingIntentActionButton = PendingIntent.getBroadcast(context, iRequestSeed + iActionNo, intentActionButton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return pendingIntentActionButton;
  }
  /**
   * Out-of-range slots are clamped to 0..4. A slot with no stored scene defaults to the scene of
   * the same number, so slot 3 maps to scene 3.
   */
  private int GetSceneNoFromActionNo(Context fcontext, int iActionNo) {
    if (iActionNo < 0) iActionNo = 0;
    else if (iActionNo >= 5) iActionNo = 4;

    //シーン番号を取得
    SharedPreferences prefs = fcontext.getSharedPreferences("SceneSwitch_Pref",MODE_PRIVATE);
    int iSceneNo = prefs.getInt("key_directaction_notify_sceneno_" + Integer.toString(iActionNo), iActionNo);
    return iSceneNo;
  }
  /**
   * Picks the 24dp button icon. It uses the scene's stored small-icon code, or a near match from
   * the large icon code when none is stored (-3), and converts it through Get24dpImageIconId.
   */
  private int GetSceneIconIdInActionButton(Context fcontext, int iSceneNo) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iSceneIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(iSceneNo), -3);
    int iSceneSmallIconCode = pref.getInt("key_scenesmalliconcode_" + Integer.toString(iSceneNo), -3);
    int iSmallIconId;
    if (iSceneSmallIconCode != -3) {
      iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iSceneSmallIconCode);
    } else {
      iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(SceneSwitchLib.getNearSmallIconCode(fcontext, iSceneIconCode, iSceneNo));
    }
    int iIconId = Get24dpImageIconId(fcontext, iSmallIconId);
    return iIconId;
  }

    /**
     * Maps a small notification icon resource to its 24dp counterpart by position: the index found
     * in the first table selects the same index in the second. Both tables must therefore keep the
     * same length and order. An id that is not found returns the generic app 24dp icon.
     */
    private int Get24dpImageIconId(Context context, int tiImageID) {
        int[] tiLargeicon =
                {
                        R.drawable.ic_notif_small_001, R.drawable.ic_notif_small_002, R.drawable.ic_notif_small_003, R.drawable.ic_notif_small_004, R.drawable.ic_notif_small_005, R.drawable.ic_notif_small_006, R.drawable.ic_notif_small_007, R.drawable.ic_notif_small_008, R.drawable.ic_notif_small_009, R.drawable.ic_notif_small_010,
                        R.drawable.ic_notif_small_011, R.drawable.ic_notif_small_012, R.drawable.ic_notif_small_013, R.drawable.ic_notif_small_014, R.drawable.ic_notif_small_015, R.drawable.ic_notif_small_016, R.drawable.ic_notif_small_017, R.drawable.ic_notif_small_018, R.drawable.ic_notif_small_019, R.drawable.ic_notif_small_020,
                        R.drawable.ic_notif_small_021, R.drawable.ic_notif_small_022, R.drawable.ic_notif_small_023, R.drawable.ic_notif_small_024, R.drawable.ic_notif_small_025, R.drawable.ic_notif_small_026, R.drawable.ic_notif_small_027, R.drawable.ic_notif_small_028, R.drawable.ic_notif_small_029, R.drawable.ic_notif_small_030,
                        R.drawable.ic_notif_small_031, R.drawable.ic_notif_small_032, R.drawable.ic_notif_small_033, R.drawable.ic_notif_small_034, R.drawable.ic_notif_small_035, R.drawable.ic_notif_small_036, R.drawable.ic_notif_small_037, R.drawable.ic_notif_small_038, R.drawable.ic_notif_small_039, R.drawable.ic_notif_small_040,
                        R.drawable.ic_notif_small_041, R.drawable.ic_notif_small_042, R.drawable.ic_notif_small_043, R.drawable.ic_notif_small_044, R.drawable.ic_notif_small_045, R.drawable.ic_notif_small_046, R.drawable.ic_notif_small_047, R.drawable.ic_notif_small_048, R.drawable.ic_notif_small_049, R.drawable.ic_notif_small_050,
                        R.drawable.ic_notif_small_051, R.drawable.ic_notif_small_052, R.drawable.ic_notif_small_053, R.drawable.ic_notif_small_054, R.drawable.ic_notif_small_055, R.drawable.ic_notif_small_056, R.drawable.ic_notif_small_057, R.drawable.ic_notif_small_058, R.drawable.ic_notif_small_059, R.drawable.ic_notif_small_060,
                        R.drawable.ic_notif_small_061, R.drawable.ic_notif_small_062, R.drawable.ic_notif_small_063, R.drawable.ic_notif_small_064, R.drawable.ic_notif_small_065, R.drawable.ic_notif_small_066, R.drawable.ic_notif_small_067, R.drawable.ic_notif_small_068, R.drawable.ic_notif_small_069, R.drawable.ic_notif_small_070,
                        R.drawable.ic_notif_small_071, R.drawable.ic_notif_small_072, R.drawable.ic_notif_small_073, R.drawable.ic_notif_small_074, R.drawable.ic_notif_small_075, R.drawable.ic_notif_small_076, R.drawable.ic_notif_small_077, R.drawable.ic_notif_small_078, R.drawable.ic_notif_small_079, R.drawable.ic_notif_small_080,
                        R.drawable.ic_notif_small_081, R.drawable.ic_notif_small_082, R.drawable.ic_notif_small_083, R.drawable.ic_notif_small_084, R.drawable.ic_notif_small_085, R.drawable.ic_notif_small_086, R.drawable.ic_notif_small_087, R.drawable.ic_notif_small_088, R.drawable.ic_notif_small_089, R.drawable.ic_notif_small_090,
                        R.drawable.ic_notif_small_091, R.drawable.ic_notif_small_092, R.drawable.ic_notif_small_093, R.drawable.ic_notif_small_094, R.drawable.ic_notif_small_095, R.drawable.ic_notif_small_096, R.drawable.ic_notif_small_097, R.drawable.ic_notif_small_098, R.drawable.ic_notif_small_099, R.drawable.ic_notif_small_100,
                        R.drawable.ic_notif_small_101, R.drawable.ic_notif_small_102, R.drawable.ic_notif_small_103, R.drawable.ic_notif_small_104, R.drawable.ic_notif_small_105, R.drawable.ic_notif_small_106, R.drawable.ic_notif_small_107, R.drawable.ic_notif_small_108, R.drawable.ic_notif_small_109, R.drawable.ic_notif_small_110,
                        R.drawable.ic_notif_small_111, R.drawable.ic_notif_small_112, R.drawable.ic_notif_small_113, R.drawable.ic_notif_small_114, R.drawable.ic_notif_small_115,
                };
        int[] ti24dpLargeicon =
                {
                        R.drawable.ic_notif_small_001_24, R.drawable.ic_notif_small_002_24, R.drawable.ic_notif_small_003_24, R.drawable.ic_notif_small_004_24, R.drawable.ic_notif_small_005_24, R.drawable.ic_notif_small_006_24, R.drawable.ic_notif_small_007_24, R.drawable.ic_notif_small_008_24, R.drawable.ic_notif_small_009_24, R.drawable.ic_notif_small_010_24,
                        R.drawable.ic_notif_small_011_24, R.drawable.ic_notif_small_012_24, R.drawable.ic_notif_small_013_24, R.drawable.ic_notif_small_014_24, R.drawable.ic_notif_small_015_24, R.drawable.ic_notif_small_016_24, R.drawable.ic_notif_small_017_24, R.drawable.ic_notif_small_018_24, R.drawable.ic_notif_small_019_24, R.drawable.ic_notif_small_020_24,
                        R.drawable.ic_notif_small_021_24, R.drawable.ic_notif_small_022_24, R.drawable.ic_notif_small_023_24, R.drawable.ic_notif_small_024_24, R.drawable.ic_notif_small_025_24, R.drawable.ic_notif_small_026_24, R.drawable.ic_notif_small_027_24, R.drawable.ic_notif_small_028_24, R.drawable.ic_notif_small_029_24, R.drawable.ic_notif_small_030_24,
                        R.drawable.ic_notif_small_031_24, R.drawable.ic_notif_small_032_24, R.drawable.ic_notif_small_033_24, R.drawable.ic_notif_small_034_24, R.drawable.ic_notif_small_035_24, R.drawable.ic_notif_small_036_24, R.drawable.ic_notif_small_037_24, R.drawable.ic_notif_small_038_24, R.drawable.ic_notif_small_039_24, R.drawable.ic_notif_small_040_24,
                        R.drawable.ic_notif_small_041_24, R.drawable.ic_notif_small_042_24, R.drawable.ic_notif_small_043_24, R.drawable.ic_notif_small_044_24, R.drawable.ic_notif_small_045_24, R.drawable.ic_notif_small_046_24, R.drawable.ic_notif_small_047_24, R.drawable.ic_notif_small_048_24, R.drawable.ic_notif_small_049_24, R.drawable.ic_notif_small_050_24,
                        R.drawable.ic_notif_small_051_24, R.drawable.ic_notif_small_052_24, R.drawable.ic_notif_small_053_24, R.drawable.ic_notif_small_054_24, R.drawable.ic_notif_small_055_24, R.drawable.ic_notif_small_056_24, R.drawable.ic_notif_small_057_24, R.drawable.ic_notif_small_058_24, R.drawable.ic_notif_small_059_24, R.drawable.ic_notif_small_060_24,
                        R.drawable.ic_notif_small_061_24, R.drawable.ic_notif_small_062_24, R.drawable.ic_notif_small_063_24, R.drawable.ic_notif_small_064_24, R.drawable.ic_notif_small_065_24, R.drawable.ic_notif_small_066_24, R.drawable.ic_notif_small_067_24, R.drawable.ic_notif_small_068_24, R.drawable.ic_notif_small_069_24, R.drawable.ic_notif_small_070_24,
                        R.drawable.ic_notif_small_071_24, R.drawable.ic_notif_small_072_24, R.drawable.ic_notif_small_073_24, R.drawable.ic_notif_small_074_24, R.drawable.ic_notif_small_075_24, R.drawable.ic_notif_small_076_24, R.drawable.ic_notif_small_077_24, R.drawable.ic_notif_small_078_24, R.drawable.ic_notif_small_079_24, R.drawable.ic_notif_small_080_24,
                        R.drawable.ic_notif_small_081_24, R.drawable.ic_notif_small_082_24, R.drawable.ic_notif_small_083_24, R.drawable.ic_notif_small_084_24, R.drawable.ic_notif_small_085_24, R.drawable.ic_notif_small_086_24, R.drawable.ic_notif_small_087_24, R.drawable.ic_notif_small_088_24, R.drawable.ic_notif_small_089_24, R.drawable.ic_notif_small_090_24,
                        R.drawable.ic_notif_small_091_24, R.drawable.ic_notif_small_092_24, R.drawable.ic_notif_small_093_24, R.drawable.ic_notif_small_094_24, R.drawable.ic_notif_small_095_24, R.drawable.ic_notif_small_096_24, R.drawable.ic_notif_small_097_24, R.drawable.ic_notif_small_098_24, R.drawable.ic_notif_small_099_24, R.drawable.ic_notif_small_100_24,
                        R.drawable.ic_notif_small_101_24, R.drawable.ic_notif_small_102_24, R.drawable.ic_notif_small_103_24, R.drawable.ic_notif_small_104_24, R.drawable.ic_notif_small_105_24, R.drawable.ic_notif_small_106_24, R.drawable.ic_notif_small_107_24, R.drawable.ic_notif_small_108_24, R.drawable.ic_notif_small_109_24, R.drawable.ic_notif_small_110_24,
                        R.drawable.ic_notif_small_111_24, R.drawable.ic_notif_small_112_24, R.drawable.ic_notif_small_113_24, R.drawable.ic_notif_small_114_24, R.drawable.ic_notif_small_115_24,
                };
        int tiImageIconID = R.drawable.ic_notif_small_app_24;
        int ti22dpIconID = -1;
        // Linear search over the 115 entries; the first match wins.
        for (int i = 0; i < 115; i++) {
            if (tiLargeicon[i] == tiImageID) {
                ti22dpIconID = i;
                break;
            }
        }
        if (ti22dpIconID != -1 && ti22dpIconID >= 0 && ti22dpIconID < 115) {
            tiImageIconID = ti24dpLargeicon[ti22dpIconID];
        }
        return tiImageIconID;
    }

    /**
     * Passing false takes the service out of the foreground and also removes its notification.
     */
    public void SetSerivceForeground(boolean fSetForeground, int notification_id, Notification notification) {
        if (fSetForeground == true) {
            startForeground(notification_id, notification);
        } else {
            StopForeground(true);
        }
    }

    /**
     * API 33 and later use the integer-flag form of stopForeground; older levels use the boolean
     * form.
     */
    private void StopForeground(boolean removenotification) {
        if (Build.VERSION.SDK_INT >= 33) {
            StopForeground_OverTiramisu(removenotification);
        } else {
            StopForeground_UnderTiramisu(removenotification);
        }
    }

    private void StopForeground_OverTiramisu(boolean removenotification) {
        if (removenotification) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(Service.STOP_FOREGROUND_DETACH);
        }
    }

    @SuppressWarnings("deprecation")
    private void StopForeground_UnderTiramisu(boolean removenotification) {
        stopForeground(removenotification);
    }

    /**
     * Exceptions are logged, so a reset continues even when the service was not in the foreground.
     */
    public void ClearNotificationBar() {
        try {
            StopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws the widget for the saved scene after a configuration change such as rotation or a
     * locale switch. Scene settings are not re-applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChangeSceneView(this, getSharedPreferences("SceneSwitch_Pref", 0).getInt("key_selected_scene", -1));
    }


    /**
     * Scene -1 is ignored. Otherwise each call starts a new thread. ChangeSceneMainThreadProc is
     * synchronized, so overlapping requests run one after another, in the order their threads
     * obtain the lock.
     */
    void SetSelectedScene(Context context, final int fiSelectedSceneNo, final int fiTrigger, final boolean fdoWallPaperAndApp, boolean fdoSceneRelay) {
        if (fiSelectedSceneNo != -1) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    ChangeSceneMainThreadProc(context, fiSelectedSceneNo, fiTrigger, fdoWallPaperAndApp, fdoSceneRelay);
                }
            });
            thread.start();
        }
    }

    /**
     * Persists the new scene first, so anything reading key_selected_scene during the update
     * already sees it. It then updates the widget, overlay image and notification before the
     * slower settings changes, holding a wake lock for the whole sequence.
     */
    synchronized void ChangeSceneMainThreadProc(Context context, int fiSelectedSceneNo, int fiTrigger, boolean fdoWallPaperAndApp, boolean fdoSceneRelay) {
        PowerManager.WakeLock WakeLockPower = LocalWakeLockCPUPowerOn(context, "SceneSwitch:ChangeSceneWakeLock");
        SharedPreferences tSharedPref = context.getSharedPreferences("SceneSwitch_Pref", 0);
        tSharedPref.edit().putInt("key_selected_scene", fiSelectedSceneNo).commit();
        // 1. ウィジェットの変更
        ChangeSceneView(context, fiSelectedSceneNo);
        // 2. フリック切り替えの変更
        ChangeFlickSwitchView(context, fiSelectedSceneNo);
        // 3. NotificationBarを更新
        MakeNotificationBar(context, fiSelectedSceneNo);
        // 4. シーン設定の変更
        ChangeSceneSetting(context, fiSelectedSceneNo, fiTrigger, fdoWallPaperAndApp, fdoSceneRelay);
        LocalReleaseCPUPowerOn(WakeLockPower);
    }

    /**
     * Replaces the whole widget RemoteViews, so the click PendingIntent is registered again each
     * time to keep the widget responsive.
     */
    private void ChangeSceneView(Context context, int fiSelectedSceneNo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_main);
        ComponentName componentName = new ComponentName(context, SceneSwitch.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        UpdateWidgetDisplay(context, views, fiSelectedSceneNo);
        RegisterAppWidgetClickPendingIntent(context, views);
        manager.updateAppWidget(componentName, views);
    }

    /**
     * Fills in the widget's name, bitmap, name visibility and name colour. key_displayname_ 0
     * hides the name; any other value, or no value, shows it. The colour comes from
     * key_namecolor_.
     */
    private void UpdateWidgetDisplay(Context context, RemoteViews views, int fiSelectedSceneNo) {
        String tKeyNum = Integer.toString(fiSelectedSceneNo);
        SharedPreferences tsharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", 0);
        views.setTextViewText(R.id.textSelectedScene, SceneSwitchLib.GetSceneName(context, fiSelectedSceneNo));
        views.setImageViewBitmap(R.id.imageSelectedScene, GetSceneBitmap(context, fiSelectedSceneNo,
                tsharedPreferences.getInt("key_sceneiconcode_" + tKeyNum, -3)));
        if (tsharedPreferences.getInt("key_displayname_" + tKeyNum, 1) != 0) {
            views.setViewVisibility(R.id.textSelectedScene, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textSelectedScene, View.INVISIBLE);
        }
        views.setTextColor(R.id.textSelectedScene,
                getColorFromCode(tsharedPreferences.getInt("key_namecolor_" + tKeyNum, 0)));
    }

    /**
     * Icon code -2 loads the scene's own stored bitmap and -4 an icon-pack image; both fall back
     * to ic_noimage when the result is null. Any other code is decoded from the resource that
     * SceneSwitchLib maps it to.
     */
    private Bitmap GetSceneBitmap(Context context, int fiSelectedSceneNo, int icon_code) {
        Bitmap tLargeIconBMP;
        SharedPreferences tsharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", 0);
        String tKeyNum = Integer.toString(fiSelectedSceneNo);
        if (icon_code == -2 || icon_code == -4) {
            if (icon_code == -2) {
                tLargeIconBMP = SceneBitmapLib.LoadLocalBitmap(context, fiSelectedSceneNo, false);
            } else {
                tLargeIconBMP =
                        SceneBitmapLib.getBitmapOfIconPack(context, tsharedPreferences.getInt("key_iconpack_vol_" + tKeyNum, 0),
                                tsharedPreferences.getInt("key_iconpack_iconno_" + tKeyNum, 0));
            }
            if (tLargeIconBMP == null) {
                tLargeIconBMP = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_noimage);
            }
        } else {
            int iconid = SceneSwitchLib.getIconIdFromIconCode(context, icon_code);
            tLargeIconBMP = BitmapFactory.decodeResource(this.getResources(), iconid);
        }
        return tLargeIconBMP;
    }

    /**
     * Uses request code 2 and the same intent as MakeNotificationBar, so the widget and the
     * notification share one PendingIntent. Both the image and the name are clickable.
     */
    public static void RegisterAppWidgetClickPendingIntent(Context context, RemoteViews views) {
        Intent intent = new Intent(context, SceneSwitchService.class);
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK");
        intent.putExtra("ServiceTrigger", 2);
        int request = 2;
        int flag = PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntentWidget = PendingIntent.getService(context, request, intent, flag);
        views.setOnClickPendingIntent(R.id.imageSelectedScene, pendingIntentWidget);
        views.setOnClickPendingIntent(R.id.textSelectedScene, pendingIntentWidget);
    }


    /**
     * Builds fresh RemoteViews, sets the image from the pause flag, registers the click broadcast
     * and pushes the result to every pause-timer widget instance.
     */
    private void UpdateAndRegisterPauseTimerAppWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName pausetimercomponentName = new ComponentName(context, AppWidget_PauseTimerSchedule.class);
        RemoteViews remoteViewsPauseTimer = new RemoteViews(context.getPackageName(), R.layout.layout_pausetimerscheduleappwidget);
        UpdatePauseTimerScheduleAppWidget(context, remoteViewsPauseTimer);
        RegisterPauseTimerScheduleAppWidgetClickPendingIntent(context, remoteViewsPauseTimer);
        appWidgetManager.updateAppWidget(pausetimercomponentName, remoteViewsPauseTimer);
    }


    /**
     * A stored 1 shows the paused image; 0 or any other value shows the running image.
     */
    private void UpdatePauseTimerScheduleAppWidget(Context context, RemoteViews views) {
        SharedPreferences tshared = context.getSharedPreferences("SceneSwitch_Pref", 0);
        int PauseTimerSchedule = tshared.getInt("key_pause_timerschedule", 0);
        int tid = (PauseTimerSchedule == 1) ? R.drawable.ic_widget_pausetimerschedule_paused : R.drawable.ic_widget_pausetimerschedule_running;
        views.setImageViewResource(R.id.PauseTimerScheduleImage, tid);
    }

    /**
     * A click sends EVENT_PAUSETIMER_WIDGET_CLICK to this package, and the service receiver
     * toggles the flag. The PendingIntent uses request code 0 and is immutable.
     */
    public static void RegisterPauseTimerScheduleAppWidgetClickPendingIntent(Context context, RemoteViews views) {
        Intent intent_pausetimerschedule = new Intent();
        intent_pausetimerschedule.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK");
        intent_pausetimerschedule.setPackage(context.getPackageName());
        views.setOnClickPendingIntent(R.id.PauseTimerScheduleImage, PendingIntent.getBroadcast(context, 0, intent_pausetimerschedule, PendingIntent.FLAG_IMMUTABLE));
    }


    private void ChangeSceneSetting(Context context, int SelectedSceneNo, int Trigger, boolean dowallpaperandapp, boolean dosceneRelay) {
        ChangeSceneSettingProc(context, SelectedSceneNo, Trigger, dowallpaperandapp, dosceneRelay);
    }

    
    
    
    
    // 指定シーンの設定を反映する。
    // fbChangeSceneがtrueの時のみ壁紙変更とアプリ起動を行い、
    // fbRelayedProcがtrueの時のみ関連付きSceneの遅延起動を登録する。
    private synchronized void ChangeSceneSettingProc(final Context fcontext,
                                                     final int fiSceneNo,
                                                     int fiTrigger,
                                                     boolean fbChangeScene,
                                                     boolean fbRelayedProc)
    {
        // Each setting below reads a per-scene key ending in the scene number. -1, which is also
        // the default when the key is absent, means leave that setting alone and is checked inside
        // each ChangeSettings_ method. The order is fixed: volumes, mobile data, Wi-Fi connection
        // before Wi-Fi on/off, the remaining toggles, then wallpaper and launches, and finally the
        // relay.
        String strScene = Integer.toString(fiSceneNo);
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    
        AudioManager am = (AudioManager)fcontext.getSystemService(Context.AUDIO_SERVICE);
        
        // すべての音量制御で現在の音量を取得して使用する事。
        int iringernow = 0;
        int imedianow = 0;
        int ialarmnow = 0;
        int imusicnow = 0;
        int isystemnow = 0;
        int ivoicenow = 0;
        // The current volumes serve as defaults. A scene that enables volume control but lacks a
        // stored level therefore writes the current level back unchanged.
        if (am != null) {
            iringernow = am.getStreamVolume(AudioManager.STREAM_RING);
            imedianow = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            ialarmnow = am.getStreamVolume(AudioManager.STREAM_ALARM);
            imusicnow = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            isystemnow = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            ivoicenow = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_RING, sppref.getInt("key_state_ctrl_ring_" + strScene, -1), sppref.getInt("key_state_vol_ring_" + strScene, iringernow));
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_NOTIFICATION, sppref.getInt("key_state_ctrl_notify_" + strScene, -1), sppref.getInt("key_state_vol_notify_" + strScene, imedianow));
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_ALARM, sppref.getInt("key_state_ctrl_alarm_" + strScene, -1), sppref.getInt("key_state_vol_alarm_" + strScene, ialarmnow));
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_MUSIC, sppref.getInt("key_state_ctrl_music_" + strScene, -1), sppref.getInt("key_state_vol_music_" + strScene, imusicnow));
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_SYSTEM, sppref.getInt("key_state_ctrl_system_" + strScene, -1), sppref.getInt("key_state_vol_system_" + strScene, isystemnow));
        ChangeSettings_SoundVolume(fcontext, AudioManager.STREAM_VOICE_CALL, sppref.getInt("key_state_ctrl_voice_" + strScene, -1), sppref.getInt("key_state_vol_voice_" + strScene, ivoicenow));
        
        // controll status of network
    
        // ＡＰＮ（アクセスポイント名）の選択
        Change3GNetwork(fcontext, sppref.getInt("key_state_apn_" + strScene, -1));
    
        // Wifi接続
        int iWificonnNetId = -1;
        int iWifConnControl = sppref.getInt("key_state_wifi_" + strScene, -1);
        int iWifConnServerNo = sppref.getInt("key_state_wificonn_code_" + strScene, -1);
        String strWifConnServerName = sppref.getString("key_state_wificonn_name_" + strScene, "");
        int iWificonnNetidHead = sppref.getInt("key_state_wificonn_netid_" + strScene, -1);
        boolean bWifConnHidden = sppref.getBoolean("key_state_wificonn_hidden_" + strScene, false);
        // Connects to the stored network first. The Wi-Fi on/off value is passed along so the
        // helper knows whether it may switch Wi-Fi off again afterwards.
        iWificonnNetId = ChangeSettings_WifiConn(fcontext, iWifConnControl, iWifConnServerNo, strWifConnServerName, iWificonnNetidHead, bWifConnHidden);
        // When the connect step used a different network id from the stored one, the new id is
        // saved, so later runs look the network up with it.
        if (iWificonnNetId != -1 && iWificonnNetId != iWificonnNetidHead) {
            // Wifi接続時に接続するNetIDが変化しているので新たにSetting設定
            String strKey = "key_state_wificonn_netid_" + strScene;
            sppref.edit().putInt(strKey, iWificonnNetId).commit();
        }
        
        // Ｗｉｆｉ
        ChangeSettings_Wifi(fcontext, iWifConnControl);

        // Tethering
        ChangeSettings_WifiTethering(fcontext, sppref.getInt("key_state_wifitethering_" + strScene, -1));

        // ＢＴ
        ChangeSettings_BlueTooth(fcontext, sppref.getInt("key_state_bluetooth_" + strScene, -1));

        // ＧＰＳ
        ChangeSettings_Gps(fcontext, sppref.getInt("key_state_gps_" + strScene, -1));

        // サイレントモード
        ChangeSettings_SilentMode(fcontext, sppref.getInt("key_state_silentmode_" + strScene, -1));

        // バイブ
        ChangeSettings_Vibrate(fcontext, sppref.getInt("key_state_vibrate_" + strScene, -1));

        // 機内モード
        ChangeSettings_AirplaneMode(fcontext, sppref.getInt("key_state_airplanemode_" + strScene, -1));

        // Data自動同期
        ChangeSettings_AutoSync(fcontext, sppref.getInt("key_state_autosync_" + strScene, -1));

        // スクリーン輝度
        ChangeSettings_Brightness(fcontext, sppref.getInt("key_state_brightness_" + strScene, -1));

        // スクリーンタイムアウト
        ChangeSettings_Backlightoff(fcontext, sppref.getLong("key_state_backlightoff_" + strScene, -1));
        
        // 画面の向き自動回転
        ChangeSettings_AutoRotate(fcontext, sppref.getInt("key_state_autorotate_" + strScene, -1));
        
        // サウンドエフェクト
        ChangeSettings_SoundEffects(fcontext, sppref.getInt("key_state_soundeffects_" + strScene, -1));
        
        // Audible touch tones
        ChangeSettings_AudibleTouchTones(fcontext, sppref.getInt("key_state_audibletouch_" + strScene, -1));
        
        // Screen lock sound effects
        ChangeSettings_ScreenLockSounds(fcontext, sppref.getInt("key_state_screenlocksnd_" + strScene, -1));
        
        // Haptic feedback
        ChangeSettings_HapticFeedback(fcontext, sppref.getInt("key_state_hapticfeedback_" + strScene, -1));
        
        // Stay on while plugged in
        ChangeSettings_StayOnWhilePluggedIn(fcontext, sppref.getInt("key_state_stayawake_" + strScene, -1));

        // Skip Slide Lock
        ChangeSettings_SkipSlideLock(fcontext, sppref.getInt("key_state_skipslidelock_" + strScene, -1));
        
        // Lock Screen Security
        ChangeSettings_LockScreenSecurity(fcontext, sppref.getInt("key_state_lockscreen_" + strScene, -1));

        // Use Visible Pattern
        ChangeSettings_UseVisiblePattern(fcontext, sppref.getInt("key_state_visiblepattern_" + strScene, -1));
        
        // False only for relay switches back into the same scene (see StartRelayedSceneSwitch),
        // which then skip wallpaper and app launches.
        if (fbChangeScene) {
            int fiAppWallpaperChanging = sppref.getInt("key_wallpaper_change_" + strScene, 0);
            if (fiAppWallpaperChanging != 0) {
                // 壁紙変更の指定がある場合のみ変更
                String fstrWallpaperPath = sppref.getString("key_wallpaper_path_" + strScene, "");
                ChangeSettings_Wallpaper(fcontext, fstrWallpaperPath);
            }
            
            // Execute startup application or startup shortcut
            int fiApp = sppref.getInt("key_startapp_onoff" + strScene, 0);
            // Apps launch only for the listed triggers. 0 (service start) and 1 (boot) are
            // excluded, so start-up replays open nothing. For example, a flick selection (6)
            // launches the app, while a restart replay (0) does not.
            if (fiApp != 0) {
                // アプリ起動を行うトリガーの場合のみ
                if ((fiTrigger == 3) ||
                    (fiTrigger == 6) ||
                    (fiTrigger == 4) ||
                    (fiTrigger == 7) ||
                    (fiTrigger == 9) ||
                    (fiTrigger == 10) ||
                    (fiTrigger == 8) ||
                    (fiTrigger == 13) ||
                    (fiTrigger == 12))
                {
                    // 遅延起動の設定を取得
                    int fiDelayedStart = sppref.getInt("key_startapp_delayedstart_" + strScene, 0);
                    long flDelayedStartTime = 0;
                    int fiDelayedStartTime = 0;
                    Timer appTimer = null;
                    // The delay preference in seconds is clamped to 1..300, so 0 becomes 1 second
                    // (1000 ms) and 600 becomes 300 seconds. Any earlier pending launch for this
                    // scene is cancelled by replacing its timer.
                    if (fiDelayedStart != 0) {
                        fiDelayedStartTime = sppref.getInt("key_startapp_delayedtime_" + strScene, 5);
                        if (fiDelayedStartTime < 1) {
                            fiDelayedStartTime = 1;
                        } else if (fiDelayedStartTime > 300) {
                            fiDelayedStartTime = 300;
                        }
                        flDelayedStartTime = fiDelayedStartTime * 1000;
                        
                        // Requires 0 <= fiSceneNo < mScene_Max, which is the list's size.
                        appTimer = mAppTimerList.get(fiSceneNo);
                        // このシーンの既存Timerを停止する
                        appTimer.cancel();
                        appTimer.purge();
                        appTimer = new Timer(true);
                        mAppTimerList.set(fiSceneNo, appTimer);
                    }
                    // 設定されている起動方法でソフトの起動を行う
                    int fiRunCode = sppref.getInt("key_startapp_runcode_" + strScene, 0);
                    // Run code 0 launches a component, 1 an action with data, and 2 a stored
                    // shortcut intent; other codes do nothing.
                    if (fiRunCode == 0) {
                        // App
                        final Timer fappTimer = appTimer;
                        String fstrAppComponent = sppref.getString("key_startapp_component_" + strScene, "");
                        String fstrAppName = sppref.getString("key_startapp_name_" + strScene, "");
                        
                        if (fiDelayedStart == 0) {
                            Startup_AppComponent(fcontext, fstrAppName, fstrAppComponent);
                        } else {
                            String fstrMsg = fcontext.getString(R.string.msg_StartApp_DelayedStartApp_Pre) + Integer.toString(fiDelayedStartTime) + fcontext.getString(R.string.msg_StartApp_DelayedStartApp_Post);
                            ShowMessage(fstrMsg, Toast.LENGTH_SHORT);
                            
                            // The timer is cancelled after its single task runs, so it cannot be
                            // reused; the next delayed launch always creates a new one.
                            fappTimer.schedule(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       Startup_AppComponent(fcontext, fstrAppName, fstrAppComponent);
                                                       if (fappTimer != null) {
                                                           fappTimer.cancel();
                                                           fappTimer.purge();
                                                       }
                                                   }
                                               }, flDelayedStartTime);
                        }
                    } else if (fiRunCode == 1) {
                        // Action
                        String fstrAction = sppref.getString("key_startapp_action_" + strScene, "");
                        String fstrAppParameter = sppref.getString("key_startapp_param_" + strScene, "");
                        
                        if (fiDelayedStart == 0) {
                            Startup_ActionComponent(fcontext, fstrAction, fstrAppParameter);
                        } else {
                            String fstrMsg = fcontext.getString(R.string.msg_StartApp_DelayedStartActiont_Pre) + Integer.toString(fiDelayedStartTime) + fcontext.getString(R.string.msg_StartApp_DelayedStartActiont_Post);
                            ShowMessage(fstrMsg, Toast.LENGTH_SHORT);
                            // Same one-shot delay as the component case; this timer is replaced on
                            // the scene's next delayed launch.
                            appTimer.schedule(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       Startup_ActionComponent(fcontext, fstrAction, fstrAppParameter);
                                                   }
                                               }, flDelayedStartTime);
                        }
                    } else if (fiRunCode == 2) {
                        // Shortcut
                        String fstrScAction = sppref.getString("key_startsc_action_" + strScene, "");
                        String fstrScComponent = sppref.getString("key_startsc_component_" + strScene, "");
                        String fstrScName = sppref.getString("key_startshortcut_name_" + strScene, "");
                        String fstrScType = sppref.getString("key_startsc_type_" + strScene, "");
                        int fiScFlag = sppref.getInt("key_startsc_flag_" + strScene, 0);
                        String fstrScUri = sppref.getString("key_startsc_uri_" + strScene, "");
                        int fiExNum = sppref.getInt("key_startsc_extranum_" + strScene, 0);
                        
                        String fstrScExKey = "";
                        String fstrScExVal = "";
                        String fstrScExCls = "";
                        List<String> fstrExtraTblKey = new ArrayList<String>();;
                        List<String> fstrExtraTblCls = new ArrayList<String>();;
                        List<String> fstrExtraTblVal = new ArrayList<String>();;
                        int fiActualExtraNum = 0;
                        // Only extras with a non-empty key, type and value are kept, so the three
                        // lists stay aligned. For example, 3 stored extras with the second key
                        // empty give 2 kept entries.
                        for (int ii = 0; ii < fiExNum; ii++) {
                            String fstrIndex = Integer.toString(ii);
                            fstrScExKey = sppref.getString("key_startsc_extrakey_" + strScene + "_" + fstrIndex, "");
                            if (!fstrScExKey.equalsIgnoreCase("")) {
                                fstrScExCls = sppref.getString("key_startsc_extracls_" + strScene + "_" + fstrIndex, "");
                                if (!fstrScExCls.equalsIgnoreCase("")) {
                                    fstrScExVal = sppref.getString("key_startsc_extraval_" + strScene + "_" + fstrIndex, "");
                                    if (!fstrScExVal.equalsIgnoreCase("")) {
                                        fstrExtraTblKey.add(fstrScExKey);
                                        fstrExtraTblCls.add(fstrScExCls);
                                        fstrExtraTblVal.add(fstrScExVal);
                                        fiActualExtraNum++;
                                    }
                                }
                            }
                        }
                        
                        if (fiDelayedStart == 0) {
                            Startup_ShortcutComponent(fcontext,
                                                      fstrScName,
                                                      fstrScAction,
                                                      fstrScComponent,
                                                      fstrScType,
                                                      fiScFlag,
                                                      fstrScUri,
                                                      fiActualExtraNum,
                                                      fstrExtraTblKey,
                                                      fstrExtraTblCls,
                                                      fstrExtraTblVal);
                        } else {
                            String fstrMsg = fcontext.getString(R.string.msg_StartApp_DelayedStartShortcut_Pre) + Integer.toString(fiDelayedStartTime) + fcontext.getString(R.string.msg_StartApp_DelayedStartShortcut_Post);
                            ShowMessage(fstrMsg, Toast.LENGTH_SHORT);
                            final int fiFinalActualExtraNum = fiActualExtraNum;
                            
                            appTimer.schedule(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       Startup_ShortcutComponent(fcontext,
                                                                                 fstrScName,
                                                                                 fstrScAction,
                                                                                 fstrScComponent,
                                                                                 fstrScType,
                                                                                 fiScFlag,
                                                                                 fstrScUri,
                                                                                 fiFinalActualExtraNum,
                                                                                 fstrExtraTblKey,
                                                                                 fstrExtraTblCls,
                                                                                 fstrExtraTblVal);
                                                   }
                                               }, flDelayedStartTime);
                        }
                    }
                }
            }
        }
        
        // Create scene relay schedule.
        boolean fCreatingRelayOnOff = fbRelayedProc && sppref.getBoolean("key_scenerelay_onoff_" + strScene, false);
        // Relay needs both the caller's permission and the scene's own relay switch. Relay targets
        // are started with permission false, so a chain stops after one hop.
        if (fCreatingRelayOnOff) {
            int fiRelayedSceneNo = sppref.getInt("key_scenerelay_sceneno_" + strScene, -1);
            if (fiRelayedSceneNo != -1) {
                int fiRelayedTime = sppref.getInt("key_scenerelay_time_" + strScene, 5);
                // Relay delay in seconds, clamped to 1..30.
                if (fiRelayedTime < 1) {
                    fiRelayedTime = 1;
                } else if (fiRelayedTime > 30) {
                    fiRelayedTime = 30;
                }
                CreateSceneRelayScedule(fcontext, fiSceneNo, fiRelayedSceneNo, fiRelayedTime);
            }
        }
    }

    /**
     * Only one relay can be pending: any earlier runnable is removed before the new one is posted.
     * When it fires, it broadcasts EVENT_TO_SERVICE_STARTRELAYEDSCENE with trigger 12, which the
     * receiver handles.
     */
    private void CreateSceneRelayScedule(final Context fcontext,
                                         final int fiParentSceneNo,
                                         final int fiRelayedSceneNo,
                                         final int fiWaitTime)
    {
        synchronized (mSceneRelayLockObject) {
            if (mSceneRelayRunnable != null) {
                mRelaySceneHandler.removeCallbacks(mSceneRelayRunnable);
                mSceneRelayRunnable = null;
            }
            mSceneRelayRunnable = new Runnable() {
                @Override
                public void run() {
                    // The broadcast is restricted to this package by setPackage().
                    Intent i = new Intent();
                    i.setPackage(fcontext.getPackageName());
                    i.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_STARTRELAYEDSCENE");
                    i.putExtra("PARAM_SCENERELAY_PARENTSCENENO", fiParentSceneNo);
                    i.putExtra("PARAM_SCENERELAY_RELAYEDSCENENO", fiRelayedSceneNo);
                    final int fiMode = 12;
                    i.putExtra("PARAM_SCENESELECT_TRIGGER", fiMode);
                    fcontext.sendBroadcast(i);
                }
            };
            // The delay is converted to milliseconds, so 5 seconds becomes 5000.
            mRelaySceneHandler.postDelayed(mSceneRelayRunnable, fiWaitTime * 1000);
        }
    }

    
    
    
    
    // AppWidgetクリック時にシーン選択画面を開く
    void AppWidgetClicked()
    {
        // NEW_TASK is required when starting an activity from a service context.
        Intent fintentEx = new Intent(this, Activity_SceneSelect.class);
        fintentEx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(fintentEx);
    }

    // タイマースケジュールの一時停止状態を切り替えてPrefに保存する
    void PauseTimerScheduleAppWidgetClicked(Context context)
    {
        // Toggles between 1 (paused) and 0. Any other stored value counts as not paused and
        // becomes 1.
        SharedPreferences sppref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        int fiPauseSwitch = sppref.getInt("key_pause_timerschedule", 0);
        if (fiPauseSwitch == 1) {
            fiPauseSwitch = 0;
        } else {
            fiPauseSwitch = 1;
        }
        sppref.edit().putInt("key_pause_timerschedule", fiPauseSwitch).commit();
    }
    
    
    
    
    // シーン入れ替え時、選択中のシーン番号を入れ替え先に合わせる
    private synchronized void SwappedTwoScenesProc(Context fcontext,
                                                   int fiSceneNo,
                                                   int fiSceneNM) {
        // Both scene numbers must be valid scene indexes; otherwise nothing changes.
        if (fiSceneNo < 0 || fiSceneNo >= mScene_Max ||
            fiSceneNM < 0 || fiSceneNM >= mScene_Max)
        {
            return;
        }
        
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        
        // Only the selected scene matters. If it was one of the pair, the selection follows it to
        // the other number and the notification is rebuilt. For example, swapping 2 and 5 while 5
        // is active makes 2 active.
        if (mSelectedSceneNo == fiSceneNo) {
            sppref.edit().putInt("key_selected_scene", fiSceneNM).commit();
            mSelectedSceneNo = fiSceneNM;
            SaveCurrentSelectedScene(mSelectedSceneNo);
            MakeNotificationBar(fcontext,  mSelectedSceneNo);
        } else if (mSelectedSceneNo == fiSceneNM) {
            sppref.edit().putInt("key_selected_scene", fiSceneNo).commit();
            mSelectedSceneNo = fiSceneNo;
            SaveCurrentSelectedScene(mSelectedSceneNo);
            MakeNotificationBar(fcontext, mSelectedSceneNo);
        }
        return;
    }

    
    
    
    // 関連付きSceneへの切替
    private void StartRelayedSceneSwitch(Context fcontext,
                                         int fiParentSceneNo,
                                         int fiRelayedSceneNo,
                                         int fiMode) {
        // Wallpaper and app run only when the target differs from its parent. Relay is always
        // false, so a relayed scene never schedules another relay.
        SetSelectedScene(fcontext, fiRelayedSceneNo, fiMode, (fiParentSceneNo != fiRelayedSceneNo)? true : false, false);
        mSelectedSceneNo = fiRelayedSceneNo;
        SaveCurrentSelectedScene(mSelectedSceneNo);
    }

    // 変更されたPref設定値を反映する
    private void SettingsChanged(final Context fcontext, String fstrKey, int fiIndex)
    {
        // Re-reads the one changed preference named by fstrKey, compared case-insensitively, and
        // applies it to the running service.
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

        if (fstrKey.equalsIgnoreCase("key_show_flickswitch")) {
            // fiIndexは使わない
            // 表示設定
            int fiShow = sppref.getInt("key_show_flickswitch", 0);
            // Only 1 shows the overlay. FlickSwitchChangeDisplay then applies the current showing
            // mode.
            if ( fiShow == 1 ) {
                mbShowFlickSwitch = true;
                FlickSwitchChangeDisplay(fcontext, true, mTriggerOfShowing, mFlickSwitchShakeLevel);
            } else {
                mbShowFlickSwitch = false;
                FlickSwitchChangeDisplay(fcontext, false, mTriggerOfShowing, mFlickSwitchShakeLevel);
            }
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_trigger")) {
            // 表示タイミング設定
            mTriggerOfShowing = sppref.getInt("key_flickswitch_trigger", 0);
            FlickSwitchChangeDisplay(fcontext, mbShowFlickSwitch, mTriggerOfShowing, mFlickSwitchShakeLevel);
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_timedisappear")) {
            // 数秒後に非表示
            int fiTemp = sppref.getInt("key_flickswitch_timedisappear", 5);
            // Seconds are clamped to 1..60 and stored as milliseconds. Any pending hide is
            // cancelled and the overlay is hidden now.
            fiTemp = (fiTemp < 1) ? 1 : (fiTemp > 60) ? 60 : fiTemp;
            mlTimeToDisappear = fiTemp * 1000;
            ClearFlickSwitchHideTimer();
            HideFlickSwitch();
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_shakelevel")) {
            // Shake検出レベル
            int fiTemp = sppref.getInt("key_flickswitch_shakelevel", 5);
            // Clamped to 1..10 and pushed to the listener; the new level is used from the next
            // sensor event, without re-registering.
            mFlickSwitchShakeLevel = (fiTemp < 1) ? 1 : (fiTemp > 10) ? 10 : fiTemp;
            // 動的にshakeレベルの変化の処理はここで行う
            mAccelerometerSensorListener.SetShakeLevel(mFlickSwitchShakeLevel);
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_trans")) {
            // 透明度設定
            mFlickSwitchTransparency = sppref.getInt("key_flickswitch_trans", 50);
            // 動的に透明度変化の処理はここで行う。
            ChangeFlickSwitchTransparency(fcontext, mFlickSwitchTransparency);
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_scenes_")) {
            // flickswitchに表示するシーンの再取得。範囲外の番号は-1とする。
            if (fiIndex < 1 || fiIndex > 8) {
                // Indexes outside 1..8 become -1, which makes GetFliskSwitchScenes reload all
                // eight slots.
                fiIndex = -1;
            }
            GetFliskSwitchScenes(fcontext, fiIndex);
        } else if (fstrKey.equalsIgnoreCase("key_3GNetControlMethod")) {
            // 3G制御方法の変更
            int fi3GNetControlMethodOld = m3GNetControlMethod;
            // The old method is kept so that NetControlMethodChanging can carry the current
            // mobile-data state over to the new method.
            m3GNetControlMethod = Get3GNetControlMethodFromPref(fcontext);
            NetControlMethodChanging(fcontext, fi3GNetControlMethodOld, m3GNetControlMethod);
        } else if (fstrKey.equalsIgnoreCase("key_pause_timerschedule")) {
            // 現在の実行状態をAppWidgetのUIへ反映させる。
            AppWidgetManager am = AppWidgetManager.getInstance(fcontext);
            // アクセスするWidgetそのものを取り出す
            ComponentName compWidget = new ComponentName(mContext, AppWidget_PauseTimerSchedule.class);
            // リモートビュー表示を指定
            RemoteViews viewsWidget = new RemoteViews(mContext.getPackageName(), R.layout.layout_pausetimerscheduleappwidget);
            UpdatePauseTimerScheduleAppWidget(mContext, viewsWidget);
            // クリック時の処理
            RegisterPauseTimerScheduleAppWidgetClickPendingIntent(mContext, viewsWidget);
            // 状態を更新
            am.updateAppWidget(compWidget, viewsWidget);
        } else if (fstrKey.startsWith("key_directaction_notify_sceneno_")) {
            // A change to a direction-action scene rebuilds the notification with the current
            // scene, so the buttons show the new assignment.
            MakeNotificationBar(fcontext, mSelectedSceneNo);
        }
    }
    
    private int Get3GNetControlMethodFromPref(Context fcontext) {
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        return sppref.getInt("key_3GNetControlMethod", 0);
    }
    
    
    
    
    // Schedule timer management method
    // 別スレッドでスケジュールのアラーム登録・解除を行う
    private void SetScheduledTimerOnOff(final Context fcontext,
                                        final int fiScheduleNo,
                                        final boolean fbOnOff)
    {
        // Numbers outside the schedule range are rejected before any thread is started.
        if ((fiScheduleNo < 0) || (fiScheduleNo >= mSchedule_Max)) {
            return;
        }
        
        // Runs on a new thread. SetScheduledTimerOnOffProc is synchronized, so concurrent requests
        // are serialized.
        Thread threadPrefSetting = new Thread(new Runnable() {
            public void run() {
                SetScheduledTimerOnOffProc(fcontext, fiScheduleNo, fbOnOff);
            }
        });
        threadPrefSetting.start();
    }
    
    /**
     * Arms or cancels the alarm for schedule fiScheduleNo while holding a wake lock. The
     * PendingIntent is built identically on both paths, so the cancel matches the alarm set
     * earlier.
     */
    private synchronized void SetScheduledTimerOnOffProc(Context fcontext, int fiScheduleNo, boolean fbOnOff) {
        // 処理中はWakeLockでCPUを動作させておく
        PowerManager.WakeLock cpuwake = LocalWakeLockCPUPowerOn(fcontext, "SceneSwitch:SetScheduleWakeLock");

        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        
        // Schedule番号ごとのアラーム用PendingIntent
        PendingIntent alarmSender = makeScheduleTimerPendingIntent(fcontext, fiScheduleNo);
        
        AlarmManager am = (AlarmManager)fcontext.getSystemService(Context.ALARM_SERVICE);
        // アラーム登録処理
        if (fbOnOff == true) {
            String fstrSchedule = Integer.toString(fiScheduleNo);
            int fiSchedule_Time_Hour = sppref.getInt("key_schedule_hour_" + fstrSchedule, 0);
            int fiSchedule_Time_Min = sppref.getInt("key_schedule_minute_" + fstrSchedule, 0);
            
            // 現在の時刻を取得
            final Date dateNow = new Date();
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(dateNow);
            int fiHourNow = calNow.get(Calendar.HOUR_OF_DAY);
            int fiMinNow = calNow.get(Calendar.MINUTE);
            
            // スケジュールの時刻を設定
            Calendar calSchedule = calNow;
            // calSchedule is the same object as calNow, but the current hour and minute were
            // already copied, so the comparison below is unaffected. The seconds are zeroed.
            calSchedule.set(Calendar.HOUR_OF_DAY, fiSchedule_Time_Hour);
            calSchedule.set(Calendar.MINUTE, fiSchedule_Time_Min);
            calSchedule.set(Calendar.SECOND, 0);
            
            // 時刻を比較し設定すべき日付を決める
            if (fiHourNow > fiSchedule_Time_Hour) {
                // 時刻を過ぎているので翌日に発動するようにする
                calSchedule.add(Calendar.DAY_OF_MONTH, 1);
            } else if (fiHourNow == fiSchedule_Time_Hour) {
                // A time equal to or before now moves to tomorrow. At 14:30, a 09:00 schedule goes
                // to tomorrow 09:00; at 09:00, a 09:00 schedule also goes to tomorrow; at 08:59 it
                // stays today.
                if (fiMinNow >= fiSchedule_Time_Min) {
                    // 分を過ぎているので翌日に発動するようにする
                    calSchedule.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            
            // 1日ごとの繰り返しアラームを定義
            SetAlarmProc(fcontext,
                         AlarmManager.RTC_WAKEUP,
                         calSchedule.getTimeInMillis(),
                         alarmSender,
                         true,
                         AlarmManager.INTERVAL_DAY);
        } else {
            // アラーム解除処理
            if (am != null) {
                // AlarmManager.cancel matches by PendingIntent equality, which includes the
                // per-schedule data URI.
                am.cancel(alarmSender);
            }
        }
        LocalReleaseCPUPowerOn(cpuwake);
    }


/********************************************************************/
/* 関数                                                             */
/********************************************************************/
/*
   パラメタ設定変更タイマー予約のためのPendingIntent取得
   スケジュール番号をパラメータで渡す
   スケジュールNoごとにユニークなdataを設定する
   （キャンセルするときに必要）
 */
private PendingIntent makeScheduleTimerPendingIntent(Context context, int schedule_No)
{
    // Every schedule uses request code 0, so the per-schedule data URI is what makes each
    // PendingIntent distinct. Without it, schedules would overwrite and cancel each other.
    PendingIntent 	resPendingIntent = null;

    // TimerAlarmBroadcastReceiver宛てのインテントを作る
    Intent schedule_alarm_intent = new Intent(
            context,TimerAlarmBroadcastReceiver.class);
    schedule_alarm_intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_ALARM");
    schedule_alarm_intent.putExtra("PARAM_SCHEDULE_NO", schedule_No);
    schedule_alarm_intent.setData(makeScheduleTimerUriData(schedule_No));

    resPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            schedule_alarm_intent,
            PendingIntent.FLAG_MUTABLE);

    return resPendingIntent;
}

/*
    ユニークなUri dataを作って返す
    （キャンセルするときに必要なので
 */
private Uri makeScheduleTimerUriData(int _schedule_No)
{
    return Uri.parse("SCHEME://SCENESWITCH/TIMER/" + Integer.toString(_schedule_No) + "/");
}

/*
    アクセスポイント（APN）の接続を変更する
    on_off = true: 接続 = false: 接続しない
    接続させたくない場合，APN名にダミーとして"-dummy-apn"を付け，
    使えない状態にする。
    元に戻す場合はAPN名からダミーを消す
 */
private void ChangeSettings_Apn(Context context, boolean on_off)
{
    // Turns mobile data off by appending -dummy-apn to each APN name in the telephony carriers
    // table, and on by stripping that suffix; off turns internet into internet-dummy-apn, and on
    // turns it back. Rows are collected first and updated after the cursor is closed. Query and
    // update errors are swallowed, so a device that refuses access is left unchanged.
    Uri contact_uri = Uri.parse("content://telephony/carriers");

    // Local holder for one pending row update: the row id and the new APN name.
    final class APN_table_item {
        public String id;
        public String apn;
    }

    APN_table_item		item_info;
    List<APN_table_item> list = new ArrayList<APN_table_item>();
    list.clear();

    try {
        // APN一覧を取得する
        Cursor cursor =  context.getContentResolver().query(
                contact_uri, // ContentProviderのURIを指定
                null, // 取得するカラムの指定。大量データの場合は適切なカラムのみを取得した方が良い
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                // 取得したカラムは毎回名前で取得しても良いが、パフォーマンスを考慮し、カラムインデックスを使用する
                int columnId = cursor.getColumnIndex("_id");
                int columnApn = cursor.getColumnIndex("apn");
                if (cursor.moveToFirst()) {
                    do {
                        // カーソルから値を取り出す
                        String id = cursor.getString(columnId);
                        String apn_name = cursor.getString(columnApn);

                        // apn名に"-dummy-apn"がついているか
                        int lengthCount  = apn_name.length();

                        boolean dummyFlag = false;
                        final String DUMMY_APN_STRING = "-dummy-apn";
                        final int DUMMY_APN_LENGTH = DUMMY_APN_STRING.length();

                        // A name consisting of the suffix alone is not treated as marked, because
                        // its length must exceed the suffix length.
                        if((lengthCount > DUMMY_APN_LENGTH) &&
                                (apn_name.substring(lengthCount-DUMMY_APN_LENGTH).contentEquals(DUMMY_APN_STRING))){
                            dummyFlag = true;
                        }

                        // Only rows whose current mark differs from the request are queued, so a
                        // repeated call makes no writes.
                        if(on_off && dummyFlag) {
                            // chang APN on
                            String apnChanged = apn_name.substring(0, lengthCount-DUMMY_APN_LENGTH);
                            item_info = new APN_table_item();
                            item_info.id = id;
                            item_info.apn = apnChanged;
                            list.add(item_info);
                        }
                        else if(!on_off && !dummyFlag){
                            // chang APN off
                            String apnChanged = apn_name + DUMMY_APN_STRING;
                            item_info = new APN_table_item();
                            item_info.id = id;
                            item_info.apn = apnChanged;
                            list.add(item_info);
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch(SQLException e){
            }
            finally {
                cursor.close();
            }
        }
    }
    catch(Exception e){
    }


    if(list.size() > 0){

        ContentValues values = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();

        for(int listCount = 0; listCount < list.size(); listCount++){
            item_info = list.get(listCount);

            //update
            values.put("apn", item_info.apn);
            try {
                final String UPDATE_WHERE = "_id=";
                // Each row is updated by its _id. The same ContentValues object is reused, with
                // its apn value overwritten for each row.
                contentResolver.update(contact_uri, values, UPDATE_WHERE + item_info.id , null);
            }
            catch(SQLException e){

            }

        }
    }
}

/*
    WIFI接続設定を変更する
    on_off = 1: 接続 = 0: 接続しない
 */
private void ChangeSettings_Wifi(Context context, int on_off)
{
    // Only 1 turns Wi-Fi on and 0 turns it off; other values pass through without change.
    if(on_off == -1){
        return;
    }

    // WIFIの状態を取得する
    WifiManager mainWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if(mainWifi == null) {
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Wifi), Toast.LENGTH_LONG);
        return;
    }

    // setWifiEnabled failures are ignored silently.
    try {
        //WIFIをOFFにする
        if ((on_off == 0)) {
            mainWifi.setWifiEnabled(false);
        }
        //WIFIをONにする
        else if (on_off == 1) {
            mainWifi.setWifiEnabled(true);
        }
    }
    catch(Exception e){

    }
}

/*
    WIFIテザリング変更
    on_off = 1: 有効 = 0: 無効
     WIFI-APの起動状態を取得する
 */
private void ChangeSettings_WifiTethering(Context context, int on_off)
{
    // Acts only when onCreate detected tethering support (1). The access point is toggled only
    // when its current state differs from the request, using the stored AP configuration.
    if(on_off == -1){
        return;
    }

    if(mWifiTetheringSuppoted != 1){
        ShowMessage(context.getString(R.string.msg_Doesnt_Support_Tethering), Toast.LENGTH_LONG);
        return;
    }

    boolean wifiApFlag = TetheringLib.isWifiApEnabled(context);

    if( !wifiApFlag && (on_off == 1)){
        // 無効→有効
        WifiConfiguration config = null;

        //アクセスポイントを作成するための設定(SSID,暗号化方式など)を取得する
        config = TetheringLib.getWifiApConfiguration(context);
        if(config == null) {
            ShowMessage(context.getString(R.string.msg_Doesnt_Support_CantGetWifiAp), Toast.LENGTH_LONG);
            return;
        }

        TetheringLib.setWifiApEnabled(context, config, true);
    }
    else if( wifiApFlag && (on_off == 0)){
        // 有効→無効
        WifiConfiguration config = null;

        //アクセスポイントを作成するための設定(SSID,暗号化方式など)を取得する
        config = TetheringLib.getWifiApConfiguration(context);
        if(config == null) {
            ShowMessage(context.getString(R.string.msg_Doesnt_Support_CantGetWifiAp), Toast.LENGTH_LONG);
            return;
        }

        TetheringLib.setWifiApEnabled(context, config, false);
    }
}

/*
    BLUETOOTH接続設定を変更する
    on_off = 1: 接続 = 0: 接続しない
 */
private void ChangeSettings_BlueTooth(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    try{
    // Bluetooth calls run on a scene worker thread. Looper.prepare gives that thread a looper; it
    // throws if the thread already has one, and that exception is ignored.
    Looper.prepare();}catch(Exception e){}
    // BluetoothAdapterの状態を取得する
    BluetoothAdapter mBluetoothAdapter = SceneSwitchLib.GetDefaultBluetoothAdapter(context);
    if(mBluetoothAdapter == null) {
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Bluetooth), Toast.LENGTH_LONG);
        return;
    }

    try {
        //BLUETOOTHがONの場合は、OFFにする
        if (mBluetoothAdapter.isEnabled()) {
            if (on_off == 0) {
                // 権限の確認（結果は使用していない）
                ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

                mBluetoothAdapter.disable();
            }
        }
        //BLUETOOTHがOFFの場合は、ONにする
        else {
            if (on_off == 1) {
                mBluetoothAdapter.enable();
            }
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    GPS接続設定を変更する
    on_off = 1: 接続 = 0: 接続しない
 */
private void ChangeSettings_Gps(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    // LocationManagerの状態を取得する
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if(lm == null) {
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Gps), Toast.LENGTH_LONG);
        return;
    }

    // gpsが有効かどうか
    boolean flag = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    // Changes GPS only when the current provider state differs from the request. It does so by
    // broadcasting to the system settings widget provider with data custom:3, which flips the
    // state rather than setting it.
    if((flag && (on_off == 0)) ||
       (!flag && (on_off == 1))){
        // 設定ウィジェットへのブロードキャストで有効/無効をトグル変更
        Uri gpsUri = Uri.parse("custom:3");
        Intent gpsIntent = new Intent().setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        gpsIntent.setData(gpsUri);
        context.sendBroadcast(gpsIntent);
    }
}

/*
    マナーモード変更
    on_off 0-off, 1-on
              AudioManager.RINGER_MODE_SILENT     0
              AudioManager.RINGER_MODE_VIBRATE    1
              AudioManager.RINGER_MODE_NORMAL     2
 */
private void ChangeSettings_SilentMode(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    //マナーモードを取得
    AudioManager objAudioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    if(objAudioMgr == null){
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Audio), Toast.LENGTH_LONG);
        return;
    }

    int volumeType = objAudioMgr.getRingerMode();

    // If the ringer is already silent or vibrate, only 0 acts, returning it to normal. If the
    // ringer is normal, 1 picks silent or vibrate from the vibrate_in_silent system setting (0
    // gives silent), and 0 sets normal again. Missing do-not-disturb access surfaces as a toast.
    if(volumeType != AudioManager.RINGER_MODE_NORMAL){

        if(on_off == 0){
            try {
                objAudioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            catch (SecurityException exx) {
                ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Grant_NotificationPolicyAccessPermission), Toast.LENGTH_LONG);
            }
        }
    }
    else {

        try {
            if (on_off == 1) {
                // マナーモード時のバイブ設定
                int vibType = Settings.System.getInt(context.getContentResolver(),
                        "vibrate_in_silent",
                        0);
                if (vibType == 0) {
                    objAudioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    objAudioMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
            } else if (on_off == 0) {
                objAudioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (SecurityException e) {
            ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Grant_NotificationPolicyAccessPermission), Toast.LENGTH_LONG);
        }
    }
}

/*
    着信Vibrate設定を変更する
    サイレントモードとは違うので注意
    on_off   11-着信バイブOFF、メールバイブOFF、待受バイブOFF
             12-着信バイブOFF、メールバイブOFF、待受バイブON
             13-着信バイブON、メールバイブON、待受バイブON
 */

private void ChangeSettings_Vibrate(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    // Values 12 and 13 return here. Only 11 and values outside 11..13 reach the writes below, and
    // 11 turns vibration in silent mode, ringer vibration and vibrate-when-ringing off.
    if((on_off == 13) || (on_off == 12)){
        return;
    }

    //マナーモードを取得
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    if(audioManager == null){
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Audio), Toast.LENGTH_LONG);
        return;
    }

    // Defaults used for values other than 11: vibration in silent mode and ringer vibration are
    // both on.
    int vibrateSilent = 1;
    int vibrateSetting = AudioManager.VIBRATE_SETTING_ON;

    switch(on_off){
        case 11:
            vibrateSilent = 0;
            vibrateSetting = AudioManager.VIBRATE_SETTING_OFF;
            break;
        case 12:
            vibrateSilent = 1;
            vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
            break;
        case 13:
            vibrateSilent = 0;
            vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
            break;
        default:
            vibrateSilent = 1;// どれでもないときは，全部オン
            vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
            break;
    }

    // マナーモード時に振動するか設定
    try {
        Settings.System.putInt(context.getContentResolver(),
                "vibrate_in_silent",
                vibrateSilent);
    }
    catch(Exception e){
        e.printStackTrace();
    }

    // 0-silent
    // 1-vivrate
    // 2-normal
    int volumeType = audioManager.getRingerMode();

    // 2-normalモードになっていたら何もしない
    if(volumeType != AudioManager.RINGER_MODE_NORMAL){
        // In silent or vibrate mode, vibrateSilent is passed directly as the ringer mode: 0 is
        // RINGER_MODE_SILENT and 1 is RINGER_MODE_VIBRATE.
        try {
            audioManager.setRingerMode(vibrateSilent);
        }
        catch(SecurityException e){
            ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Grant_NotificationPolicyAccessPermission), Toast.LENGTH_LONG);
        }
    }

    // 着信音時の振動
    audioManager.setVibrateSetting(
            AudioManager.VIBRATE_TYPE_RINGER,
            vibrateSetting);

    // 1 turns vibration while ringing on; the switch below decides the value for each case.
    int		vibrateWhenRinging = 1;	// 着信振動ON

    // OFF時には着信時の振動もOFF
    switch(on_off) {
        case 11:// 着信バイブOFF、メールバイブOFF、待受バイブOFF
            vibrateWhenRinging = 0;
            break;
        case 12:// 着信バイブOFF、メールバイブOFF、待受バイブON
            if (volumeType == AudioManager.RINGER_MODE_NORMAL)
            {
                vibrateWhenRinging = 0;
            }
            else{
                vibrateWhenRinging = 1;
            }
            break;
        case 13:// 着信バイブON、メールバイブON、待受バイブON
            if ((volumeType != AudioManager.RINGER_MODE_NORMAL))
            {
                vibrateWhenRinging = 0;
            }
            else{
                vibrateWhenRinging = 1;
            }
            break;
        default:
            break;
    }//switch

    // 着信時に振動するか設定
    try {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING,
                vibrateWhenRinging);
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    機内モードを変更する
    on_off  0-off
            1-on
 */
private void ChangeSettings_AirplaneMode(Context context, int _on_off)
{
    if(_on_off == -1){
        return;
    }

    //機内モードをONにする
    //機内モードをOFFにする

    int b = Settings.System.getInt(context.getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0);

    try {
        // Writes the airplane flag only when it differs from the request, then broadcasts the
        // change with the new state. Exceptions, such as a refused write, are logged.
        if ((b == 0) && (_on_off == 1)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 1);

            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", true);
            context.sendBroadcast(intent);
        } else if ((b != 0) && (_on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);

            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", false);
            context.sendBroadcast(intent);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    自動同期を変更する
    on_off 	1-on
            0-off
 */
private void ChangeSettings_AutoSync(Context context, int _on_off)
{
    final ContentResolver resolver = context.getContentResolver();

    // There is no -1 check here: -1 matches neither branch, so nothing changes.
    boolean flag = flag =ContentResolver.getMasterSyncAutomatically();

    if(flag && (_on_off == 0)){
        // true -> false
        ContentResolver.setMasterSyncAutomatically(false);
    }
    else if( !flag && (_on_off == 1)){
        // false -> true
        ContentResolver.setMasterSyncAutomatically(true);
    }
}

/*
    明るさを変更する
    >=1000の場合，自動調節で(値-1000)を調整レベル(0〜255)とする
	-2  =自動調節
	0〜255
*/
private void ChangeSettings_Brightness(Context context, int _level)
{
    if(_level == -1){
        return;
    }

    boolean    adjustedFlag = false;
    // Brightness passed to the helper activity; it stays 128 if nothing below sets it.
    int outLevel = 128;

    // 現在の詳細輝度を取得
    int curLevel = 128;
    // When a setting cannot be read, the defaults of 128 and manual mode are kept.
    try {
        curLevel = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }
    catch(Exception e){
        e.printStackTrace();
    }

    // デフォルト設定
    int curMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

    // 現在の輝度モード取得
    try {
        curMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
    }
    catch(Exception e){
        e.printStackTrace();
    }

    // -2 and values of 1000 or more mean automatic mode; the rest are manual levels. For example,
    // 1128 means automatic with level 128.
    if(((_level == -2) || (_level >= 1000))){
        // 自動調整モード

        // 現在の自動輝度モードを取得
        if(curMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

                adjustedFlag = true;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // パラメータ設定
        float adjustment = getAutoScreenAdjustFloatValue(context, _level);

        // The adjustment is written even if the mode switch above failed, and success here alone
        // is enough to start the immediate refresh.
        try {
            // 自動調整の調整値を設定
            Settings.System.putFloat(context.getContentResolver(),
                    "screen_auto_brightness_adj",
                    adjustment);
            adjustedFlag = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The automatic level, converted to 0..255, is also what the helper activity receives.
        outLevel = getAutoScreenAdjustIntValue(_level);

    }
    else{
        // 手動調整モード
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // API28以上では変換行う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The level is converted by SceneSwitchLib on API 28 and later, then clamped to
            // 1..255. Before API 28, a stored 0 becomes 1 and 300 becomes 255.
            _level = SceneSwitchLib.ConvertBrightnessValueOverPie(_level);
        }

        // 下限，上限チェック
        if(_level < 1){
            _level = 1;
        }
        if(_level > 255){
            _level = 255;
        }

        // 自動モードだった場合か現在設定と違う場合のみ変更
        if((curMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ||
           (curLevel != _level)){
            // The write is skipped when the mode is already manual at the same level, and then no
            // refresh happens either.
            try {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, _level);
                outLevel = _level;
                adjustedFlag = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // The helper activity is started with outLevel only after at least one write succeeded.
    if(adjustedFlag == true) {
        // この時点で即時反映させるため
        ChangeBrightnessImmediately(context, outLevel);
    }
}

/*
    自動調整パラメータ(screen_auto_brightness_adj)の
    値を返す
    type = -1の場合は自動判定
         = 0の場合：-1.0以上1.0以下
         = 1の場合：0.4以上1.6以下
 */
private float		getAutoScreenAdjustFloatValue(Context context, int settingValue){

    // Returns 0.0 for manual values. For automatic values, it maps the 0..255 level linearly onto
    // the device's adjustment range, which is detected once and cached in
    // mScreenAutoBrightnessType. Level 128 gives -1 + 2 * 128 / 255 ≈ 0.004 in the -1..1 range, or
    // 0.4 + 1.2 * 128 / 255 ≈ 1.002 in the 0.4..1.6 range.
    float		outValue = 0.0f;

    if(!((settingValue == -2) || (settingValue >= 1000))){
        return outValue;
    }

    int		targetLevel = getAutoScreenAdjustIntValue(settingValue);

    // 端末によって設定できる値の最小値、最大値が違う。
    // -1.0以上1.0以下 または 0.4以上1.6以下
    // 最初に実行したときに値を設定してエラーが発生するかどうかで判別
    float	negative_target;
    float 	positive_target;

    // 自動調整用のmodeの値が-1（未確定）なら
    if( mScreenAutoBrightnessType == -1 )
    {

        // Detection writes both ends of the -1..1 range. An exception means the device rejects
        // them, so 0.4..1.6 is tried next; if that also fails, -1..1 is assumed. The caller's real
        // write right after overwrites the probe values.
        try {
            // 設定できない値を設定して例外 発生で判別
            Settings.System.putFloat(context.getContentResolver(),
                    "screen_auto_brightness_adj",
                    (float)1.0f);
            Settings.System.putFloat(context.getContentResolver(),
                    "screen_auto_brightness_adj",
                    (float)-1.0f);
            mScreenAutoBrightnessType = 0;
        }
        catch (Exception ex){
            ex.printStackTrace();

            try {
                Settings.System.putFloat(context.getContentResolver(),
                        "screen_auto_brightness_adj",
                        (float) 1.6f);
                Settings.System.putFloat(context.getContentResolver(),
                        "screen_auto_brightness_adj",
                        (float) 0.4f);
                mScreenAutoBrightnessType = 1;
            }
            catch (Exception et){
                mScreenAutoBrightnessType = 0;
                et.printStackTrace();
            }

        }
    }

    // modeの値に従って、調整範囲内の設定値を求める
    if( mScreenAutoBrightnessType == 1) {
        negative_target = (float) 0.4f;
        positive_target = (float) 1.6f;
    }else{
        negative_target = (float) -1.0f;
        positive_target = (float) 1.0f;
    }

    // The arithmetic is all in float, so nothing is truncated; the clamp below keeps the result
    // inside the range.
    float tempLevel = negative_target + (positive_target - negative_target) * targetLevel / 255;

    // 範囲チェック
    if(tempLevel < negative_target){
        tempLevel = negative_target;
    }
    else if(tempLevel > positive_target){
        tempLevel = positive_target;
    }

    outValue = tempLevel;

    return outValue;
}

// 設定された自動輝度設定値を元に-1000して返す
private int		getAutoScreenAdjustIntValue(int settingValue){

    int outValue = 0;

    // Examples: 1128 gives 128, 1300 gives 300 and is clamped to 255, and -2 gives 128; on API 28+
    // the level is then converted like a manual level. The result always lies in 0..255.
    if(settingValue >= 1000){
        // 1000以上は自動明るさ調整の明るさレベル指定値として利用
        outValue = settingValue - 1000;
    }
    else if(settingValue == -2){
        // 指定値ナシ＝自動調整
        outValue = 128;
    }
    else
    {
        outValue = settingValue;
    }

    // API28以上では変換行う
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outValue = SceneSwitchLib.ConvertBrightnessValueOverPie(outValue);
    }

    // 下限チェック
    if(outValue < 0){
        outValue = 0;
    }
    // 上限チェック
    else if(outValue > 255){
        outValue = 255;
    }

    return outValue;
}

/*
    バックライトOFFタイマーを変更する
    level	-2   =無期限
            -1   =変更しない
            0以上=設定値(screen_off_timeout)
*/
private void ChangeSettings_Backlightoff(Context context, long _level)
{
    if(_level == -1){
        return;
    }
    // -2 means never time out: API 23 and later store Integer.MAX_VALUE milliseconds (about 24.8
    // days), and older levels store -1. Any other negative value leaves the setting alone.
    if(_level == -2){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // APIレベル 23以上では最大値を設定する
            _level = 0x7FFFFFFF;
        }
        else {
            // それ以外は-1（無期限）にする
            _level = -1;
        }
    }
    else if(_level < 0){
        return;
    }

    // 変更あるかチェック
    long b = Settings.System.getLong(context.getContentResolver(),
            Settings.System.SCREEN_OFF_TIMEOUT, 0);

    // Writes only when the value differs from the current one, which reads as 0 if unset.
    if(b != _level){
        // 変更あるとき設定
        try {
            Settings.System.putLong(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, _level);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}

/*
    画面の自動回転設定を変更する
    設定はint ACCELEROMETER_ROTATION
          1-自動回転有効
          0-自動回転無効
 */
private void ChangeSettings_AutoRotate(Context context, int _level)
{
    if(_level == -1){
        return;
    }

    // Stays 0 when the setting is absent, so a request for 0 then writes nothing.
    int rotVal = 0;
    // 現在の設定を取得
    try {
        rotVal = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION);

    } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
    }

    // 現在の設定が指定と異なる場合のみ
    if(rotVal != _level) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, _level);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}

/*
    効果音変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_SoundEffects(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    // Same pattern as the other toggles below: read with default 0, write 1 or 0 only when the
    // request differs, and log failures.
    int b = Settings.System.getInt(context.getContentResolver(),
            Settings.System.SOUND_EFFECTS_ENABLED, 0);

    try {
        if ((b == 0) && (on_off == 1)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    ダイヤルパッドのタッチ操作音変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_AudibleTouchTones(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    int b = Settings.System.getInt(context.getContentResolver(),
            Settings.System.DTMF_TONE_WHEN_DIALING, 0);


    try {
        if ((b == 0) && (on_off == 1)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    画面ロック音変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_ScreenLockSounds(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    // Uses the lockscreen_sounds_enabled name directly, with the same read-compare-write pattern
    // as the sound effect toggle.
    int b = Settings.System.getInt(context.getContentResolver(),
            "lockscreen_sounds_enabled", 0);


    try {
        if ((b == 0) && (on_off == 1)) {
            Settings.System.putInt(context.getContentResolver(),
                    "lockscreen_sounds_enabled", 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    "lockscreen_sounds_enabled", 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    タッチ操作時のバイブ変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_HapticFeedback(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    int b = Settings.System.getInt(context.getContentResolver(),
            Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);

    try {

        if ((b == 0) && (on_off == 1)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    ロックパターン有効化変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_LockScreenSecurity(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    try {

        // Reads and writes go to Settings.Secure. Any failure, such as a refused secure write, is
        // caught and logged.
        int b = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCK_PATTERN_ENABLED, 0);

        if ((b == 0) && (on_off == 1)) {
            Settings.Secure.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_ENABLED, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.Secure.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_ENABLED, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

/*
    スライドロックスキップ変更
    on_off 0-off, 1-on
    KeyguardManager.KeyguardLockでキーガードを無効化/再有効化する
 */
private void ChangeSettings_SkipSlideLock(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    boolean 	tempSkipFlag = false;
    synchronized (mSkipSlideLockObject) {
        tempSkipFlag = mSkipSlideLockOn;
    }

    // Turning skipping on only sets and saves the flag; SkipSlideLockScreenProc disables the
    // keyguard later, on screen-on. Turning it off re-enables the keyguard at once, before
    // clearing and saving the flag.
    if(!tempSkipFlag && (on_off == 1)) {
        synchronized (mSkipSlideLockObject) {
            mSkipSlideLockOn = true;
        }

        // 設定保存
        SaveSkipSlideLockState(context);
    }
    else if(tempSkipFlag && (on_off == 0)){

        // キーガード再有効化
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        if (km != null) {
            // A new KeyguardLock with the same tag is created each time, as in the skip and pause
            // paths.
            KeyguardManager.KeyguardLock kk = km.newKeyguardLock("SceneSwitchKeyGuard");

            if(kk != null){
                kk.reenableKeyguard();
            }

            synchronized (mSkipSlideLockObject) {
                mSkipSlideLockOn = false;
            }

            // 設定保存
            SaveSkipSlideLockState(context);
        }
    }
}

/*
    SKIPスライドロック処理を行う
 */
private void SkipSlideLockScreenProc(Context context)
{
    // Called on each screen-on. When the skip flag is set and the lock screen is showing, it
    // requests a keyguard exit, disables the keyguard and then waits 50 ms. The flag is copied
    // under the lock so that the keyguard calls run outside it.
    boolean tempSkipFlag = false;

    // 別スレッドからの変更に対応するようスレッドセーフにする
    synchronized (mSkipSlideLockObject) {
        tempSkipFlag = mSkipSlideLockOn;
    }

    if(tempSkipFlag == true) {
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {

            // KeyguardLockを毎回取得する
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("SceneSwitchKeyGuard");

            if(kl != null ) {
                // ロック画面表示中のみ
                if (km.inKeyguardRestrictedInputMode() == true) {

                    // キーガードの解除を試みる
                    km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
                        @Override
                        public void onKeyguardExitResult(boolean success) {
                            // 結果は使用しない
                        }
                    });

                    kl.disableKeyguard();

                    // 少しウェイトを入れておく
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
    SKIPスライドロック処理を一時的に停止する
 */
private void PauseSkipSlideLockProc()
{
    // Called on each screen-off. While skipping is on, it re-enables the keyguard, so the next
    // screen-on starts from a shown lock screen that SkipSlideLockScreenProc can then pass.
    boolean tempSkipFlag = false;

    // 別スレッドからの変更に対応するようスレッドセーフにする
    synchronized (mSkipSlideLockObject) {
        tempSkipFlag = mSkipSlideLockOn;
    }
    if(tempSkipFlag == true) {
        // キーガード再有効化

        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);//this
        if (km != null) {
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("SceneSwitchKeyGuard");

            if (kl != null) {
                kl.reenableKeyguard();
            }
        }
    }
}

/*
    ロックパターン表示設定変更
    on_off 0-off, 1-on
 */
private void ChangeSettings_UseVisiblePattern(Context context, int on_off)
{
    if(on_off == -1){
        return;
    }

    try {
        int b = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCK_PATTERN_VISIBLE, 0);

        if ((b == 0) && (on_off == 1)) {
            Settings.Secure.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_VISIBLE, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.Secure.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_VISIBLE, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}

	/**
	 * Despite the parameter name, this is the stay-awake flag. 1 writes 3 when the current value
	 * is 0, and 0 writes 0 when the current value is non-zero; other values do nothing.
	 */
	private void ChangeSettings_StayOnWhilePluggedIn(Context context, int setting_BrightnessValue) {

		// -1 : 変更しない
		if (setting_BrightnessValue == -1) {
			return;
		}

		// Reads the global STAY_ON_WHILE_PLUGGED_IN name through Settings.System; any non-zero
		// value counts as on.
		int nNow = GetCurrentStayOnWhilePluggedIn(context);

		try {
			// Not → AC
			if ((nNow == 0) && (setting_BrightnessValue == 1)) {
				SetCurrentStayOnWhilePluggedIn(context, 3);
			} else if ((nNow != 0) && (setting_BrightnessValue == 0)) {
				SetCurrentStayOnWhilePluggedIn(context, 0);
			}
		} catch (Exception ce) {
			ce.printStackTrace();
		}

	}

	private int GetCurrentStayOnWhilePluggedIn(Context context) {
		return GetCurrentStayOnWhilePluggedIn_OverJBMR1(context);
	}

	private int GetCurrentStayOnWhilePluggedIn_OverJBMR1(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0);
	}

	private int GetCurrentStayOnWhilePluggedIn_UnderJBMR1(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.STAY_ON_WHILE_PLUGGED_IN, 0);
	}

	private void SetCurrentStayOnWhilePluggedIn(Context context, int nValue) {
		SetCurrentStayOnWhilePluggedIn_OverJBMR1(context, nValue);
	}

	private void SetCurrentStayOnWhilePluggedIn_OverJBMR1(Context context, int nValue) {
		Settings.System.putInt(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, nValue);
	}

	private void SetCurrentStayOnWhilePluggedIn_UnderJBMR1(Context context, int nValue) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.STAY_ON_WHILE_PLUGGED_IN, nValue);
	}

	/**
	 * Connects to a saved Wi-Fi network for a scene. Settings 10 and 11 find the network by SSID
	 * and setting_Option and connect in two different ways; 12 re-enables all saved networks;
	 * other values fail. Wi-Fi is switched on temporarily if it is off, under a full Wi-Fi lock,
	 * and switched off afterwards only when the scene's Wi-Fi control (original) is -1 or 0.
	 * Returns the network id used, setting_Option for 12, or -1 on failure.
	 */
	private synchronized int ChangeSettings_WifiConn(Context context, int original, int setting, String setting_SSID, int setting_Option, boolean setting_HiddenSSID) {

		final Resources res = context.getResources();

		// -1 : 変更しない
		if (setting == -1) {
			return -1;
		}

		WifiManager WifiMgr = null;
		boolean bNeedTurnWiFiOff = false;
		// 成功時は接続先のネットワークID（12の場合はsetting_Option）を返す
		int conf_networkid = setting_Option;

		// SSIDの指定をチェック
		if ((setting != 12) && setting_SSID.equalsIgnoreCase("")) {
			// An SSID is required for 10 and 11; 12 works without one.
			ShowMessage(res.getString(R.string.msg_WifiConn_NotSpecified_SSID), Toast.LENGTH_LONG);
			return -1;
		}

		WifiMgr = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (WifiMgr == null) {
			ShowMessage(res.getString(R.string.msg_Doesnt_Support_Wifi), Toast.LENGTH_LONG);
			return -1;
		}

		// Wi-Fi LOCK 取得
		WifiManager.WifiLock wlock = WifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "SceneSwitch:SceneSwitchWifiLock");
		// The lock is released at the end only while it is still held.
		if(wlock != null) {
			wlock.acquire();
		}

		// 現在の状態を取得
		try {
			// WiFi OFFの場合は一時的にONにする
			if (!WifiMgr.isWifiEnabled()) {
				try {
					WifiMgr.setWifiEnabled(true);
				} catch(Exception e) {
					// ON にできなくても処理を続ける
				}
				bNeedTurnWiFiOff = true;
			}
		} catch(Exception e) {
			// 状態が取得できない場合はそのまま続ける
		}

		switch (setting) {

			case 10 :
				// Passes 60 retries at 500 ms intervals. The helper returns -2 when the SSID was
				// not found and -1 for any other failure; both end as -1 here.
				conf_networkid = Change_WiFiNetworkConfiguration(context, WifiMgr, setting, setting_SSID, setting_Option, setting_HiddenSSID, 60, 500L);
				if (conf_networkid == -2) {
					ShowMessage(res.getString(R.string.msg_WifiConn_NotSpecified_SSID), Toast.LENGTH_LONG);
					conf_networkid = -1; // 失敗
				} else if (conf_networkid == -1) {
					ShowMessage(res.getString(R.string.msg_WifiConn_Cannot_Set_Fix), Toast.LENGTH_LONG);
					conf_networkid = -1; // 失敗
				}
				break;

			case 11 :
				conf_networkid = Change_WiFiNetworkConfiguration(context, WifiMgr, setting, setting_SSID, setting_Option, setting_HiddenSSID, 60, 500L);
				if (conf_networkid == -2) {
					ShowMessage(res.getString(R.string.msg_WifiConn_NotSpecified_SSID), Toast.LENGTH_LONG);
					conf_networkid = -1; // 失敗
				} else if (conf_networkid == -1) {
					ShowMessage(res.getString(R.string.msg_WifiConn_Cannot_Set_Fix), Toast.LENGTH_LONG);
					conf_networkid = -1; // 失敗
				}
				break;

			case 12 :
				// 全てのネットワークを有効にする
				if (WiFiConfLib.WiFiConfEnableAllNetworks(context, WifiMgr, 60, 500L) != 0) {
					ShowMessage(res.getString(R.string.msg_WifiConn_Cannot_Set_Free), Toast.LENGTH_LONG);
					conf_networkid = -1; // 失敗
				}
				break;

			default:
				conf_networkid = -1; // 失敗
				break;
		}

		// WiFi を切る
		if ((bNeedTurnWiFiOff == true) && ((original == -1) || (original == 0))) {
			// Wi-Fi is not turned off when the scene turns it on (1), so the following
			// ChangeSettings_Wifi call does not have to turn it back on.
			try {
				WifiMgr.setWifiEnabled(false);
			} catch(Exception e) {
				// OFF にできなくても処理を続ける
			}
		}

		if(wlock != null && wlock.isHeld()) {
			wlock.release();
		}

		return conf_networkid;
	}

	/**
	 * Returns -2 when no saved configuration matches the SSID and option. Returns -1 when the list
	 * cannot be read, when updating or saving the hidden-SSID flag fails, or when connecting
	 * fails; otherwise it returns the network id. The hidden flag is written back only when it
	 * differs.
	 */
	private int Change_WiFiNetworkConfiguration(Context context, WifiManager WifiMgr, int setting, String setting_SSID, int setting_Option, boolean setting_HiddenSSID, int retrycount, long retryinterval) {

		int ret = -1;

		if (WifiMgr == null){
			return -1;
		}

		// ネットワーク一覧出力
		List<WifiConfiguration> lstWifiConf = WiFiConfLib.WiFiConfGetNetworkConfigs(context, WifiMgr, retrycount, retryinterval);
		if (lstWifiConf == null) {
			return -1;
		}
		int i = WiFiConfLib.WiFiConfGetIndex(lstWifiConf, setting_SSID, setting_Option);
		if (i < 0){
			// SSIDの指定が間違っていた場合の処理
			return -2;
		}

		WifiConfiguration wc = lstWifiConf.get(i);

		int networkid = wc.networkId;

		// hidden SSID を指定されたようにセットしておく
		if (wc.hiddenSSID != setting_HiddenSSID) {

			wc.hiddenSSID = setting_HiddenSSID;

			// WiFiNetworkのアップデート
			if (WifiMgr.updateNetwork(wc) == -1){
				return -1;
			}

			// 保存
			if (WifiMgr.saveConfiguration() == false){
				return -1;
			}
		}


		// 10 uses the fixed-network connect helper and 11 the priority one. Both return 0 on
		// success, which becomes the network id.
		switch (setting) {
			case 10 :
				ret = WiFiConfLib.WiFiConfConnectFixNetwork(context, WifiMgr, networkid, 60, 500L);
				if (ret == 0) {
					ret = networkid;
				} else {
					ret = -1;
				}
				break;
			case 11 :
				ret = WiFiConfLib.WiFiConfConnectPriorityNetwork(context, WifiMgr, networkid, 60, 500L);
				if (ret == 0) {
					ret = networkid;
				} else {
					ret = -1;
				}
				break;
			default :
				ret = networkid;
				break;
		}

		return ret;
	}

	/**
	 * SettingValue only gates the change, with -1 skipping it. VolValue is written as is, with no
	 * UI flag. A SecurityException, which setStreamVolume can throw under do-not-disturb, becomes
	 * a toast.
	 */
	private void ChangeSettings_SoundVolume(Context context, int StreamType, int SettingValue, int VolValue) {

		// -1 : 変更しない
		if (SettingValue == -1) {
			return;
		}

		final Resources res = context.getResources();

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager == null) {
			ShowMessage(res.getString(R.string.msg_Doesnt_Support_Audio), Toast.LENGTH_LONG);
			return;
		}

		try {
			audioManager.setStreamVolume(StreamType, VolValue, 0);
		} catch (SecurityException e) {
			ShowMessage(res.getString(R.string.msg_Doesnt_Grant_NotificationPolicyAccessPermission), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Codes 0..8 map to the widget name colours; 7 and any unknown code give black.
	 */
	private int getColorFromCode(int colorcode) {

		int ret = SceneSwitch.DEF_COLOR_BLACK;

		switch (colorcode) {

		// 黒
		case 0:
			ret = SceneSwitch.DEF_COLOR_BLACK;
			break;

		// 白
		case 1:
			ret = SceneSwitch.DEF_COLOR_WHITE;
			break;

		// 赤
		case 2:
			ret = SceneSwitch.DEF_COLOR_RED;
			break;

		// オレンジ
		case 3:
			ret = SceneSwitch.DEF_COLOR_ORANGE;
			break;

		// 黄色
		case 4:
			ret = SceneSwitch.DEF_COLOR_YELLOW;
			break;

		// 緑
		case 5:
			ret = SceneSwitch.DEF_COLOR_GREEN;
			break;

		// 青
		case 6:
			ret = SceneSwitch.DEF_COLOR_BLUE;
			break;

		case 7:
			ret = SceneSwitch.DEF_COLOR_BLACK;
			break;

		// グレー
		case 8:
			ret = SceneSwitch.DEF_COLOR_GRAY;
			break;
		}

		return ret;
	}

	/**
	 * Callable from worker, timer and sensor threads. The text travels in a Bundle to the
	 * main-looper handler, which shows it as a toast.
	 */
	private void ShowMessage(String errmsg, final int length) {

		final Message msg = new Message();
		final Bundle b = new Bundle();
		b.putString("errormsg", errmsg);
		msg.setData(b);
		this.miToastLength = length;
		ToastMsghandler.sendMessage(msg);
	}

	/**
	 * An empty path or a missing file shows a message and resets the wallpaper to the system
	 * default. Otherwise the image is decoded with a sample size, scaled down to fit the
	 * wallpaper's desired size, rotated according to its EXIF orientation and set. The
	 * intermediate bitmaps are recycled afterwards.
	 */
	private void ChangeSettings_Wallpaper(Context context, String wppaperfilepath) {

		final Resources res = context.getResources();
		WallpaperManager wppaperManager = WallpaperManager.getInstance(context);

		if (wppaperfilepath.equals("")) {
			// 既定のWallpaperに戻す
			ShowMessage(res.getString(R.string.msg_Cannot_LoadWallpaper), Toast.LENGTH_LONG);

			try {
				wppaperManager.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		if(!new File(wppaperfilepath).exists()) {
			// 既定のWallpaperに戻す
			ShowMessage(res.getString(R.string.msg_Cannot_LoadWallpaper), Toast.LENGTH_LONG);

			try {
				wppaperManager.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		// 画像の向きを判断
		int orientation = SceneBitmapLib.getExifOrientation(wppaperfilepath);

		// Bitmap取得
		Bitmap bmp = null;
		Bitmap bmpscale = null;
		Bitmap bmprotate = null;

		final int nDisplayWidth  = wppaperManager.getDesiredMinimumWidth();
		final int nDisplayHeight = wppaperManager.getDesiredMinimumHeight();

		// どちらかが取得できない場合は既定のサイズを使う
		final boolean bValidSize = (nDisplayWidth > 0) && (nDisplayHeight > 0);
		// When the desired size is unavailable, 960 × 854 is used instead.
		final int nWidth = bValidSize ? nDisplayWidth : 960;
		final int nHeight = bValidSize ? nDisplayHeight : 854;

		BitmapFactory.Options options = null;
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Bounds-only decode: this reads the image size without allocating pixels.
		BitmapFactory.decodeFile(wppaperfilepath, options);
		int lWidth = options.outWidth;
		int lHeight = options.outHeight;

		if ((lWidth > 0) && (lHeight > 0)) {

			// Wallpaperとして適切なサイズを算出
			int scale = 1;

			// 横に90度回転させる必要がある場合、アスペクト比が変わるので、それを考慮する
			if ((orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
				// For 90 and 270 degree images, the target width and height are swapped before
				// choosing the sample size, since the image will be turned sideways.
				scale = SceneBitmapLib.getBitmapScale(nHeight, nWidth, lWidth, lHeight);
			} else {
				scale = SceneBitmapLib.getBitmapScale(nWidth, nHeight, lWidth, lHeight);
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;

			try {
				bmp = BitmapFactory.decodeFile(wppaperfilepath, options);
			} catch (OutOfMemoryError e1) {
				bmp = null;
				// On an out-of-memory error, the sample size is doubled and decoding is tried once
				// more with a low-resolution notice. A second failure gives up.
				options.inSampleSize *= 2;

				try {
					ShowMessage(context.getString(R.string.msg_WallpaperLowResolution), Toast.LENGTH_LONG);
					bmp = BitmapFactory.decodeFile(wppaperfilepath, options);
				} catch (OutOfMemoryError e2) {
					bmp = null;
					ShowMessage(context.getString(R.string.msg_InsufficientMemory), Toast.LENGTH_LONG);
					return;
				}
			}

			// A null result without an exception ends here with a message, leaving the current
			// wallpaper in place.
			if (bmp == null) {
				ShowMessage(res.getString(R.string.msg_Cannot_LoadWallpaper), Toast.LENGTH_LONG);
				return;
			}

			// bitmapの幅・高さを求める
			int bmpwidth = bmp.getWidth();
			int bmpheight = bmp.getHeight();

			// 回転後の幅・高さ
			int rotwidth = bmpwidth;
			int rotheight = bmpheight;

			// 回転させる場合に使用
			Matrix matrix = new Matrix();
			boolean bRotate = false;

			// For 90 and 270 degree turns, the width and height are swapped for the fit
			// calculation below.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					bRotate = true;

					rotwidth = bmpheight;
					rotheight = bmpwidth;

					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					bRotate = true;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					bRotate = true;

					rotwidth = bmpheight;
					rotheight = bmpwidth;
					break;
			}

			// The larger ratio decides the scale, so both sides fit. A 1920 × 1080 image with
			// target 960 × 854 gives ratios 2.0 and 1.26, so it is scaled by 2 to 960 × 540.
			// Rotated 90 degrees, the ratios are 1.125 and about 2.25, giving 854 × 480 before
			// rotation and 480 × 854 after.
			float xrate = (float) rotwidth / nWidth;
			float yrate = (float) rotheight / nHeight;
			bmpscale = null;
			bmprotate = null;
			float scalerate = 1.0f;

			try {

				scalerate = Math.max(xrate, yrate);
				if (scalerate > 1.0f) {
					bmpscale = Bitmap.createScaledBitmap(bmp,
							(int) (bmpwidth / scalerate), (int) (bmpheight / scalerate),
							false);
				} else {
					// Images that already fit are copied at their size, never enlarged.
					bmpscale = Bitmap.createBitmap(bmp);
				}

				if (bRotate == true) {
					bmprotate = Bitmap.createBitmap(bmpscale, 0, 0, bmpscale.getWidth(), bmpscale.getHeight(), matrix, false);
				} else {
					bmprotate = Bitmap.createBitmap(bmpscale);
				}

				// Set only after scaling and rotation succeed; memory and I/O errors are reported
				// as toasts.
				wppaperManager.setBitmap(bmprotate);
			} catch (OutOfMemoryError e) {
				ShowMessage(context.getString(R.string.msg_InsufficientMemory), Toast.LENGTH_LONG);
			} catch (IOException e) {
				ShowMessage(e.getMessage(), Toast.LENGTH_LONG);
			}

			try {
				if (bmprotate != null) {
					bmprotate.recycle();
				}
				if (bmpscale != null) {
					bmpscale.recycle();
				}
				if (bmp != null) {
					bmp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// A file whose size cannot be read is treated like a missing file, and the wallpaper
			// is reset.
			ShowMessage(res.getString(R.string.msg_Cannot_LoadWallpaper), Toast.LENGTH_LONG);
			try {
				wppaperManager.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * startupstr is a flattened component name. An empty one, or a failed launch, shows a toast
	 * that includes the app name.
	 */
	private void Startup_AppComponent(Context context, String name, String startupstr) {

		if (startupstr.equalsIgnoreCase("")) {
			ShowMessage(context.getString(R.string.msg_StartApp_Cannot_StartApp), Toast.LENGTH_LONG);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(ComponentName.unflattenFromString(startupstr));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 起動に失敗した時の処理
			ShowMessage(context.getString(R.string.msg_StartApp_Cannot_StartApp) + "\n\n[" + name + "]", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Rebuilds a stored shortcut Intent from its parts: action, MIME type, component, data URI,
	 * flags and simple typed extras. An empty string means that part is absent. NEW_TASK is always
	 * added to the flags because the launch comes from a service.
	 */
	private void Startup_ShortcutComponent(Context context, String name,
			String action, String component, String type, int flags, String data,
			int extracnt, List<String> strKey, List<String> strType, List<String> strValue) {

		Intent intent = null;

		if (action.equalsIgnoreCase("") == false) {

			intent = new Intent(action);

		} else {
			intent = new Intent();
		}

		if (type.equalsIgnoreCase("") == false) {
			intent.setType(type);
		}

		if (component.equalsIgnoreCase("") == false) {
			intent.setComponent(ComponentName.unflattenFromString(component));
		}

		// フラグ
		int intent_flags = Intent.FLAG_ACTIVITY_NEW_TASK;
		if (flags != 0) {
			intent_flags = flags;
		}

		if (data.equalsIgnoreCase("") == false) {
			intent.setData(Uri.parse(data));
		}

		// Each extra's type name selects the parser, and unknown type names, including array and
		// list types, are skipped. For example, type Integer with value 42 stores the int 42, and
		// type Character with value abc stores 'a'.
		for (int i = 0; i < extracnt; i++) {

			String str_key = strKey.get(i);

			if (str_key.equalsIgnoreCase("")) {
				continue;
			}

			String str_type = strType.get(i);

			if (str_type.equalsIgnoreCase("")) {
				continue;
			}

			String str_value = strValue.get(i);

			if (str_value.equalsIgnoreCase("")) {
				continue;
			}

			// 型名（パッケージ名を除いたもの）に応じてextraを設定する

			if (str_type.equalsIgnoreCase("String")) {

				intent.putExtra(str_key, str_value);

			} else if (str_type.equalsIgnoreCase("Integer")) {

				intent.putExtra(str_key, Integer.parseInt(str_value));

			} else if (str_type.equalsIgnoreCase("Boolean")) {

				intent.putExtra(str_key, Boolean.valueOf(Boolean.parseBoolean(str_value)));

			} else if (str_type.equalsIgnoreCase("Byte")) {

				intent.putExtra(str_key, Byte.valueOf(Byte.parseByte(str_value)));

			} else if (str_type.equalsIgnoreCase("Character")) {

				intent.putExtra(str_key, str_value.charAt(0));

			} else if (str_type.equalsIgnoreCase("Float")) {

				intent.putExtra(str_key, Float.parseFloat(str_value));

			}  else if (str_type.equalsIgnoreCase("Double")) {

				intent.putExtra(str_key, Double.valueOf(Double.parseDouble(str_value)));

			} else if (str_type.equalsIgnoreCase("Long")) {

				intent.putExtra(str_key, Long.valueOf(Long.parseLong(str_value)));

			} else if (str_type.equalsIgnoreCase("Short")) {

				intent.putExtra(str_key, Short.valueOf(Short.parseShort(str_value)));

			} else if (str_type.equalsIgnoreCase("CharSequence")) {

				intent.putExtra(str_key, str_value);

				// 未対応
				// String[]
				// boolean[]
				// Integer[]
				// CharSequence[]
				// ArrayList etc

			}
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | intent_flags);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 起動に失敗した時の処理
			ShowMessage(context.getString(R.string.msg_StartApp_Cannot_Start_Shortcut) + "\n\n[" + name + "]", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Stored action names are translated by getActionIntent. For ACTION_DIAL all non-digits are
	 * removed and tel: is added, so (012) 345-67 becomes tel:01234567. For ACTION_SENDTO the
	 * address is trimmed and mailto: is added.
	 */
	private void Startup_ActionComponent(Context context, String action, String data) {

		if (action.equalsIgnoreCase("ACTION_DIAL")) {
			data = "tel:" + data.replaceAll("[^0-9]", "");
		} else if (action.equalsIgnoreCase("ACTION_SENDTO")) {
			data = "mailto:" + data.trim();
		}

		final String _action = getActionIntent(action);

		if (_action.equalsIgnoreCase("")) {
			ShowMessage(context.getString(R.string.msg_StartApp_Cannot_StartApp), Toast.LENGTH_LONG);
			return;
		}

		Intent intent = new Intent(_action);

		if (data.equalsIgnoreCase("") == false) {
			intent.setData(Uri.parse(data));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 起動に失敗した時の処理
			ShowMessage(context.getString(R.string.msg_StartApp_Cannot_StartAction), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Only three names are recognized. Anything else returns an empty string, which
	 * Startup_ActionComponent reports as a launch failure.
	 */
	private String getActionIntent(String action) {

		if (action.equalsIgnoreCase("ACTION_VIEW")) {
			return Intent.ACTION_VIEW;
		} else if (action.equalsIgnoreCase("ACTION_DIAL")) {
			return Intent.ACTION_DIAL;
		} else if (action.equalsIgnoreCase("ACTION_SENDTO")) {
			return Intent.ACTION_SENDTO;
		}

		return "";
	}

	/**
	 * Hides the overlay first when it may be visible, then starts Activity_Dummy with the level to
	 * apply. The receiver's brightness-done branch shows the overlay again under the same
	 * condition.
	 */
	private void ChangeBrightnessImmediately(Context context, int Brightness) {

		if (mbShowFlickSwitch == true) {
			if (mFlickSwitch != null) {

				synchronized(mFlickSwitchVisibleLockObject) {
					if ((this.mTriggerOfShowing == 0) ||
							(mbFlickSwitchSetVisible == true)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mFlickSwitch.setVisibility(View.GONE);  // 非表示
							}
						});
					}
				}

			}
		}

		// ダミーActivityを起動し、その中でBrightnessをセットする。

		Intent intent = new Intent(context, Activity_Dummy.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("BrightnessValue", Brightness);
		context.startActivity(intent);
	}

	/**
	 * Creates the overlay, replacing any existing view. It starts hidden, with the app icon as
	 * background and alpha from the saved transparency. It is placed at the saved top-left,
	 * clamped so its far edges stay on screen, or centred when no position is saved. The touch
	 * listener is attached last.
	 */
	private void CreateFlickSwitch(final Context context) {

		final SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", Service.MODE_PRIVATE);
		int nLast_X = pref.getInt("key_flickswitch_x", -1);
		int nLast_Y = pref.getInt("key_flickswitch_y", -1);
		mFlickSwitchTransparency = pref.getInt("key_flickswitch_trans", 50);

		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {

			// An existing view is removed from the window before it is replaced, so two overlays
			// never coexist.
			if(mFlickSwitch != null) {
				windowManager.removeView(mFlickSwitch);
				mFlickSwitch = null;
			}

			try {
				mFlickSwitch = View.inflate(context, R.layout.layout_dummy, null);

				Drawable image = ResourcesCompat.getDrawable(getResources(), R.drawable.icon, null);
				SceneSwitchLib.SetImageViewBackground(mFlickSwitch, image);

				synchronized(mFlickSwitchVisibleLockObject) {
					mbFlickSwitchSetVisible = false;
				}

				mFlickSwitch.setVisibility(View.GONE);  // 非表示

				// 初期化処理
				mFlickSwitchLayoutParam = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						GetFlickSwitchOverlayParams(),
						GetFlickSwitchLayoutParams(),
						PixelFormat.TRANSLUCENT);

				// 置き場所を左上を起点にして指定する。
				final Point p = SceneSwitchLib.GetDefaultDisplaySize(context);

				final int x = p.x;
				final int y = p.y;

				int height = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
				height = AndroidDisplayUtil.Svc_dipToPixel(context, height);

				int width = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
				width = AndroidDisplayUtil.Svc_dipToPixel(context, width);

				// A saved position is clamped so the right and bottom edges stay on screen. For
				// example, on a 1080 × 1920 screen with a switch size of 144, a saved y of 1850
				// becomes 1920 - 144 = 1776.
				if ((nLast_X >= 0) && (nLast_Y >= 0)) {
					// 保存された位置に置く

					int nTmp_Y = nLast_Y;

					// 画面からはみ出る場合は画面内部におさめるようにする
					if ((nLast_Y + height) > y) {
						nTmp_Y = y - height;
					}

					// 画面からはみ出る場合は画面内部におさめるようにする
					int nTmp_X = nLast_X;
					if ((nLast_X + width) > x) {
						nTmp_X = x - width;
					}

					mFlickSwitch_X = nTmp_X;
					mFlickSwitch_Y = nTmp_Y;

				} else {
					// 中央に置く

					int nTmp_X = (x / 2) - (width / 2);
					// Centred placement: 1080 × 1920 with size 144 gives (468, 888). Negative
					// results from a very small screen become 0.
					int nTmp_Y = (y / 2) - (height / 2);

					mFlickSwitch_X = nTmp_X;
					mFlickSwitch_Y = nTmp_Y;

					// エラーにならないように画面からはみ出す場合の処理
					if (mFlickSwitch_X < 0) {
						mFlickSwitch_X = 0;
					}
					if (mFlickSwitch_Y < 0) {
						mFlickSwitch_Y = 0;
					}
				}

				// Gravity LEFT|TOP makes x and y absolute offsets from the top-left corner,
				// matching the tracked coordinates.
				mFlickSwitchLayoutParam.gravity = Gravity.LEFT | Gravity.TOP;
				mFlickSwitchLayoutParam.x = mFlickSwitch_X;
				mFlickSwitchLayoutParam.y = mFlickSwitch_Y;
				mFlickSwitchLayoutParam.alpha = ((float)(100.0f - mFlickSwitchTransparency)) / 100.0f;
				windowManager.addView(mFlickSwitch, mFlickSwitchLayoutParam);
			} catch(Exception e) {
				ShowMessage(e.getLocalizedMessage(), Toast.LENGTH_LONG);
			}

			mFlickSwitch.setOnTouchListener(FlickSwitchMoving);
		}
	}


	/*
	 * FlickSwitchParametersを取得する(Android 8対応)
	 */
	private int GetFlickSwitchOverlayParams() {

		// API 26 and later overlays use TYPE_APPLICATION_OVERLAY; older levels use
		// TYPE_SYSTEM_ERROR.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				GetGetFlickSwitchOverlayParams_OverO() : GetGetFlickSwitchOverlayParams_UnderO();
	}

	/*
	 * FlickSwitchLayoutParametersを取得する(Android 11対応)
	 */
	private int GetFlickSwitchLayoutParams() {

		// API 30 and later drop FLAG_LAYOUT_INSET_DECOR. The other flags keep the overlay
		// unfocusable and let touches outside it pass through to other windows.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
				GetGetFlickSwitchLayoutParams_OverR() : GetGetFlickSwitchLayoutParams_UnderR();
	}

/**************************************************************************************************
 * FlickSwitches
 *************************************************************************************************/
	/*
	 * FlickSwitch(の構成変数)を準備する
	 */
	private void PrepareFlickSwitch(Context context) {

		// Loads the settings, then applies visibility. Requires the overlay layout params that
		// CreateFlickSwitch built.
		LoadFlickSwitchInfoFromPref(context);
		FlickSwitchChangeDisplay(context, mbShowFlickSwitch
				, mTriggerOfShowing
				, mFlickSwitchShakeLevel);
	}

	/*
	 * FlickSwitch(の構成変数)を設定ファイルから読みこむ
	 */
	private void LoadFlickSwitchInfoFromPref(Context context) {

		// Reads all overlay preferences. The hide delay is clamped to 1..60 seconds and stored as
		// milliseconds, and the shake level is clamped to 1..10. It then reloads the eight
		// direction scenes, re-places the overlay and applies the transparency.
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		int ishow = pref.getInt("key_show_flickswitch", 0);
		mTriggerOfShowing = pref.getInt("key_flickswitch_trigger"
				, 0);
		//FlickSwitchを非表示にするまでの時間(秒)
		mlTimeToDisappear = pref.getInt("key_flickswitch_timedisappear"
				, 5);
		if (mlTimeToDisappear < 1) {
			mlTimeToDisappear = 1;
		} else if (mlTimeToDisappear > 60) {
			mlTimeToDisappear = 60;
		}
		mlTimeToDisappear *= 1000;
		mFlickSwitchShakeLevel = pref.getInt("key_flickswitch_shakelevel"
				, 5);
		if (mFlickSwitchShakeLevel < 1) {
			mFlickSwitchShakeLevel = 1;
		} else if (mFlickSwitchShakeLevel > 10) {
			mFlickSwitchShakeLevel = 10;
		}
		GetFliskSwitchScenes(context, -1);
		if (ishow == 1)
			mbShowFlickSwitch = true;
		else
			mbShowFlickSwitch = false;
		int iX = pref.getInt("key_flickswitch_x", -1);
		int iY = pref.getInt("key_flickswitch_y", -1);
		MoveInitialFlickSwitchPosition(context, iX, iY);
		mFlickSwitchTransparency = pref.getInt("key_flickswitch_trans"
				, 50);
		ChangeFlickSwitchTransparency(context, mFlickSwitchTransparency);
	}

	/*
	 * FlickSwitchの位置を決める
	 */
	private void MoveInitialFlickSwitchPosition(Context context, int iX, int iY) {

		// Both coordinates negative means no saved position, which gives the centre. Otherwise
		// each coordinate is clamped to 0..screen size minus switch size, so on a screen 1080 wide
		// with size 144, an x of 2000 becomes 936. The result is written to the layout params and
		// applied, and errors are ignored.
		WindowManager wm = (WindowManager)context.getSystemService(WINDOW_SERVICE);
		if (wm == null)
			return;

		//画面サイズを取得する
		Point displaysize = SceneSwitchLib.GetDefaultDisplaySize(context);
		int iDispWidth = displaysize.x;
		int iDispHeight = displaysize.y;
		//FlickSwitchのサイズをdipからピクセルに変換する
		int iWidth = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
		iWidth = AndroidDisplayUtil.Svc_dipToPixel(context, iWidth);
		int iHeight = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
		iHeight = AndroidDisplayUtil.Svc_dipToPixel(context, iHeight);
		if (iX < 0 && iY < 0) {
			mFlickSwitch_X = iDispWidth/2 - iWidth/2;
			mFlickSwitch_Y = iDispHeight/2 - iHeight/2;
		} else {
			if (iX < 0)
				iX = 0;
			else if (iX > (iDispWidth - iWidth)) {
				iX = iDispWidth - iWidth;
			}
			if (iY < 0)
				iY = 0;
			else if (iY > (iDispHeight - iHeight)) {
				iY = iDispHeight - iHeight;
			}
			mFlickSwitch_X = iX;
			mFlickSwitch_Y = iY;
		}
		//念のためにチェックを入れておく
		if (mFlickSwitch_X < 0) {
			mFlickSwitch_X = 0;
		}
		if (mFlickSwitch_Y < 0) {
			mFlickSwitch_Y = 0;
		}
		mFlickSwitchLayoutParam.x = mFlickSwitch_X;
		mFlickSwitchLayoutParam.y = mFlickSwitch_Y;
		if (mFlickSwitch == null) {
			CreateFlickSwitch(context);
		}
		try {
			wm.updateViewLayout(mFlickSwitch, mFlickSwitchLayoutParam);
		} catch (Exception ex) { }
	}

	/*
	 * フリックの向きを判定する
	 */
	private int CheckFlickDirection(int iX, int iY, int iX2, int iY2) {
		// Returns 1 up, 2 right, 3 down, 4 left, 5 up-right, 6 down-right, 7 down-left or 8
		// up-left. Screen y grows downward, so positive angles point down. Each straight direction
		// covers a 45-degree sector centred on its axis, and the diagonals take the gaps. A move
		// of (+50, +50) gives atan2 = π/4 ≈ 0.785, between π/8 and 3π/8, so the result is 6
		// (down-right).
		final double PI = 3.141592653589793;
		final double PI_1_8 = PI * 0.125;		//PI/8
		final double PI_3_8 = PI * 0.375;		//PI*3/8
		final double PI_5_8 = PI * 0.625;		//PI*5/8
		final double PI_7_8 = PI * 0.875;		//PI*7/8

		double fSita = Math.atan2((iY2 - iY), (iX2 - iX));
		if (fSita >= PI_3_8 && fSita <= PI_5_8) {
			//下向き
			return 3;
		} else if (fSita >= -PI_1_8 && fSita <= PI_1_8) {
			//右向き
			return 2;
		} else if (fSita >= -PI_5_8 && fSita <= -PI_3_8) {
			//上向き
			return 1;
		} else if ((fSita >= PI_7_8) || (fSita <= -PI_7_8)) {
			//左向き
			return 4;
		} else if (fSita > -PI_1_8 && fSita < PI_3_8) {
			//右下向き
			return 6;
		} else if (fSita > -PI_3_8 && fSita < -PI_1_8) {
			//右上向き
			return 5;
		} else if (fSita > -PI_7_8 && fSita < -PI_5_8) {
			//左上向き
			return 8;
		} else {
			//左下
			return 7;
		}
	}

	/*
	 * FlickSwitch上でロングタッチされた時の処理
	 */
	private void LongTouchProc() {

		// Runs on the long-press timer thread. Drag mode starts and the hide timer is cancelled,
		// so the overlay stays visible while being moved. As feedback, the image is shown 1.5
		// times larger, so 96 pixels becomes 144. The stored drawable is cast to BitmapDrawable.
		mbFlickSwitchMovingMode = true;
		ClearFlickSwitchHideTimer();
		//＜FlickSwitch＞ボタンを一時的に拡大表示する
		if (mFlickSwitchDrawable == null) {
			return;
		}
		Bitmap orgBmp = ((BitmapDrawable)mFlickSwitchDrawable).getBitmap();
		float fScale = 1.5f;
		Bitmap scaledBmp = Bitmap.createScaledBitmap(orgBmp, (int)(orgBmp.getWidth() * fScale)
				, (int)(orgBmp.getHeight() * fScale), false);
		final Drawable touchDrawable = new BitmapDrawable(mContext.getResources(), scaledBmp);
		try {
			if (mFlickSwitch != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						SceneSwitchLib.SetImageViewBackground(mFlickSwitch, touchDrawable);
					}
				});
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
		// The timer is dropped here because it has fired; the move and release code check for null
		// before cancelling.
		mLongTouchTimer = null;
	}

	/*
	 * FlickSwitch表示を変更する
	 */
	private void FlickSwitchChangeDisplay(Context context, boolean bNewStatus, int iTrigger, int iShakeLevel) {

		// Resets the hide timer, the shake listener and the visibility first, so switching modes
		// leaves nothing behind. Then mode 1 waits for screen-on, mode 2 waits for shakes, and any
		// other mode shows the overlay now.
		ClearFlickSwitchHideTimer();
		//振る感度を利用していなくても、一旦解除して振る設定が無くなったことを反映させる
		UnregisterShakeSensors();
		HideFlickSwitch();
		if (bNewStatus) {
			if (iTrigger == 1) {
				//トリガーが1の場合はここでは表示しない
			} else if (iTrigger == 2) {
				RegisterShakeSensors(context, iShakeLevel);
			} else {
				ShowFlickSwitch(context);
			}
		}
	}

	/**
	 * Cancels the pending hide and interrupts the helper thread, holding both the instance monitor
	 * and the timer lock.
	 */
	private synchronized void ClearFlickSwitchHideTimer() {

		synchronized (mFlickSwitchHideTimerLockObject) {
			if (mFlickSwitchHideTimer != null) {
				mFlickSwitchHideTimer.cancel();
				mFlickSwitchHideTimer.purge();
				mFlickSwitchHideTimer = null;
			}
			if (mFlickSwitchHideThread != null) {
				mFlickSwitchHideThread.interrupt();
				mFlickSwitchHideThread = null;
			}
		}
	}

	/**
	 * A non-positive delay becomes 1 ms. Any previous hide is cancelled, then a helper thread
	 * creates a non-daemon Timer that calls HideFlickSwitch once after flTimer milliseconds.
	 */
	private synchronized void StartFlickSwitchHideTimer(final Context context, long lTime) {

		synchronized (mFlickSwitchHideTimerLockObject) {
			if (lTime <= 0) {
				lTime = 1;
			}
			final long flTimer = lTime;
			if (mFlickSwitchHideTimer != null) {
				mFlickSwitchHideTimer.cancel();
				mFlickSwitchHideTimer.purge();
				mFlickSwitchHideTimer = null;
			}
			if (mFlickSwitchHideThread != null) {
				mFlickSwitchHideThread.interrupt();
				mFlickSwitchHideThread = null;
			}
			mFlickSwitchHideThread = new Thread(new Runnable() {
				public void run() {
					try {
						mFlickSwitchHideTimer = new Timer(false);
						mFlickSwitchHideTimer.schedule(new TimerTask() {
							public void run() {
								try {
									// Gives the timer thread a looper; the exception thrown when
									// it already has one is ignored.
									Looper.prepare();
								} catch( Exception ex ){
									//既にLooperが準備されている場合は無視する
								}
								//FlickSwitch非表示
								HideFlickSwitch();
							}
						}, flTimer);
					} catch( Exception ex ){
						ex.printStackTrace();
					}
				}
			});
			mFlickSwitchHideThread.setDaemon(false);
			mFlickSwitchHideThread.start();
		}
	}

	/*
	 * フリックスイッチを表示する
	 */
	private void ShowFlickSwitch(Context context) {

		//表示
		if (mFlickSwitch == null) {
			// Created here if the view does not exist yet.
			CreateFlickSwitch(context);
		}
		try {
			synchronized (mFlickSwitchVisibleLockObject) {
				// The flag is set under the lock before the post, so a brightness-done reply that
				// arrives in between still restores visibility.
				mbFlickSwitchSetVisible = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						mFlickSwitch.setVisibility(View.VISIBLE);
						//FlickSwitch.getY()ではなく自家製の座標変数を使用する
						mFlickSwitch_X = mFlickSwitchLayoutParam.x;
						mFlickSwitch_Y = mFlickSwitchLayoutParam.y;
					}
				});
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
	}

	/*
	 * フリックスイッチを非表示にする
	 */
	private void HideFlickSwitch() {

		try {
			if (mFlickSwitch != null) {
				synchronized (mFlickSwitchVisibleLockObject) {
					// The flag is cleared at once, but the view change and the reset of the
					// enlarged drag image run later on the main thread.
					mbFlickSwitchSetVisible = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							if (mFlickSwitchDrawable != null) {
								SceneSwitchLib.SetImageViewBackground(mFlickSwitch, mFlickSwitchDrawable);
							}
							mFlickSwitch.setVisibility(View.GONE);
						}
					});
				}
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
	}

	/*
	 * フリックスイッチの表示を変更する
	 */
	private void ChangeFlickSwitchView(final Context context, int iNewStatus) {

		//FlickSwitchがまだ作成されていない場合はスルー
		if (mFlickSwitch == null)
			return;
		// Draws the ic_scene_overlay frame over the scene bitmap after resizing the bitmap to the
		// frame's size. The result is scaled to a size_FlickSwitch square if needed and installed
		// on the main thread.
		Bitmap orgBmp2 = ((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_scene_overlay, null)).getBitmap();
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		int iIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(iNewStatus)
				, -3);
		Bitmap orgBmp = GetSceneBitmap(context, iNewStatus, iIconCode);
		//ベースとなるbitmapをオーバーレイ画像のサイズに合わせる
		Bitmap baseBmp = SceneBitmapLib.AdjustFlickSwitchBmpSize(
				orgBmp, orgBmp2.getWidth(), orgBmp2.getHeight());
		Canvas canvas = new Canvas(baseBmp);
		canvas.drawBitmap(orgBmp2, 0, 0, null);
		int iWidth = (int)(getResources().getDimension(R.dimen.size_FlickSwitch));
		if (baseBmp.getHeight() != iWidth || baseBmp.getWidth() != iWidth) {
			baseBmp = Bitmap.createScaledBitmap(baseBmp, iWidth, iWidth, false);
		}
		final Drawable drawable = new BitmapDrawable(context.getResources(), baseBmp);
		try {
			if (mFlickSwitch != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						SceneSwitchLib.SetImageViewBackground(mFlickSwitch, drawable);
						mFlickSwitchDrawable = mFlickSwitch.getBackground();
					}
				});
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
		// Reads the background now, before the posted runnable has run; the runnable stores the
		// new background again when it runs.
		mFlickSwitchDrawable = mFlickSwitch.getBackground();
	}

	/*
	 * FlickSwitchの透明度を変更する
	 */
	private void ChangeFlickSwitchTransparency(final Context context, int iValue) {

		// 50 gives alpha 0.5, 0 is fully opaque and 100 fully transparent. The layout params
		// change on the main thread, and update errors, such as a view that was not added, are
		// ignored.
		final float fAlpha = (float)(100 - iValue) / 100.0f;
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				mFlickSwitchLayoutParam.alpha = fAlpha;
				WindowManager wm = (WindowManager)(context.getSystemService(WINDOW_SERVICE));
				if (wm != null) {
					try {
						wm.updateViewLayout(mFlickSwitch, mFlickSwitchLayoutParam);
					} catch (Exception ex) { }
				}
			}
		});
	}

	/*
	 * FlicskSwitchの表示を行うシーン(8個)情報を取得する
	 */
	private void GetFliskSwitchScenes(Context context, int iSceneNo) {

		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		// An index of 1..8 reloads that slot only; anything else reloads all eight. Key suffixes
		// are 1-based while the array is 0-based, so key_flickswitch_scenes_3 fills slot 2.
		if ((iSceneNo < 1) || (iSceneNo > 8)) {
			for (int ii = 0; ii < 8; ii++) {
				String strKey = "key_flickswitch_scenes_" + Integer.toString(ii + 1);
				mFlickSwitch_Scenes[ii] = pref.getInt(strKey, -1);
			}
		} else {
			String strKey = "key_flickswitch_scenes_" + Integer.toString(iSceneNo);
			mFlickSwitch_Scenes[iSceneNo - 1] = pref.getInt(strKey, -1);
		}
	}

	/*
	 * フリック操作で場所が選択された時、シーンを変更する
	 */
	private void ChangeSceneByFlickSwitch(Context context, int iCode) {

		// Direction codes come from CheckFlickDirection, and an empty slot (-1) shows a message
		// instead. Otherwise the scene is requested through the normal selection broadcast with
		// trigger 6.
		if (iCode < 1 || iCode > 8)
			return;
		int iNewSceneNo = mFlickSwitch_Scenes[iCode - 1];
		if (iNewSceneNo == -1) {
			String strMsg = context.getResources().getString(R.string.msg_FlickSwitch_Direction_NoScene);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
			return;
		}

		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
		intent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", iNewSceneNo);
		intent.putExtra("PARAM_SCENESELECT_TRIGGER", 6);
		context.sendBroadcast(intent);
	}

	/*
	 * 加速度センサー利用を開始する
	 */
	private void RegisterShakeSensors(Context context, int iShakeLevel) {

		//センサーが利用可能な時だけ利用する
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Uses the first accelerometer listed, at normal delay. Without one, mSensorManager is
		// reset to null, so UnregisterShakeSensors does nothing.
		if (mSensorManager == null) {
			String strMsg= context.getResources().getString(R.string.msg_Doesnt_Support_AccelerometerSensor);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
			return;
		}
		Sensor sensor = null;
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (list.size() > 0) {
			sensor = list.get(0);
			mAccelerometerSensorListener.SetShakeLevel(iShakeLevel);
			mSensorManager.registerListener(mAccelerometerSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager = null;
			String strMsg= context.getResources().getString(R.string.msg_Doesnt_Support_AccelerometerSensor);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
		}
	}

	/*
	 * 加速度センサー利用を停止する
	 */
	private void UnregisterShakeSensors() {

		// Unregistering a listener that is not registered has no effect, so this runs on every
		// mode change.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mAccelerometerSensorListener);
		}
	}

	/*
	 * この機種でk3G(データ通信)を扱う方法を決める
	 */
	private void Adjust3GcontrolMethod(Context context) {

		// Re-checks which mobile-data method works and stores the result. The check gives 1 when
		// both TelephonyManager getDataEnabled and setDataEnabled are reachable by reflection,
		// otherwise -2, which the default branch turns into the APN method 0. In cases 0 and 1,
		// NetControlMethodChanging carries the data state over from the previously stored method.
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		int iOld3GControlMethod = pref.getInt("key_3GNetControlMethod", 0);
		int iNew3GControlMethod = CheckFix3GControlMethod(context);
		switch (iNew3GControlMethod) {
			case -1:
				//判定できなかった場合は変更しない
				break;
			case 1:
				//振り替え　ＡＰＮ→CoonectivityManager
				pref.edit().putInt("key_3GNetControlMethod",
						1).commit();
				NetControlMethodChanging(context, iOld3GControlMethod, iNew3GControlMethod);
				break;
			case 0:
				//振り替え　コネクティビティマネージャー　→ＡＰＮ
				pref.edit().putInt("key_3GNetControlMethod",
						0).commit();
				NetControlMethodChanging(context, iOld3GControlMethod, iNew3GControlMethod);
				break;
			default:
				//それ以外はＡＰＮでのコントロールにする
				pref.edit().putInt("key_3GNetControlMethod", 0).commit();
				break;
		}
		// The field follows whatever value ended up stored.
		m3GNetControlMethod = pref.getInt("key_3GNetControlMethod",
				0);
		// The check's result is kept for the options screen (-1: not fixed, user may choose).
		pref.edit().putInt("key_work_checkfix3gcontrolmethod"
				, iNew3GControlMethod).commit();
	}

	/**
	 * Moves the current on/off state of mobile data to the new method and neutralises the old one.
	 * From APN to telephony: if APN names are marked off (status not 0), data is turned off
	 * through telephony and the marks are removed. From telephony to APN: if data is not confirmed
	 * on (status not 0), the APNs are marked off and data is turned back on through telephony.
	 */
	private void NetControlMethodChanging(Context context, int iOld, int iNew) {

		if (iOld == iNew) {
			return;
		}

		int iAPNCurStatus = CheckAPNcontrols(context);
		int iCMCurStatus = get3GNetworkState(context);
		if (iOld == 0) {
			if (iNew == 1) {
				//コネクテビティマネージャで３Ｇのコントロールに変更　＝＞　ＡＰＮ：ＯＦＦ
				if (iAPNCurStatus != 0) {
					set3GNetworkState(context, false);
					ChangeSettings_Apn(context, true);
				}
			}
		} else {
			if (iNew == 0) {
				//ＡＰＮで３Ｇのコントロールに変更　＝＞　コネクテビティマネージャ：ＯＦＦ
				if (iCMCurStatus != 0) {
					ChangeSettings_Apn(context, false);
					set3GNetworkState(context, true);
				}
			}
		}
	}

	/*
	 * シーンに合わせて3Gネットワークをコントロールする
	 */
	private void Change3GNetwork(Context context, int iNetworkMode) {

		// 1 turns data on, and any other value except -1 turns it off. After the change, two
		// broadcasts restricted to this package announce that the APN state changed.
		if (iNetworkMode == -1) {
			//シーンに指定されていない場合は何もしない
			return;
		}
		boolean bCurCondition = (iNetworkMode == 1) ? true : false;
		int iNetRes = Get3GNetControlMethodFromPref(context);
		if (iNetRes == 1) {
			//コネクテビティマネージャで３Ｇのコントロール
			set3GNetworkState(context, bCurCondition);
		} else {
			//ＡＰＮで３Ｇのコントロール
			ChangeSettings_Apn(context, bCurCondition);
		}
		//3Gネットワーク状態が変更された事をアプリケーションに通知
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.ApnMailGate.ApnMailGateService.EVENT_APNONOFF_CHANGED");
		sendBroadcast(intent);
		intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.ApnMailGate.ApnMailGateService.EVENT_APNSTATUS_CHANGED");
		sendBroadcast(intent);
	}

	/*
	 * 3Gのネットワーク状態をチェックする
	 */
	private int CheckAPNcontrols(Context context) {

		// Returns 1 when any APN name ends in -dummy-apn (data off by APN), 0 when none does, and
		// -1 when the query throws.
		int iRetVal = 0;
		Uri contentUri = Uri.parse("content://telephony/carriers");
        try {
        	ContentResolver resover = context.getContentResolver();
        	Cursor cursor = resover.query(contentUri, null, null, null, null);
        	if (cursor != null){
        		try{
            	    int columnIndexApn = cursor.getColumnIndex("apn");
            	    if (cursor.moveToFirst()) {
            	    	do {
            	    		String strCurApn = cursor.getString(columnIndexApn);
            	    		if (strCurApn == null) {
            	    			continue;
            	    		}
            	    		int len = strCurApn.length();
            	    		if (len <= "-dummy-apn".length())
            	    			continue;
            	    		String sub = strCurApn.substring(
            	    			len - "-dummy-apn".length());
            	    		if (sub.contentEquals("-dummy-apn")) {
            	    			//ダミーＡＰＮがあればＡＰＮはOFF
            	    			iRetVal = 1;
            	    			break;
            	    		}
            	    	} while(cursor.moveToNext());
            	    }
        	    }
        	    catch (SQLException ex) {
        	    }
				cursor.close();
        	}
        } catch(Exception ex) {
        	iRetVal = -1;
        }
    	return iRetVal;
	}

	/*
	 * コネクテビティマネージャで３Ｇのネットワーク状態をチェックする
	 */
	private int get3GNetworkState(Context context) {

		// Returns 0 when data is on, 1 when it is off, and -1 when the state cannot be read.
		return getDataEnabledForLollipop(context);
	}

	/*
	 * コネクテビティマネージャで３Ｇのコントロールを行う
	 */
	private int set3GNetworkState(Context context, boolean bCurCondition) {

		// Returns 0 after the call, or when the method is unavailable, and -1 when invoking it
		// throws.
		return setDataEnabledForLollipop(context, bCurCondition);
	}

	/**
	 * Searches the declared methods of the ConnectivityManager runtime class for the first whose
	 * name contains strFuncTitle. Returns null if none match or the lookup fails.
	 */
	private Method getCmTargetMethod(Context context, String strFuncTitle) {

		Method retMethod = null;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			Class<?> cmClass;
			try {
				cmClass = Class.forName(cm.getClass().getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return retMethod;
			}
			try {
				Method methods[] = cmClass.getDeclaredMethods();
				int length = methods.length;
				for (int ii = 0; ii < length; ii++) {
					Method method = methods[ii];
					String strMethodName = method.getName();
					if (strMethodName.contains(strFuncTitle)) {
						retMethod = method;
						break;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return retMethod;
	}

	/**
	 * Returns 0 when the reflected getter reports true and 1 otherwise, the same convention as
	 * get3GNetworkState. Returns -1 when the method is unavailable or the call fails.
	 */
	private int getMobileDataEnabled(Context context) {

		int ret = -1;
		if (mGetMobileDataEnabledMethod == null) {
			mGetMobileDataEnabledMethod = getCmTargetMethod(context, "getMobileDataEnabled");
		}
		if (mGetMobileDataEnabledMethod != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
				Object obj = mGetMobileDataEnabledMethod.invoke(cm);
				ret = (!obj.toString().equalsIgnoreCase("true") ? 1 : 0);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

    /**
     * After setting, polls the getter up to 10 times, 300 ms apart (about 3 seconds), until it
     * reports the requested state. Returns 0 when that state is reached, and -1 on timeout, an
     * unavailable method or a failed call.
     */
    private int setMobileDataEnabled(Context context, boolean enable) {
        if (mSetMobileDataEnabledMethod == null) {
            mSetMobileDataEnabledMethod = getCmTargetMethod(context, "setMobileDataEnabled");
            //mSetMobileDataEnabledMethodはnullのことがある
        }


        if (mSetMobileDataEnabledMethod == null) return -1;

        int code = 0;
        try {
            ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            mSetMobileDataEnabledMethod.setAccessible(true);
            mSetMobileDataEnabledMethod.invoke(mCM, enable);
        } catch (SecurityException e) {
            code = -1;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            code = -1;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            code = -1;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            code = -1;
            e.printStackTrace();
        }
        if ( code != -1) {
            int count, retval, target;
            retval = -1;
            target = 1;
            if (enable) {
                //3GをonにするときにAPIのレスポンスが遅い時があるので、OnになるまでSleepする
                target = 0;
            }

            for ( count = 0; count < 10; count++ ) {
                if ( getMobileDataEnabled(context) == target ) {
                    retval = 0;
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            code = retval;
        }
        return code;
    }



    /**
     * Inverts the boolean: true from getDataEnabled becomes 0 and false becomes 1, so 0 means
     * enabled in this class.
     */
    private int getDataEnabledForLollipop(Context context) {
        int code = -1;

        try {
            Method tmTargetForLollipopMethod =
                    getTmTargetForLollipopMethod(context, "getDataEnabled");
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tmTargetForLollipopMethod != null && tm != null) {
                boolean result = (boolean) tmTargetForLollipopMethod.invoke(tm);
                code = 1;
                if (result) {
                    code = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private int setDataEnabledForLollipop(Context context, boolean enable) {
        int code = -1;
        try {
            Method tmTargetForLollipopMethod =
                    getTmTargetForLollipopMethod(context, "setDataEnabled");
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // 0 is set before the invoke, so an unavailable method still reports 0.
            code = 0;
            if (tmTargetForLollipopMethod != null && tm != null) {
                tmTargetForLollipopMethod.invoke(tm, enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;

    }

    /**
     * Finds a no-argument method named key on the ITelephony object obtained through
     * TelephonyManager's getITelephony. The getter is kept in mGetITelephonyMethod so callers can
     * invoke it again.
     */
    private Method getTmTargetMethod(Context context, String key) {
        Method method = null;
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                mGetITelephonyMethod = tm.getClass().getDeclaredMethod("getITelephony");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (mGetITelephonyMethod != null) {
                mGetITelephonyMethod.setAccessible(true);
                try {
                    Object iTelephony = mGetITelephonyMethod.invoke(tm);
                    method = iTelephony.getClass().getMethod(key);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (method != null) method.setAccessible(true);
            }
        }
        return method;
    }

    /**
     * Only getDataEnabled and setDataEnabled(boolean) are looked up, matching key
     * case-insensitively; any other key returns null.
     */
    private Method getTmTargetForLollipopMethod(Context context, String key) {
        Method method = null;

        try {
            TelephonyManager telManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telManager != null) {
                if (key.equalsIgnoreCase("getDataEnabled")) {
                    method = telManager.getClass().getDeclaredMethod("getDataEnabled");
                } else if (key.equalsIgnoreCase("setDataEnabled")) {
                    method = telManager.getClass().getDeclaredMethod("setDataEnabled", boolean
                            .class);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (method != null) {
            method.setAccessible(true);

        }
        return method;
    }


    /*許可されているならば0、許可されていないならば1、失敗時は-1*/
    private int IsDataConnectivityPossible(Context context) {
        // Relies on getTmTargetMethod having set mGetITelephonyMethod during the same lookup.
        if (mIsDataConnectivityPossible == null) mIsDataConnectivityPossible = getTmTargetMethod
                (context, "isDataConnectivityPossible");
        if (mIsDataConnectivityPossible != null) {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mIsDataConnectivityPossible.setAccessible(true);
                Object temp = mIsDataConnectivityPossible.invoke(mGetITelephonyMethod.invoke(tm));
                if (temp.toString().equalsIgnoreCase("true")) {
                    return 0;
                } else {
                    return 1;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Each direction caches its own reflected method. Returns 0 after a successful invoke, and -1
     * when the method is unavailable or the call fails.
     */
    private int setDataConnectivityEnabled(Context context, boolean bEnable) {
        TelephonyManager tm;
        if (bEnable) {
            if (mEnableDataConnectivity == null) mEnableDataConnectivity = getTmTargetMethod
                    (context, "enableDataConnectivity");
            if (mEnableDataConnectivity == null) return -1;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mEnableDataConnectivity.setAccessible(true);
                mEnableDataConnectivity.invoke(mGetITelephonyMethod.invoke(tm));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            if (mDisableDataConnectivity == null) mDisableDataConnectivity = getTmTargetMethod
                    (context, "disableDataConnectivity");
            if (mDisableDataConnectivity == null) return -1;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mDisableDataConnectivity.setAccessible(true);
                mDisableDataConnectivity.invoke(mGetITelephonyMethod.invoke(tm));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -1;
            }


        }
        return 0;
    }


    //3G設定を変更するために使用するメソッドが2つとも存在しているか監視します。↓
    private int CheckFix3GControlMethod(Context context) {
        // Returns 1 when both reflected TelephonyManager methods exist, otherwise -2.
        int retval = 1;
        if (getTmTargetForLollipopMethod(context, "getDataEnabled") == null || getTmTargetForLollipopMethod(context, "setDataEnabled") == null) {

            retval = -2;
        }
        return retval;
    }
    //3G設定を変更するために使用するメソッドが2つとも存在しているか監視します。↑




    private void SaveCurrentSelectedScene(int scene) {
        // Writes the working key key_work_selected_current_scene, which is separate from
        // key_selected_scene; ChangeSceneMainThreadProc writes the latter.
        SharedPreferences sp = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_work_selected_current_scene", scene);
        editor.commit();

    }

    /**
     * Partial wake lock with a 30-minute timeout, so it expires even if a release is skipped. It
     * is not reference counted, so one release frees it however many times it was acquired.
     * Returns null when no PowerManager is available.
     */
    private WakeLock LocalWakeLockCPUPowerOn(Context context, String logTag) {
        WakeLock wakeLock = null;
        PowerManager pm = null;
        if (context != null) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(30 * 60 * 1000L  /*30 minutes*/);
        }
        return wakeLock;
    }

    /**
     * Accepts null and releases only while the lock is held, so a lock that has already timed out
     * is not released again.
     */
    private void LocalReleaseCPUPowerOn(WakeLock wakeLock) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }



    private int GetGetFlickSwitchLayoutParams_OverR() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    private int GetGetFlickSwitchLayoutParams_UnderR() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
    }


    private int GetGetFlickSwitchOverlayParams_OverO() {
        int retval = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        return retval;
    }

    private int GetGetFlickSwitchOverlayParams_UnderO() {
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }



    /**
     * Scenes 0..29 map to icon_scene_1..30. Numbers at or above mScene_Max, and any number without
     * a case, fall back to the app icon.
     */
    private int getSceneSwitchIconIdFromSceneNo(int sceneno) {

        int res = R.drawable.icon;
        if (sceneno >= mScene_Max) return res;
        switch (sceneno) {
            case 0:
                res = R.drawable.icon_scene_1;
                break;
            case 1:
                res = R.drawable.icon_scene_2;
                break;
            case 2:
                res = R.drawable.icon_scene_3;
                break;
            case 3:
                res = R.drawable.icon_scene_4;
                break;
            case 4:
                res = R.drawable.icon_scene_5;
                break;
            case 5:
                res = R.drawable.icon_scene_6;
                break;
            case 6:
                res = R.drawable.icon_scene_7;
                break;
            case 7:
                res = R.drawable.icon_scene_8;
                break;
            case 8:
                res = R.drawable.icon_scene_9;
                break;
            case 9:
                res = R.drawable.icon_scene_10;
                break;
            case 10:
                res = R.drawable.icon_scene_11;
                break;
            case 11:
                res = R.drawable.icon_scene_12;
                break;
            case 12:
                res = R.drawable.icon_scene_13;
                break;
            case 13:
                res = R.drawable.icon_scene_14;
                break;
            case 14:
                res = R.drawable.icon_scene_15;
                break;
            case 15:
                res = R.drawable.icon_scene_16;
                break;
            case 16:
                res = R.drawable.icon_scene_17;
                break;
            case 17:
                res = R.drawable.icon_scene_18;
                break;
            case 18:
                res = R.drawable.icon_scene_19;
                break;
            case 19:
                res = R.drawable.icon_scene_20;
                break;
            case 20:
                res = R.drawable.icon_scene_21;
                break;
            case 21:
                res = R.drawable.icon_scene_22;
                break;
            case 22:
                res = R.drawable.icon_scene_23;
                break;
            case 23:
                res = R.drawable.icon_scene_24;
                break;
            case 24:
                res = R.drawable.icon_scene_25;
                break;
            case 25:
                res = R.drawable.icon_scene_26;
                break;
            case 26:
                res = R.drawable.icon_scene_27;
                break;
            case 27:
                res = R.drawable.icon_scene_28;
                break;
            case 28:
                res = R.drawable.icon_scene_29;
                break;
            case 29:
                res = R.drawable.icon_scene_30;
                break;

        }

        return res;
    }


    /**
     * Turns accelerometer readings into shake broadcasts that the service receiver handles. A
     * low-pass filter tracks gravity, and the summed deviation from it is compared with a
     * threshold set by the shake level.
     */
    class AccelerometerSensorListener implements SensorEventListener {
        /**
         * Filtered gravity estimate per axis. It starts at zero, so the first readings after
         * registration show large deviations until it settles.
         */
        float[] mGravity = {0.0f, 0.0f, 0.0f};
        /**
         * Inverted internal level: SetShakeLevel stores 11 - level, so it is 1 for the most
         * sensitive setting and 10 for the least.
         */
        int mShakeLevel = 5;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (IsShakeDetected(event)) {
                    Intent shakedet = new Intent();
                    shakedet.setPackage(getPackageName());
                    shakedet.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService" +
                            ".EVENT_DEVICE_SHAKED");
                    sendBroadcast(shakedet);
                }
            }

            return;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            return;
        }


        /**
         * The threshold is 1 + (internal level - 1) × 2.5. Setting 10 gives internal level 1 and
         * threshold 1.0; the default 5 gives internal 6 and threshold 13.5; setting 1 gives 23.5.
         */
        private boolean IsShakeDetected(SensorEvent event) {
            //閾値=1+(level-1)x2.5

            if (ShakedValueFromSensor(event) > 1 + ((mShakeLevel - 1) * 2.5f)) {
                return true;
            } else {
                return false;
            }

        }

        private float ShakedValueFromSensor(SensorEvent event) {
            final float alpha = (float) 0.9;
            float shake;

            // Each update keeps 90% of the old estimate and adds 10% of the new reading. With
            // gravity (0, 0, 9.8) and a reading of (5, 0, 9.8), gravity x becomes 0.5 and the
            // shake value is 4.5. That passes setting 9 (threshold 3.5) but not the default 5
            // (13.5).
            mGravity[0] = alpha * mGravity[0] + 0.1f * event.values[0];
            mGravity[1] = alpha * mGravity[1] + 0.1f * event.values[1];
            mGravity[2] = alpha * mGravity[2] + 0.1f * event.values[2];

            shake = Math.abs(event.values[0] - mGravity[0])
                    + Math.abs(event.values[1] - mGravity[1])
                    + Math.abs(event.values[2] - mGravity[2]);

            return shake;
        }

        public void SetShakeLevel(int level) {
            if (level < 1) {
                level = 1;

            } else if (level > 10) {
                level = 10;
            }
            mShakeLevel = 11 - level;
        }

    }

    /**
     * Binding is not supported; returning null means bind requests get no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
