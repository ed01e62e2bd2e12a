package jp.gr.java_conf.matchama.SceneSwitch;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import java.util.ArrayList;
import java.util.List;

/*
    SceneSwitchService

    SceneSwitchのメインサービスです
 */
public class SceneSwitchService extends Service {

/********************************************************************/
/* 変数                                                             */
/********************************************************************/

/*
   画面の自動輝度調整値の範囲の種類
   -1-未判定、0-(-1.0以上1.0以下)、1-(0.4以上1.6以下)
 */
private int mScreenAutoBrightnessType;

/*
   スキップするかどうかのオンオフをオブジェクトをロックして
   管理する
 */
private boolean mSkipSlideLockOn = false;
/**
 * Guards every read and write of mSkipSlideLockOn, because the flag is read by the skip and pause
 * paths as well as changed by the settings path.
 */
private Object mSkipSlideLockObject = new Object();

/*
   WiFiテザリングサポート
    1 : 対応
 */
private int mWifiTetheringSuppoted;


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
    PendingIntent 	resPendingIntent = null;

    // TimerAlarmBroadcastReceiver宛てのインテントを作る
    Intent schedule_alarm_intent = new Intent(
            context,TimerAlarmBroadcastReceiver.class);
    schedule_alarm_intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_ALARM");
    schedule_alarm_intent.putExtra("PARAM_SCHEDULE_NO", schedule_No);
    // The URI includes the schedule number, so two schedules do not collapse into one
    // PendingIntent.
    schedule_alarm_intent.setData(makeScheduleTimerUriData(schedule_No));

    // Every schedule shares request code 0, so the data URI set above is what keeps each
    // schedule's PendingIntent distinct. Cancelling one needs an intent with the same action and
    // URI. FLAG_MUTABLE states mutability explicitly, which Android 12 and later require.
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
    Uri contact_uri = Uri.parse("content://telephony/carriers");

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

                        // The name must be strictly longer than the suffix. A name that is exactly
                        // "-dummy-apn" counts as not disabled, and turning APNs off would append
                        // the suffix to it again.
                        if((lengthCount > DUMMY_APN_LENGTH) &&
                                (apn_name.substring(lengthCount-DUMMY_APN_LENGTH).contentEquals(DUMMY_APN_STRING))){
                            dummyFlag = true;
                        }

