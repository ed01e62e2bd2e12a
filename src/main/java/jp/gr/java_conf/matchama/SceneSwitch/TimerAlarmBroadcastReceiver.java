/*
 * Handles schedule alarm broadcasts: it keeps the broadcast alive and the CPU awake, then on a
 * worker thread reads the schedule's settings from shared preferences and decides from the weekday
 * and holiday flags whether to switch scene today. When it does, it sends the scene switch within
 * the package and may start a ringtone and vibration alert. Afterwards it either turns a one-shot
 * schedule off or asks for the timer to be armed again. Alert state (player, vibrator, stop timer,
 * call listener) lives in static fields guarded by one lock object, so a new alert first stops the
 * old one. A stop can come from the timer or from a call starting.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimerAlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Single lock for every static alert field below; the alert methods are static and run on the
     * receiver thread, the worker thread, the timer thread and the main-executor callback.
     */
    static Object mParameterLockObject = new Object();
    static Timer mStopTimer;
    static BroadcastReceiver.PendingResult mPendingResult;
    static PowerManager.WakeLock mTimerAlarmWakeLock;
    /**
     * Kept static so the call-state listeners, which have no context of their own, can stop the
     * alert and unregister themselves.
     */
    static Context mContext;
    static Vibrator mVib;
    static MediaPlayer mMp;
    static TelephonyCallBack_OverS mTelephonyCallBack_OverS;       //S=31以上
    static PhoneStateListener_UnderS mPhoneStateListener_UnderS;   //S=31未満
    // 旧バージョンにて定義されていたパラメータ
    final String OLDVER_PARAMETER = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_SCHEDULENO";

    @Override
    public void onReceive(Context context, Intent intent) {
        //処理が完了するまでCPUを解放しないようにWakeLockとPendingResultを取得
        mContext = context;
        // goAsync lets the broadcast outlive onReceive; the stored result is finished in
        // RelaseCPUandPensingResult once the worker thread is done.
        mPendingResult = goAsync();
        // Creates the listener for this API level once, before any alert can register it.
        synchronized (mParameterLockObject) {
            if (mTelephonyCallBack_OverS == null && mPhoneStateListener_UnderS == null) {
                InitializePhoneStateListener();
            }
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pm != null) {
            mTimerAlarmWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SceneSwitch:TimerAlarmWakeLock");
            // Timeout of 30*60*1000 = 1,800,000 ms, so the lock is dropped even if release is
            // never reached.
            mTimerAlarmWakeLock.acquire(30*60*1000L /*30 minutes*/); //30分だけロックを持つ
        }
        //対象のアクションは「EVENT_SCHEDULE_ALARM」
        if(intent != null) {
            final String strActionName = intent.getAction();
            if(strActionName != null) {
                if(strActionName.equals("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_ALARM")) {
                    //  ScheduleからのAlarm送信
                    //  代表パラメータ「PARAM_SCHEDULE_NO」を元にシーンの切替などを処理
                    //  代表パラメータ「PARAM_SCHEDULE_NO」がない場合、旧バージョンから移行したスケジュールのアラームのため旧パラメータ「OLDVER_PARAMETER」からスケジュールNoを取得
                    int iParamSchedulePara = intent.getIntExtra("PARAM_SCHEDULE_NO", -1);
                    int iSchedulePara = intent.getIntExtra(OLDVER_PARAMETER, -1);

                    int iScheduleNo;
                    // The new extra wins whenever present; the legacy extra is used only when the
                    // new one is missing and the legacy one is non-negative. E.g. new absent (-1),
                    // legacy 3 gives schedule 3; both absent gives -1, whose on/off key defaults
                    // to false, so nothing happens.
                    if((iParamSchedulePara < 0) && (iSchedulePara >= 0)){
                        //代表パラメータが取得できず旧パラメータは取得できている
                        iScheduleNo = iSchedulePara;
                    }else{
                        //他の場合は代表パラメータを使用
                        iScheduleNo = iParamSchedulePara;
                    }
                    //処理が終了するまでCPUを解放しないように別スレッドで行う。BroadcastReciverは規定値では10秒程度でメインスレッドから強制終了させられる
                    final int fiScheduleNo = iScheduleNo;
                    // The decision and broadcasts run off the main thread, and the release step
                    // comes after them in the same thread, so the wake lock and pending result
                    // stay held until the work is done.
                    Thread ScheduleTaskThread  = new Thread( new Runnable(){
                        @Override
                        public void run(){
                            ChangeSceneSettingThread(context, fiScheduleNo);
                            // Runs after ChangeSceneSettingThread returns; an alert it started
                            // keeps going on its own stop timer after this point.
                            RelaseCPUandPensingResult();
                        }
                    });
                    ScheduleTaskThread.start();
                }else{
                    //該当アクションなし(想定外)
                    RelaseCPUandPensingResult();
                }
            }else{
                //アクション名なし(想定外)
                RelaseCPUandPensingResult();
            }
        }else{
            //該当Intentが返ってきていない(想定外)
            RelaseCPUandPensingResult();
        }
    }

    /**
     * Reached on every path out of onReceive, directly or from the worker thread; it releases the
     * wake lock only if still held, then clears it and finishes the pending result.
     */
    private void RelaseCPUandPensingResult(){
        //処理が完了したらWakeLockを開放
        if(mTimerAlarmWakeLock != null) {
            if (mTimerAlarmWakeLock.isHeld()) {
                mTimerAlarmWakeLock.release();
            }
            mTimerAlarmWakeLock = null;
        }
        //前段でget済みのPendingResultをfinishして処理終了とする
        if(mPendingResult != null) {
            mPendingResult.finish();
        }
    }

    private void ChangeSceneSettingThread(Context context, int iScheduleNo){
        //指定したスケジュールNOが有効かどうかを確認
        SharedPreferences sharedPref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
        String sScheduleNo = Integer.toString(iScheduleNo);
        boolean bScheduleOnOff = sharedPref.getBoolean("key_schedule_onoff_" + sScheduleNo, false);
        // A disabled or unknown schedule is neither run nor re-armed.
        if (!bScheduleOnOff) {
            return;
        }

        //スケジュールが一時停止中かを確認
        int iPauseTimerSchedule = sharedPref.getInt("key_pause_timerschedule", 0);
        // The value 1 means paused; the scene is left alone but the timer is still re-armed so the
        // schedule resumes later.
        if (iPauseTimerSchedule == 1) {
            //一時停止中の場合はシーン変更せずタイマーの再設定のみ行う
            ReSetScheduleTimerOn(context, iScheduleNo);
            return;
        }

        // With no saved choice, the device locale decides between JP and US.
        String sLocaleCode = sharedPref.getString("key_schedule_holidaylocale", getDefaultLocaleCode());
        //祝日のロケール 0:JP, 1:US, -1:不明
        int iLocaleCode;
        // The code passed to Holidays.isHoliday is 0 for JP, 1 for US and -1 for any other string.
        if(sLocaleCode.equalsIgnoreCase("JP")){
            iLocaleCode = 0;
        }else if(sLocaleCode.equalsIgnoreCase("US")){
            iLocaleCode = 1;
        }else{
            iLocaleCode = -1;
        }

        //各種設定情報を取得
        boolean bMon = sharedPref.getBoolean("key_schedule_mon_" + sScheduleNo, false);
        boolean bTue = sharedPref.getBoolean("key_schedule_tue_" + sScheduleNo, false);
        boolean bWed = sharedPref.getBoolean("key_schedule_wed_" + sScheduleNo, false);
        boolean bThu = sharedPref.getBoolean("key_schedule_thu_" + sScheduleNo, false);
        boolean bFri = sharedPref.getBoolean("key_schedule_fri_" + sScheduleNo, false);
        boolean bSat = sharedPref.getBoolean("key_schedule_sat_" + sScheduleNo, false);
        boolean bSun = sharedPref.getBoolean("key_schedule_sun_" + sScheduleNo, false);
        boolean bHoliday = sharedPref.getBoolean("key_schedule_holiday_" + sScheduleNo, false);
        boolean bExHoliday = sharedPref.getBoolean("key_schedule_exholiday_" + sScheduleNo, false);
        //祝日対象と祝日除外がともにチェックされている場合は祝日対象を優先する
        if(bHoliday && bExHoliday){
            bExHoliday = false;
        }
        //曜日・祝日選択判定。1つも選択がなかったら未選択(0)、1つでも選択があれば選択(1)
        int iDayCheck;
        // The exclude-holiday flag is left out here, so a schedule with only that flag set still
        // counts as having no days and runs once.
        if(bMon || bTue || bWed || bThu || bFri || bSat || bSun || bHoliday){
            iDayCheck = 1;
        }else{
            iDayCheck = 0;
        }

        //シーン変更を実行するか(1:実行)
        int iExecDay = 0;
        //実行後にスケジュールを無効にするか
        boolean bFlgOff;
        // No day selected means a one-shot schedule: it runs now, whatever the date, and is then
        // turned off.
        if(iDayCheck == 0){
            //対象曜日の設定がない場合は1回のみ実行としてシーン変更後にスケジュールを無効にする
            iExecDay = 1;
            bFlgOff = true;
        }else {
            //今日の日付と曜日を求める
            Date datenow = new Date();
            Calendar calendarnow = Calendar.getInstance();
            calendarnow.setTime(datenow);
            if (iDayCheck == 1) {
                //一致する曜日であれば選択状態とする
                int iDayMatch = 0;
                switch (calendarnow.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        if (bSun) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.MONDAY:
                        if (bMon) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.TUESDAY:
                        if (bTue) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.WEDNESDAY:
                        if (bWed) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.THURSDAY:
                        if (bThu) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.FRIDAY:
                        if (bFri) {
                            iDayMatch = 1;
                        }
                        break;
                    case Calendar.SATURDAY:
                        if (bSat) {
                            iDayMatch = 1;
                        }
                        break;
                    default:
                        break;
                }
                //祝日対象で今日が祝日の場合は選択状態とする
                if (bHoliday && Holidays.isHoliday(context, iLocaleCode, calendarnow)) {
                    iDayMatch = 1;
                }
                //祝日除外で今日が祝日の場合は実行しない
                if (iDayMatch != 1 || !bExHoliday || !Holidays.isHoliday(context, iLocaleCode, calendarnow)) {
                    iExecDay = iDayMatch;
                }
            }
            // Repeating schedules are re-armed whether or not they ran today.
            bFlgOff = false;
        }

        //処理対象日時の場合、スケジュール設定に従い操作
        if(iExecDay == 1) {
            ChangeSceneByTimerSchedule(context, iScheduleNo);
        }
        // 1回のみ実行の場合はスケジュールをOFFに、それ以外はタイマーを再設定
        if(bFlgOff) {
            SetScheduleOff(context, iScheduleNo);
        }else{
            ReSetScheduleTimerOn(context, iScheduleNo);
        }
    }

    private void ChangeSceneByTimerSchedule(Context context, int iScheduleNo){
        //スケジュール設定に従い、シーン変更・アラートを行う。対象シーンが存在しない場合何もしない
        SharedPreferences sharedPref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

        //該当スケジュールのデータを取得する
        String sScheduleNo = Integer.toString(iScheduleNo);
        // -1 means no scene is set: no scene broadcast and no alert.
        int SceneChangeNo = sharedPref.getInt("key_schedule_scene_" + sScheduleNo, -1);
        if(SceneChangeNo == -1){
            //シーンNOが設定されていない場合何もしない
            return;
        }
        boolean isRinger = sharedPref.getBoolean("key_schedule_ringer_" + sScheduleNo, false);
        String strRingerSound = sharedPref.getString("key_schedule_ringersound_" + sScheduleNo, "");
        // Seconds; PlaySceneSwitchRingerAndVibrate multiplies by 1000, so the default 2 becomes a
        // 2000 ms alert.
        int iRingerTime = sharedPref.getInt("key_schedule_ringertime_" + sScheduleNo, 2);
        boolean bIsVibrate = sharedPref.getBoolean("key_schedule_vibrate_" + sScheduleNo, false);

        //シーンをスケジュール通りに変更
        Intent intentsceneselect = new Intent();
        // Limiting the broadcast to this package keeps other apps from receiving the scene switch.
        intentsceneselect.setPackage(context.getPackageName());
        intentsceneselect.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
        intentsceneselect.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", SceneChangeNo);
        //トリガー種別 4:スケジュール
        intentsceneselect.putExtra("PARAM_SCENESELECT_TRIGGER", 4);
        context.sendBroadcast(intentsceneselect);
        //アラートするシーンの場合アラートを実行
        PlaySceneSwitchRingerAndVibrate(context, isRinger, strRingerSound, iRingerTime, bIsVibrate);
    }

    private void ReSetScheduleTimerOn(Context context, int iScheduleNo){
        SharedPreferences sharedPref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
        String sScheduleNo = Integer.toString(iScheduleNo);
        // The on/off flag is read again here, so a schedule switched off in the meantime is not
        // re-armed.
        boolean bOnScheduleOnOff = sharedPref.getBoolean("key_schedule_onoff_" + sScheduleNo, false);
        //スケジュールがONの場合のみ再設定を行う
        if (bOnScheduleOnOff) {
            TimerOnOffChanged(context, iScheduleNo, true);
        }
    }

    private void TimerOnOffChanged(Context context, int iScheduleNo, boolean bonoff){
        //スケジュールタイマーのON/OFFをサービス側に送信
        Intent intenttimeronoff = new Intent();
        intenttimeronoff.setPackage(context.getPackageName());
        intenttimeronoff.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_ONOFF");
        intenttimeronoff.putExtra("PARAM_SCHEDULE_NO", iScheduleNo);
        // true asks the receiving side to arm the timer; this class never sends false.
        intenttimeronoff.putExtra("PARAM_SCHEDULE_STATE", bonoff);
        context.sendBroadcast(intenttimeronoff);
    }

    static void PlaySceneSwitchRingerAndVibrate(Context context, boolean isRinger, String strRingerSound, int iRingerTime, boolean bIsVibrate) {
        // Ends any earlier alert first, so only one player, vibration, stop timer and listener
        // registration exist at a time.
        StopRingerAndVibrate(context);
        if (!isRinger && !bIsVibrate) {
            return;
        }

        // Alternating off/on durations in ms starting with off: 250 off, 1000 on, three times;
        // both vibrate paths repeat it from index 0 until cancelled.
        long []vibratortime = {250, 1000, 250, 1000, 250, 1000};

        long RingerTime = iRingerTime * 1000;
        // A time of zero or less returns here, so the previous alert is stopped and nothing new
        // starts.
        if(RingerTime<=0){
            return;
        }

        //着信モードを取得し、マナーモードの場合はバイブのみ、サイレントの場合はどちらも行わない
        boolean bVibrateValue;      //バイブを実行するか
        boolean bRingerValue;       //鳴動を実行するか
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int iRingerMode = am.getRingerMode();
            // Vibrate mode gives vibration only and silent mode gives neither; in normal mode the
            // sound plays and vibration follows the ringer vibrate setting.
            if (iRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                bVibrateValue = (iRingerMode == AudioManager.RINGER_MODE_VIBRATE);
                bRingerValue = false;
            } else {
                //通常モードの場合は着信時のバイブ設定に従う
                bVibrateValue = (am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON);
                bRingerValue = true;
            }
        }else{
            // Without an AudioManager both parts are allowed and only the schedule's own flags
            // decide.
            bVibrateValue = true;
            bRingerValue = true;
        }

        //通話・着信していない状態の場合のみアラートを実行
        int iCallState = GetCurrentPhoneState(context);  //CALL_STATE_IDLEかどうかを取得する
        // During a ringing or active call nothing plays and no listener is registered, but the
        // stop timer below is still set.
        if(iCallState == TelephonyManager.CALL_STATE_IDLE){
            //バイブ実行
            if (bIsVibrate && bVibrateValue) {
                synchronized (mParameterLockObject) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        Vibration_OverO(vibratortime);
                    } else {
                        mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        Vibration_UnderO(vibratortime);
                    }
                }
            }
            //鳴動実行
            if (isRinger && bRingerValue) {
                // An empty sound URI means vibration only.
                if(!strRingerSound.equals("")) {
                    Uri uri = Uri.parse(strRingerSound);
                    synchronized (mParameterLockObject) {
                        // MediaPlayer.create returns null when the URI cannot be opened; playback
                        // is then skipped without an error.
                        mMp = MediaPlayer.create(context, uri);
                        if (mMp != null) {
                            mMp.setLooping(false);
                            mMp.seekTo(0);
                            mMp.start();
                        }
                    }
                }
            }
            //着信イベントリスナーを起動。スケジュールの時間設定分動作する
            synchronized (mParameterLockObject) {
                // Lets a call that starts during the alert stop it early through the listener
                // classes below.
                RegisterPhoneState(context);
            }
        }

        //終了時間タイマーを設定。通話中かどうかに限らず設定する
        synchronized (mParameterLockObject) {
            // Non-daemon timer; after RingerTime ms it calls StopRingerAndVibrate, which also
            // cancels this timer and unregisters the listener.
            mStopTimer = new Timer(false);
            mStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    StopRingerAndVibrate(context);
                }
            }, RingerTime);
        }
    }

    /**
     * Chooses the call-state query for the API level, with S (31) as the boundary.
     */
    static int GetCurrentPhoneState(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return GetCurrentPhoneState_OverS(context);
        }else {
            return GetCurrentPhoneState_UnderS(context);
        }
    }

    static int GetCurrentPhoneState_OverS(Context context){
        int iCallState = TelephonyManager.CALL_STATE_IDLE;
        if(context != null){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                // Without READ_PHONE_STATE the default IDLE is returned, so the alert is allowed
                // to play.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    iCallState = tm.getCallStateForSubscription();
                }
            }
        }
        return iCallState;
    }

    static int GetCurrentPhoneState_UnderS(Context context){
        int iCallState = TelephonyManager.CALL_STATE_IDLE;
        if(context != null){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                //getCallStateは非推奨だがS未満ではこちらを使用
                iCallState = tm.getCallState();
            }
        }
        return iCallState;
    }

    /**
     * Callback for API 31 and above; any non-idle state (ringing or in call) stops the alert
     * through the static context.
     */
    static class TelephonyCallBack_OverS extends TelephonyCallback implements TelephonyCallback.CallStateListener{
        @Override
        public void onCallStateChanged(int state) {
            if(state != TelephonyManager.CALL_STATE_IDLE){
                //着信・通話が始まったらアラートを中止
                StopRingerAndVibrate(mContext);
            }
        }
    }

    /**
     * Listener for levels below S with the same rule; the incoming number is not used.
     */
    static class PhoneStateListener_UnderS extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(state != TelephonyManager.CALL_STATE_IDLE){
                //着信・通話が始まったらアラートを中止
                StopRingerAndVibrate(mContext);
            }
        }
    }

    static void InitializePhoneStateListener(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            InitializePhoneStateListener_OverS();
        }else {
            InitializePhoneStateListener_UnderS();
        }
    }

    static void RegisterPhoneState(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            RegisterTelephonyCallback_OverS(context);
        }else {
            RegisterTelephonyCallback_UnderS(context);
        }
    }

    static void RegisterTelephonyCallback_OverS(Context context) {
        //READ_PHONE_STATE権限がない場合などの例外はここで捕捉する
        if(context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registration is skipped when the callback was never created, which onReceive
            // prevents by creating it first.
            if (tm != null && mTelephonyCallBack_OverS != null) {
                try {
                    // Callbacks are delivered on the main thread through the context's main
                    // executor.
                    tm.registerTelephonyCallback(context.getMainExecutor(), mTelephonyCallBack_OverS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void RegisterTelephonyCallback_UnderS(Context context) {
        if(context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (mPhoneStateListener_UnderS != null) {
                    // LISTEN_CALL_STATE subscribes only to call-state changes; LISTEN_NONE in
                    // UnRegisterPhoneState_UnderS removes it again.
                    tm.listen(mPhoneStateListener_UnderS, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    /**
     * Called from StopRingerAndVibrate on every stop, whether or not a registration was made.
     */
    static void UnRegisterPhoneState(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            UnRegisterPhoneState_OverS(context);
        }else {
            UnRegisterPhoneState_UnderS(context);
        }
    }

    static void UnRegisterPhoneState_OverS(Context context){
        if(context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (mTelephonyCallBack_OverS != null) {
                    try {
                        // Exceptions such as those from a missing registration or permission are
                        // caught and printed so stopping still finishes.
                        tm.unregisterTelephonyCallback(mTelephonyCallBack_OverS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    static void UnRegisterPhoneState_UnderS(Context context){
        if(context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (mPhoneStateListener_UnderS != null) {
                    tm.listen(mPhoneStateListener_UnderS, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

    static void InitializePhoneStateListener_OverS(){
        mTelephonyCallBack_OverS = new TelephonyCallBack_OverS();
    }

    static void InitializePhoneStateListener_UnderS(){
        mPhoneStateListener_UnderS = new PhoneStateListener_UnderS();
    }

    @RequiresApi(26)
    private static void Vibration_OverO(long[] pattern){
        //API26以上用のバイブレーション設定
        if(mVib != null) {
            // Repeat index 0 loops the whole pattern until the vibrator is cancelled.
            VibrationEffect vibrationEffect  = VibrationEffect.createWaveform(pattern, 0);
            mVib.vibrate(vibrationEffect);
        }
    }

    @SuppressWarnings("deprecation")
    private static void Vibration_UnderO(long[] pattern){
        //API26未満用のバイブレーション設定
        if(mVib != null) {
            mVib.vibrate(pattern, 0);
        }
    }

    /**
     * Each part is stopped and its field cleared, so repeated calls from the timer, a listener or
     * a new alert do nothing to parts already stopped.
     */
    static void StopRingerAndVibrate(Context context){
        synchronized(mParameterLockObject) {
            if (mMp != null) {
                // The player is stopped, reset and released before being dropped so its resources
                // are freed.
                mMp.stop();
                mMp.reset();
                mMp.release();
                mMp = null;
            }
        }
        synchronized(mParameterLockObject){
            if(mVib != null){
                mVib.cancel();
                mVib = null;
            }
        }
        synchronized(mParameterLockObject){
            if(mStopTimer != null){
                mStopTimer.cancel();
                mStopTimer = null;
            }
        }
        synchronized(mParameterLockObject){
            UnRegisterPhoneState(context);
        }
    }

    private void SetScheduleOff(Context context, int iScheduleNo){
        //設定有効から無効にする。シーンは変更しない
        SharedPreferences sharedPref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
        String Key = "key_schedule_onoff_" + Integer.toString(iScheduleNo);
        // commit writes synchronously, so the new off value is stored before the broadcast below
        // goes out.
        sharedPref.edit().putBoolean(Key, false).commit();

        Intent intentupdatesetting = new Intent();
        intentupdatesetting.setPackage(context.getPackageName());
        intentupdatesetting.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CHANGED");
        // The broadcast names the changed key prefix and schedule number so the receiving side can
        // see which setting changed.
        intentupdatesetting.putExtra("PARAM_SCHEDULESETTINGS_NAME", "key_schedule_onoff_");
        intentupdatesetting.putExtra("PARAM_SCHEDULE_NO", iScheduleNo);
        context.sendBroadcast(intentupdatesetting);
    }

    //端末のロケールから祝日判定用の既定ロケールを取得
    static String getDefaultLocaleCode(){
        // Only a locale string of exactly ja_JP or ja (any case) gives JP; every other one, such
        // as en_US or fr_FR, gives US.
        Locale DefaultLoc = Locale.getDefault();
        if(!DefaultLoc.toString().equalsIgnoreCase("ja_JP") && !DefaultLoc.toString().equalsIgnoreCase("ja")){
            return "US";
        }else{
            return "JP";
        }
    }
}
