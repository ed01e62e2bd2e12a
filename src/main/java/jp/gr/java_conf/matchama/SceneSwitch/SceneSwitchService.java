package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that handles scene-switch broadcasts, shows toasts and runs the draggable flick switch
 * overlay.
 */
public class SceneSwitchService extends Service {

	private Context mContext = null;
	private Handler mHandler = null; 
	private Handler mRelaySceneHandler = null;
	private int mSelectedSceneNo = -1;
	
	private Toast mToast = null;
	private int miToastLength = 0;

	private int mScene_Max = 10;						//シーンの登録可能最大数
	private int mSchedule_Max = 10;					//スケジュールの登録可能最大数
	private Thread mSettingChangeThread = null;
	
	private boolean mSkipSlideLockOn = false;			//スライドロック画面自動通過のON/OFF
	private Object mSkipSlideLockObject = new Object();

	
    private View mFlickSwitch = null;
    private WindowManager.LayoutParams mFlickSwitchLayoutParam = null;
    private int mFlickSwitch_X = 0;
    private int mFlickSwitch_Y = 0;
    private boolean mbShowFlickSwitch = false;							//フリックスイッチ表示してよいか
    private int mTriggerOfShowing = 0;									//フリックスイッチ表示タイミング
    private long mlTimeToDisappear = 5;									//フリックスイッチ消えるタイミング（秒）
    private int mFlickSwitchShakeLevel = 5;								//フリックスイッチ表示モーション度合
    private boolean mbDownStart = false;								//フリックスイッチ長押しタイマー用フラグ
    private Timer mLongTouchTimer = null;								//フリックスイッチ長押しタイマー
    private boolean mbFlickSwitchMovingMode = false;					//フリックスイッチ移動モードON/OFFフラグ
    private Drawable mFlickSwitchDrawable = null;						//フリックスイッチの画像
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

    private int[] mFlickSwitch_Scenes = new int[8];	//フリックスイッチ用シーンNoリスト
    
    private Thread mFlickSwitchHideThread = null;	//フリックスイッチ表示時間管理用スレッド
    private Timer mFlickSwitchHideTimer = null;		//フリックスイッチ表示時間管理用タイマー
    
    private boolean mbFlickSwitchSetVisible = false;
    private Object mFlickSwitchVisibleLockObject = new Object();
    private Object mFlickSwitchHideTimerLockObject = new Object();
	
    //センサ関係
    private SensorManager mSensorManager = null;
    private AccelerometerSensorListener mAccelerometerSensorListener = null;
    
    private int m3GNetControlMethod = 0;
    private Method mGetMobileDataEnabledMethod = null;
    private Method mSetMobileDataEnabledMethod = null;
    private Method mGetITelephonyMethod = null;
    private Method mEnableDataConnectivity = null;
    private Method mDisableDataConnectivity = null;
    private Method mIsDataConnectivityPossible = null;
    
    private List<Timer> mAppTimerList = null;
    
    private int mWifiTetheringSuppoted = -1;
    
	private Runnable mSceneRelayRunnable = null;
	private Object mSceneRelayLockObject = new Object();
	
	private int mScreenAutoBrightnessType = -1;
	
	private boolean mServiceStop = false;
	
	//
	// BroadcastReceiver（ブロードキャスト受信オブジェクト）
	//
	private BroadcastReceiver SceneSwitchEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			//アクション名取得
			final String actionName = intent.getAction();
			
			//CPUスリープ解除
			final PowerManager.WakeLock wl = LocalWakeLockCPUPowerOn(getApplicationContext(), "SceneSwitch:EventReceiverWakeLock");
			
			// The wake lock taken above is released only after this whole chain, so no branch may
			// return early or the CPU stays held awake.
			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED".equals(actionName)) {
				//シーンアクティブ化通知
				final int selectedSceneNo = intent.getIntExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", -1);	//シーンNo取得
				// Trigger defaults to 3 when the sender gives none; a direct action re-sends with
				// 13.
				final int trigger = intent.getIntExtra("PARAM_SCENESELECT_TRIGGER", 3);	//シーンの選択トリガ
				
				//シーンアクティブ化（壁紙設定＆アプリアクティブ化）
				SetSelectedScene(context, selectedSceneNo, trigger, true, true);
				