                        // Only rows that need a change are queued. Example: turning off maps
                        // "internet" to "internet-dummy-apn", and turning on maps it back. Rows
                        // already in the wanted state are left alone.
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
            cursor.close();
        }
    }
    catch(Exception e){
    }


    // Updates run only after the cursor is closed, using the list built above. If the scan fails
    // partway, for example on a null apn column, the rows queued before the failure are still
    // updated.
    if(list.size() > 0){

        ContentValues values = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();

        for(int listCount = 0; listCount < list.size(); listCount++){
            // The same ContentValues object is reused, and each put replaces the previous "apn"
            // value before the update.
            item_info = list.get(listCount);

            //update
            values.put("apn", item_info.apn);
            try {
                final String UPDATE_WHERE = "_id=";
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
    // -1 means "leave unchanged". Values other than 0 and 1 also change nothing.
    if(on_off == -1){
        return;
    }

    // WIFIの状態を取得する
    WifiManager mainWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if(mainWifi == null) {
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Wifi), Toast.LENGTH_LONG);
        return;
    }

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
    if(on_off == -1){
        return;
    }

    // Proceeds only when mWifiTetheringSuppoted is exactly 1.
    if(mWifiTetheringSuppoted != 1){
        ShowMessage(context.getString(R.string.msg_Doesnt_Support_Tethering), Toast.LENGTH_LONG);
        return;
    }

    // The hotspot is switched only when its current state differs from the request. Both
    // directions need the current AP configuration and stop with a message if it cannot be read.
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

    // Gives this thread a Looper, which handlers and Toasts created on it need. A second call on
    // the same thread throws, and that is ignored.
    try{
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
    // The settings-widget broadcast toggles GPS rather than setting a value. It is therefore sent
    // only when the current state differs; sending it in the target state would flip GPS the wrong
    // way.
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

    // When the ringer is already silent or vibrate, a request of 1 does nothing and only 0
    // restores normal. SecurityException is expected when notification policy (Do Not Disturb)
    // access is not granted.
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
            // vibrate_in_silent picks the quiet mode: 0, also the default when the setting is
            // absent, gives silent; anything else gives vibrate.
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

    if((on_off == 13) || (on_off == 12)){
        return;
    }

    //マナーモードを取得
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    if(audioManager == null){
        ShowMessage(context.getResources().getString(R.string.msg_Doesnt_Support_Audio), Toast.LENGTH_LONG);
        return;
    }

    // vibrateSilent is written to vibrate_in_silent and also passed to setRingerMode. 0 equals
    // RINGER_MODE_SILENT and 1 equals RINGER_MODE_VIBRATE. For 11 the ringer goes to silent, the
    // ringer vibrate setting goes off, and vibrate_when_ringing goes to 0.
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
        try {
            // Runs only when the ringer is not normal, so a phone in normal mode keeps ringing.
            // volumeType was read before this call, so the cases below see the mode from before
            // the change.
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
        // Writes the setting only when it differs from the request. The broadcast's "state" extra
        // mirrors the value just written.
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

    boolean flag = flag =ContentResolver.getMasterSyncAutomatically();

    // There is no -1 check here; any value other than 0 or 1 leaves master sync unchanged.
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
    // -1 means unchanged. -2 or values of 1000 and above select automatic mode. Any other value is
    // a manual level, converted on API 28+ and then clamped to 1..255.
    if(_level == -1){
        return;
    }

    boolean    adjustedFlag = false;
    // If nothing is written, outLevel stays 128 and adjustedFlag stays false, so no immediate
    // change is applied.
    int outLevel = 128;

    // 現在の詳細輝度を取得
    int curLevel = 128;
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

        try {
            // 自動調整の調整値を設定
            Settings.System.putFloat(context.getContentResolver(),
                    "screen_auto_brightness_adj",
                    adjustment);
            // adjustedFlag becomes true whenever the adjustment write succeeds, even if the mode
            // was already automatic.
            adjustedFlag = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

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
            _level = SceneSwitchLib.ConvertBrightnessValueOverPie(_level);
        }

        // 下限，上限チェック
        if(_level < 1){
            _level = 1;
        }
        // Example: a manual request of 300 is stored as 255, and 0 is stored as 1.
        if(_level > 255){
            _level = 255;
        }

        // 自動モードだった場合か現在設定と違う場合のみ変更
        if((curMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ||
           (curLevel != _level)){
            // Writes when leaving automatic mode even if the stored level already matches. If the
            // earlier read failed, curLevel is 128.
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


    // Applies outLevel immediately, so the change is visible before the system picks up the new
    // setting.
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

    float		outValue = 0.0f;

    // Values outside the automatic range (-2 or 1000+) give 0.0.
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

        // Probes which range this device accepts by writing both ends and catching the failure.
        // The result is cached in mScreenAutoBrightnessType, so the probe runs only while that
        // field is -1. The probe leaves the setting at an end value, and the caller overwrites it
        // right after.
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
                // If neither range can be written, the -1.0..1.0 range is assumed so the probe is
                // not repeated.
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

    // Linear map of 0..255 onto the range. Example: 1128 gives level 128, which yields about 0.004
    // in the -1.0..1.0 range and about 1.002 in the 0.4..1.6 range.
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

    // Examples: 1128 gives 128, 1300 gives 300 and is clamped to 255, and -2 gives 128. The result
    // always lies in 0..255.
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
        SceneSwitchLib.ConvertBrightnessValueOverPie(settingValue);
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
    // -2 means "never turn off". Other negative values below -2 return without change, and 0 or
    // more is written as given.
    if(_level == -2){

        // 0x7FFFFFFF is 2147483647 ms, about 24.8 days.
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

    // A missing setting reads as 0, so a request of 0 then writes nothing.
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

    // A missing setting is treated as 0, so a request of 0 then writes nothing.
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

    // Turning the skip on only sets and saves the flag; the keyguard is disabled later in
    // SkipSlideLockScreenProc. The flag is read once above and acted on outside the lock.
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

        // If KeyguardManager is unavailable, the flag stays on and nothing is saved.
        if (km != null) {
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
    boolean tempSkipFlag = false;

    // 別スレッドからの変更に対応するようスレッドセーフにする
    synchronized (mSkipSlideLockObject) {
        tempSkipFlag = mSkipSlideLockOn;
    }

    // Acts only while the skip flag is on and the lock screen is showing. A new KeyguardLock with
    // the same tag is created on each call.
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

                    // The result of exitKeyguardSecurely is ignored; disableKeyguard runs right
                    // after it regardless.
                    kl.disableKeyguard();

                    // 少しウェイトを入れておく
                    try {
                        // This blocks the calling thread for 50 ms after disabling the keyguard.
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
    boolean tempSkipFlag = false;

    // 別スレッドからの変更に対応するようスレッドセーフにする
    synchronized (mSkipSlideLockObject) {
        tempSkipFlag = mSkipSlideLockOn;
    }
    // Re-enables the keyguard but leaves mSkipSlideLockOn set, so the next SkipSlideLockScreenProc
    // disables it again. It uses the service's own context rather than a passed one.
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
            Settings.System.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_VISIBLE, 1);
        } else if ((b != 0) && (on_off == 0)) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_VISIBLE, 0);
        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}


}
