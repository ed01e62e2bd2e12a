package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This service applies scene settings, manages delayed app launches and scene relays, reacts to
 * preference changes, and registers daily schedule alarms. The scene-changing, swapping and
 * schedule work are synchronized on the service instance.
 */
public class SceneSwitchService extends Service
{
    // Context
    private Context mContext = null;
    
    // sceneNo
    private int mSelectedSceneNo = -1;
    
    // settings
    private int mScene_Max = 10;
    private int mSchedule_Max = 10;
    private boolean mbShowFlickSwitch = false;
    private int mTriggerOfShowing = 0;
    private long mlTimeToDisappear = 5;
    private int mFlickSwitchShakeLevel = 5;
    private int mFlickSwitchTransparency = 50;
    private int m3GNetControlMethod;
    
    // Timer
    private List<Timer> mAppTimerList;
    
    // Sensors
    private AccelerometerSensorListener mAccelerometerSensorListener;
    
    
    
    
    // 指定シーンの設定を反映する。
    // fbChangeSceneがtrueの時のみ壁紙変更とアプリ起動を行い、
    // fbRelayedProcがtrueの時のみ関連付きSceneの遅延起動を登録する。
    private synchronized void ChangeSceneSettingProc(final Context fcontext,
                                                     final int fiSceneNo,
                                                     int fiTrigger,
                                                     boolean fbChangeScene,
                                                     boolean fbRelayedProc)
    {
        // Every per-scene preference key ends with the scene number. For example, scene 3's ring
        // volume is read from "key_state_vol_ring_3".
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
        if (am != null) {
            iringernow = am.getStreamVolume(AudioManager.STREAM_RING);
            imedianow = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            ialarmnow = am.getStreamVolume(AudioManager.STREAM_ALARM);
            imusicnow = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            isystemnow = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            ivoicenow = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    
        // A missing control key yields -1. A missing volume key falls back to the stream's current
        // volume, or to 0 when the AudioManager is unavailable.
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
        // The connect step returns the network id it used, or -1. When that id differs from the
        // stored one, it is saved so the next application of this scene starts from the new id.
        iWificonnNetId = ChangeSettings_WifiConn(fcontext, iWifConnControl, iWifConnServerNo, strWifConnServerName, iWificonnNetidHead, bWifConnHidden);
        if (iWificonnNetId != -1 && iWificonnNetId != iWificonnNetidHead) {
            // Wifi接続時に接続するNetIDが変化しているので新たにSetting設定
            String strKey = "key_state_wificonn_netid_" + strScene;
            // commit() writes synchronously, so the new id is stored before the remaining settings
            // are applied.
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
        
        // Wallpaper and app launch happen only when fbChangeScene is true. All the device settings
        // above are applied either way.
        if (fbChangeScene) {
            int fiAppWallpaperChanging = sppref.getInt("key_wallpaper_change_" + strScene, 0);
            if (fiAppWallpaperChanging != 0) {
                // 壁紙変更の指定がある場合のみ変更
                String fstrWallpaperPath = sppref.getString("key_wallpaper_path_" + strScene, "");
                ChangeSettings_Wallpaper(fcontext, fstrWallpaperPath);
            }
            
            // Execute startup application or startup shortcut
            int fiApp = sppref.getInt("key_startapp_onoff" + strScene, 0);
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
                    if (fiDelayedStart != 0) {
                        // The delay is clamped to 1..300 seconds and converted to milliseconds. 0
                        // becomes 1000 ms, 500 becomes 300000 ms, and the int product cannot
                        // overflow in this range.
                        fiDelayedStartTime = sppref.getInt("key_startapp_delayedtime_" + strScene, 5);
                        if (fiDelayedStartTime < 1) {
                            fiDelayedStartTime = 1;
                        } else if (fiDelayedStartTime > 300) {
                            fiDelayedStartTime = 300;
                        }
                        flDelayedStartTime = fiDelayedStartTime * 1000;
                        
                        // mAppTimerList is indexed by scene number, so it must hold one Timer per
                        // scene number that can reach here. A scene number outside the list throws
                        // instead of launching. Re-entering the same scene within the delay
                        // cancels its pending launch, and only the newest one runs.
                        appTimer = mAppTimerList.get(fiSceneNo);
                        // このシーンの既存Timerを停止する
                        appTimer.cancel();
                        appTimer.purge();
                        // A cancelled Timer cannot accept new tasks, so a fresh daemon Timer
                        // replaces it in the list. A daemon timer does not keep the process alive
                        // on its own.
                        appTimer = new Timer(true);
                        mAppTimerList.set(fiSceneNo, appTimer);
                    }
                    // 設定されている起動方法でソフトの起動を行う
                    int fiRunCode = sppref.getInt("key_startapp_runcode_" + strScene, 0);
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
                            
                            fappTimer.schedule(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       Startup_AppComponent(fcontext, fstrAppName, fstrAppComponent);
                                                       // fappTimer is always non-null here because this
                                                       // branch is only reached when fiDelayedStart is
                                                       // non-zero. The timer stops itself after the one
                                                       // launch. A later delayed start puts a new Timer in
                                                       // the list anyway.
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
                        // An extra is kept only if its key, class and value are all non-empty,
                        // which keeps the three lists aligned by position. For example, with
                        // fiExNum = 3 and an empty value at index 1, entries 0 and 2 are kept and
                        // fiActualExtraNum ends at 2.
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
                            // fiActualExtraNum is incremented in the loop, so the task needs an
                            // unchanging copy to capture.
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
        if (fCreatingRelayOnOff) {
            int fiRelayedSceneNo = sppref.getInt("key_scenerelay_sceneno_" + strScene, -1);
            // -1 means no relayed scene is configured, and then nothing is scheduled.
            if (fiRelayedSceneNo != -1) {
                // The relay delay defaults to 5 seconds and is clamped to 1..30 seconds.
                int fiRelayedTime = sppref.getInt("key_scenerelay_time_" + strScene, 5);
                if (fiRelayedTime < 1) {
                    fiRelayedTime = 1;
                } else if (fiRelayedTime > 30) {
                    fiRelayedTime = 30;
                }
                CreateSceneRelayScedule(fcontext, fiSceneNo, fiRelayedSceneNo, fiRelayedTime);
            }
        }
    }

    // 関連付きSceneの実行
    // 指定秒数後に関連付きSceneの起動をブロードキャストで要求する。
    private Runnable mSceneRelayRunnable = null;
    private Object mSceneRelayLockObject;
    private Handler mRelaySceneHandler = null;
    /**
     * Only one relay is pending at a time across all scenes. Scheduling a new one removes the
     * previous runnable, so an earlier scene's relay is dropped. mSceneRelayLockObject and
     * mRelaySceneHandler must be created before the first call, since synchronizing on a null
     * object throws.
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
                    // This trigger value is among the ones that allow the relayed scene to run its
                    // startup app.
                    final int fiMode = 12;
                    i.putExtra("PARAM_SCENESELECT_TRIGGER", fiMode);
                    fcontext.sendBroadcast(i);
                }
            };
            // fiWaitTime is in seconds. The caller keeps it within 1..30, so the delay is
            // 1000..30000 ms.
            mRelaySceneHandler.postDelayed(mSceneRelayRunnable, fiWaitTime * 1000);
        }
    }

    
    
    
    
    // AppWidgetクリック時にシーン選択画面を開く
    void AppWidgetClicked()
    {
        Intent fintentEx = new Intent(this, Activity_SceneSelect.class);
        // NEW_TASK is required because this activity is started from a Service context, not from
        // an Activity.
        fintentEx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(fintentEx);
    }

    // タイマースケジュールの一時停止状態を切り替えてPrefに保存する
    void PauseTimerScheduleAppWidgetClicked(Context context)
    {
        SharedPreferences sppref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        int fiPauseSwitch = sppref.getInt("key_pause_timerschedule", 0);
        // Only the value 1 turns into 0. Any other stored value, including the missing-key
        // default, turns into 1.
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
        // If either scene number is outside 0..mScene_Max-1, nothing is changed.
        if (fiSceneNo < 0 || fiSceneNo >= mScene_Max ||
            fiSceneNM < 0 || fiSceneNM >= mScene_Max)
        {
            return;
        }
        
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        
        // The selected scene follows its settings to their new slot. If the selected scene is
        // neither of the two swapped scenes, the selection is left unchanged.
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
        // The fourth argument is true only when the relayed scene differs from its parent. A scene
        // relaying to itself passes false there.
        SetSelectedScene(fcontext, fiRelayedSceneNo, fiMode, (fiParentSceneNo != fiRelayedSceneNo)? true : false, false);
        mSelectedSceneNo = fiRelayedSceneNo;
        SaveCurrentSelectedScene(mSelectedSceneNo);
    }

    // 変更されたPref設定値を反映する
    private void SettingsChanged(final Context fcontext, String fstrKey, int fiIndex)
    {
        SharedPreferences sppref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

        // Keys are compared ignoring case, and fiIndex is only used by the flick-switch scenes
        // key.
        if (fstrKey.equalsIgnoreCase("key_show_flickswitch")) {
            // fiIndexは使わない
            // 表示設定
            int fiShow = sppref.getInt("key_show_flickswitch", 0);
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
            // The hide delay is clamped to 1..60 seconds and stored in milliseconds, so 10 becomes
            // 10000. The pending hide timer is then cleared and the switch hidden at once.
            fiTemp = (fiTemp < 1) ? 1 : (fiTemp > 60) ? 60 : fiTemp;
            mlTimeToDisappear = fiTemp * 1000;
            ClearFlickSwitchHideTimer();
            HideFlickSwitch();
        } else if (fstrKey.equalsIgnoreCase("key_flickswitch_shakelevel")) {
            // Shake検出レベル
            int fiTemp = sppref.getInt("key_flickswitch_shakelevel", 5);
            // The shake level is clamped to 1..10 before it is passed to the sensor listener.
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
                fiIndex = -1;
            }
            GetFliskSwitchScenes(fcontext, fiIndex);
        } else if (fstrKey.equalsIgnoreCase("key_3GNetControlMethod")) {
            // 3G制御方法の変更
            int fi3GNetControlMethodOld = m3GNetControlMethod;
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
        // Out-of-range schedule numbers are rejected before a thread is started.
        if ((fiScheduleNo < 0) || (fiScheduleNo >= mSchedule_Max)) {
            return;
        }
        
        // Each call starts its own thread. The synchronized worker method runs these one at a time
        // against this service.
        Thread threadPrefSetting = new Thread(new Runnable() {
            public void run() {
                SetScheduledTimerOnOffProc(fcontext, fiScheduleNo, fbOnOff);
            }
        });
        threadPrefSetting.start();
    }
    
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
            calSchedule.set(Calendar.HOUR_OF_DAY, fiSchedule_Time_Hour);
            calSchedule.set(Calendar.MINUTE, fiSchedule_Time_Min);
            calSchedule.set(Calendar.SECOND, 0);
            
            // 時刻を比較し設定すべき日付を決める
            if (fiHourNow > fiSchedule_Time_Hour) {
                // 時刻を過ぎているので翌日に発動するようにする
                calSchedule.add(Calendar.DAY_OF_MONTH, 1);
            } else if (fiHourNow == fiSchedule_Time_Hour) {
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
                // Cancelling is skipped if the AlarmManager cannot be obtained.
                am.cancel(alarmSender);
            }
        }
        LocalReleaseCPUPowerOn(cpuwake);
    }
}