				//アクティブ化したシーン番号を保存
				mSelectedSceneNo = selectedSceneNo;
				// Saved only after the scene has been applied.
				SaveCurrentSelectedScene(mSelectedSceneNo);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION".equals(actionName)) {
				//ダイレクトアクション実行通知
				final int direct_action_no = intent.getIntExtra("PARAM_DIRECTACTION_ACTION_NO", -1);	//ダイレクトアクション動作実行番号
				int scene_number = -1;
				// Only direct action numbers 0 to 4 map to a scene; any other value sends nothing.
				if (direct_action_no >= 0 && direct_action_no < 5) {
					scene_number = GetSceneNoFromActionNo(context, direct_action_no);
					final Intent ssIntent = new Intent();
					ssIntent.setPackage(getPackageName());
					ssIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
					// Delivered to this service's own package as EVENT_TO_SERVICE_SELECTED, the
					// first branch above, tagged with trigger 13.
					ssIntent.putExtra("PARAM_SCENESELECT_TRIGGER", 13);
					ssIntent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", scene_number);
					sendBroadcast(ssIntent);
				}
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_STARTRELAYEDSCENE".equals(actionName)) {
				//連鎖シーンアクティブ化通知
				final int trigger = intent.getIntExtra("PARAM_SCENESELECT_TRIGGER", 3);	//シーンの選択トリガ
				final int parentSceneNo = intent.getIntExtra("PARAM_SCENERELAY_PARENTSCENENO", -1);
				final int relayedSceneNo = intent.getIntExtra("PARAM_SCENERELAY_RELAYEDSCENENO", -1);
				
				// -1 means the extra was missing; no relay is started, but the pending relay
				// runnable is still cleared below.
				if (relayedSceneNo != -1) {
					StartRelayedSceneSwitch(context, parentSceneNo, relayedSceneNo, trigger);
				}
				
				// Cleared whether or not a relayed scene was given, so a finished or empty relay
				// never leaves a stale runnable behind.
				synchronized(mSceneRelayLockObject) {
					mSceneRelayRunnable = null;
				}
				
			}  else if ("android.intent.action.SCREEN_ON".equals(actionName)) {
				//画面ON（スクリーンオン）
				
				//AppWidget
				final ComponentName thisWidget = new ComponentName(context, SceneSwitch.class);
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
				// The update broadcast is sent only when at least one widget instance exists.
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
					// Clearing first keeps a single hide timer; the countdown restarts at
					// mlTimeToDisappear seconds (5 by default).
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
				final boolean onoff = intent.getBooleanExtra("PARAM_SCHEDULE_STATE", false);
				SetScheduledTimerOnOff(context, schedule_no, onoff);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED".equals(actionName)) {
				//設定項目変更通知を受信
				final String modified_setting = intent.getStringExtra("PARAM_SETTING_NAME");
				final int extra_info = intent.getIntExtra("PARAM_EXTRAINFO_INT", -1);
				SettingsChanged(context, modified_setting, extra_info);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DEVICE_SHAKED".equals(actionName)) {
				//デバイスを振る
				ClearFlickSwitchHideTimer();
				// Unlike screen-on, a shake shows the switch without checking mTriggerOfShowing.
				ShowFlickSwitch(context);
				StartFlickSwitchHideTimer(context, mlTimeToDisappear);
				
			} else if (Intent.ACTION_TIME_CHANGED.equals(actionName) || Intent.ACTION_TIMEZONE_CHANGED.equals(actionName)) {
				ReInitialScheduleTimerSet(context);
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DUMMYACT_FORBRIGHTNESS_DONE".equals(actionName)) {
				if (mbShowFlickSwitch && mFlickSwitch != null) {
					synchronized (mFlickSwitchVisibleLockObject) {
						// With trigger 0 the switch never gets a hide timer (see the touch
						// handler), so it is always made visible again.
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
				final int SecondSceneNo = intent.getIntExtra("PARAM_SWAPPED_2NDSCENE", -1);
				SwappedTwoScenesProc(context, FirstSceneNo, SecondSceneNo);
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCENESWITCH_CONTROL".equals(actionName)) {
				//外部からのコントロール通知
				final int ControlCode = intent.getIntExtra("PARAM_SCENESWITCH_CONTROLCODE", 0);
				SharedPreferences SceneSwitchPref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
				// 10 pauses and 11 resumes all schedule timers; other codes are ignored.
				switch (ControlCode) {
				case 10:
					//全スケジュールタイマー停止
					SceneSwitchPref.edit().putInt("key_pause_timerschedule", 1).commit();
					// No PARAM_EXTRAINFO_INT is put, so SettingsChanged receives -1.
					final Intent nintent_1 = new Intent();
					nintent_1.setPackage(getPackageName());
					nintent_1.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
					nintent_1.putExtra("PARAM_SETTING_NAME", "key_pause_timerschedule");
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
		@Override
		public boolean handleMessage(Message arg) {
			// While the screen is off the message is dropped, not queued for later.
			if (!SceneSwitchLib.IsScreenOn(mContext)) {
				return true;
			}
			
			// The previous toast is cancelled so only the latest message is on screen.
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
     * Touch state: down starts a long-press timer, a move of more than 48 px is one flick, and in
     * moving mode the switch follows the finger.
     */
    private final View.OnTouchListener FlickSwitchMoving = new View.OnTouchListener() {

		SharedPreferences SceneSwitchPref;		//Preferences
        private int idownX;						//フリックスイッチ移動用タッチX座標
        private int idownY;						//フリックスイッチ移動用タッチY座標

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    			// Offset of the finger from the switch origin, kept so a drag does not jump.
	    			// Example: finger at raw (100,200), switch at (80,180), offset (20,20).
	    			idownX = (int)(event.getRawX()) - mFlickSwitch_X;
	    			idownY = (int)(event.getRawY()) - mFlickSwitch_Y;
	    			mbFlickSwitchMovingMode = false;
	    			mbDownStart = true;
	    			
	    			// Falls back to 1000 ms if the system gives a non-positive long-press timeout.
	    			long dwLongPressDuration = ViewConfiguration.getLongPressTimeout();
	    			if (dwLongPressDuration <= 0){
	    				dwLongPressDuration = 1000;
	    			}
	    			
	    			//長押し判定タイマー開始
	    			mLongTouchTimer = new Timer(true);
	    			mLongTouchTimer.schedule(new TimerTask() {
	    				@Override
	    				public void run() {
	    					LongTouchProc();
	    				}
	    			}, dwLongPressDuration);
	    			
	    			return true;
	    			
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					// Cleared after a flick, so one touch fires at most one flick; later moves are
					// ignored until the next down.
					if (mbDownStart) {
						
						// Where the switch origin would be if it followed the finger. With the
						// offset above, finger at (160,200) gives (140,180), 60 px from 80 in X;
						// past 10 px it counts as movement, past 48 px as a flick.
						final int moveX = (int)(event.getRawX()) - idownX;
						final int moveY = (int)(event.getRawY()) - idownY;
						
						//しきい値を超えて移動した場合のみ処理
						if ((Math.abs(mFlickSwitch_X - moveX) > 10) || Math.abs((mFlickSwitch_Y - moveY)) > 10) {
							//移動モードの場合
							if (mbFlickSwitchMovingMode) {
								// The position fields change only when this runnable runs, so
								// moves handled before then still compare against the old origin.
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
									// The long press is cancelled first, so it cannot switch on
									// moving mode after the flick has fired.
									if (mLongTouchTimer != null) {
										mLongTouchTimer.cancel();
										mLongTouchTimer.purge();
										mLongTouchTimer = null;
									}
					    			
									int FlickDirection = CheckFlickDirection(mFlickSwitch_X, mFlickSwitch_Y, moveX, moveY);
									
									ChangeSceneByFlickSwitch(mContext, FlickDirection);
									
					                mbDownStart = false;
								}
							}
						}
					}
					
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
	    			// A finger lift always ends the gesture and stops any pending long press.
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
	    	       		
	    	       		// The position is saved only when a move took place, so it can be restored
	    	       		// later.
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_x", mFlickSwitch_X).commit();
	    	       		SceneSwitchPref.edit().putInt("key_flickswitch_y", mFlickSwitch_Y).commit();
	    	       		
	    	       		// After a move the hide countdown starts again, except with trigger 0,
	    	       		// where the switch stays shown.
	    	       		if (mTriggerOfShowing != 0) {
	    	       			StartFlickSwitchHideTimer(mContext, mlTimeToDisappear);
	    	       		}
	    			}
	    			
					//明示的にClickを呼び出す
					if (mFlickSwitch != null) {
						// Touch events are consumed here, so the click is raised explicitly for
						// click listeners and accessibility.
						mFlickSwitch.performClick();
					}
					
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    			mbDownStart = false;
	                if (mLongTouchTimer != null) {
	                	mLongTouchTimer.cancel();
	                	mLongTouchTimer.purge();
	                	mLongTouchTimer = null;
	                }
	    			return true;
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	    			// Ends the gesture like a lift, but raises no click.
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
			
			// Other actions, and any exception above, return false so the event is not consumed.
			return false;
		}

    };
}
