package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Scene editor page that holds one pending value per system setting and saves them under a scene
 * index. A value of -1 in any state field means "leave this setting unchanged".
 */
public class Fragment_SceneEdit_Settings extends Fragment {

    /**
     * Null until the fragment sets it. SaveSceneState and the broadcast and message helpers
     * dereference it, so they must not run before that.
     */
    private Context mContext = null;
    /**
     * Must hold the inflated layout before ClearEditSettings runs, since every view there is
     * looked up through it.
     */
    private View mMainView = null;
    // Toast表示時間
    private int mEditToastLength = 0;
    // システム設定状態保存用変数
    private int mState_Apn;
    private int mState_Wifi;
    private int mState_Bluetooth;
    private int mState_Gps;
    private int mState_Silentmode;
    private int mState_Vibratemode;
    private int mState_Airplanemode;
    private int mState_Autosync;
    private int mState_Brightness;
    /**
     * Kept as long because SaveSceneState stores it with putLong. Any reader must use getLong for
     * this key, or SharedPreferences throws ClassCastException.
     */
    private long mState_Backlightoff;
    private int mState_Autorotate;
    private int mState_SoundEffects;
    private int mState_AudibleTouch;
    private int mState_ScreenLockSnd;
    private int mState_HapticFeedback;
    private int mState_StayAwake;
    private int mState_SkipSlideLock;
    private int mState_LockScreen;
    private int mState_VisiblePattern;
    private int mState_WifiTethering;
    /**
     * These four fields describe one Wi-Fi connection target and are always reset together: code
     * -1, name "", net id -1, hidden false.
     */
    private int mState_WiFiConn_Code;
    private String mState_WiFiConn_Name;
    private int mState_WiFiConn_NetId;
    private boolean mState_WiFiConn_Hidden;

    // 編集中の設定を全て未変更状態に戻し、表示もクリアする
    private void ClearEditSettings() {
        // ************
        //   アクセスポイント
        // ************
        final ImageView img_apn = mMainView.findViewById(R.id.imageView_apn);
        final TextView text_apn_title = mMainView.findViewById(R.id.text_apn_title);
        final TextView text_apn_state = mMainView.findViewById(R.id.text_apn_state);
        img_apn.setImageResource(R.drawable.ic_apn_nc);
        text_apn_state.setText(R.string.txt_NoChange);
        text_apn_state.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        text_apn_title.setTextColor(ResourcesCompat.getColor(
                getResources(), R.color.colorNotSelectedTextColor, null));
        // Each section follows the same pattern: the "_nc" icon, the no-change text, the
        // not-selected colour, then -1 in the state field. The field values must match
        // SetClearedSettings.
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
        mState_WiFiConn_Code = -1;
        // Reset to an empty string, not null, so SaveSceneState always stores a non-null name.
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
        // ARGB colour with full alpha, so the disabled SSID box is drawn as an opaque gray block.
        text_WiFi_Text_state.setBackgroundColor(0xFFCCCCCC);
        text_WiFi_Text_state.setTextColor(SceneSwitch.DEF_COLOR_MIDLIGHTGRAY);
        text_WiFi_Text_state.setEnabled(false);

        // ************
        //   WiFi接続設定 非表示設定
        // ************
        final ImageView img_WiFi_Hidden = mMainView.findViewById(R.id.imageView_wificonn_hidden);
        // The toggle is disabled and its text shows Off, matching mState_WiFiConn_Hidden = false
        // set above.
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
        // This string must match the tag the view fragment was added with, or findFragmentByTag
        // returns null.
        String tag = getString(R.string.txt_Activity_SceneEdit_Title_View);
        // フラグメントを取得する
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // A missing manager or view fragment counts as "name entered", so this check never blocks
        // when the view page cannot be reached.
        if (manager == null) {
            // nullの場合は、入力ありとして処理する
            return true;
        }
        Fragment_SceneEdit_View fVw = (Fragment_SceneEdit_View)manager.findFragmentByTag(tag);
        if (fVw == null) {
            // nullの場合は、入力ありとして処理する
            return true;
        }
        // シーン名ビューテキストを取得する
        String eTxt = fVw.GetSceneNameInEditText();
        // An empty-string comparison ignoring case is the same as an empty check. A name of only
        // spaces counts as entered.
        if (eTxt.equalsIgnoreCase("")) {
            // シーン名テキストが空文字列の場合は、シーン未入力状態とする
            return false;
        } else {
            return true;
        }
    }

    // 指定インデックスのシーンに現在の設定状態を保存する
    String SaveSceneState(int pIdx) {
        String retString = null;
        // Every key is a fixed prefix plus the decimal index. For example, pIdx 3 gives
        // "key_state_apn_3".
        String key_idx = Integer.toString(pIdx);

        // The file name and each key prefix must match the code that reads scenes back, or the
        // saved values are never found.
        SharedPreferences prefs =
                mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

        // Each put is committed on its own synchronous write, so when the method returns, every
        // key has been attempted in the order listed.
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
        // The prefix here is "key_state_vibrate_", not "vibratemode", and readers must use this
        // exact spelling.
        k = "key_state_vibrate_" + key_idx;
        prefs.edit().putInt(k, mState_Vibratemode).commit();
        k = "key_state_airplanemode_" + key_idx;
        prefs.edit().putInt(k, mState_Airplanemode).commit();
        k = "key_state_autosync_" + key_idx;
        prefs.edit().putInt(k, mState_Autosync).commit();
        k = "key_state_brightness_" + key_idx;
        prefs.edit().putInt(k, mState_Brightness).commit();
        k = "key_state_backlightoff_" + key_idx;
        // Stored as long. See the field declaration for the matching read.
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
        // Stored as a String. After ClearEditSettings or SetClearedSettings it is "".
        prefs.edit().putString(k, mState_WiFiConn_Name).commit();
        k = "key_state_wificonn_netid_" + key_idx;
        prefs.edit().putInt(k, mState_WiFiConn_NetId).commit();
        k = "key_state_wificonn_hidden_" + key_idx;
        // Stored as a boolean. A reader must use getBoolean for this key.
        prefs.edit().putBoolean(k, mState_WiFiConn_Hidden).commit();

        return retString;
    }

    // 待機インジケータ終了通知
    private void SendFinishWaitSpinnerIntent() {
        Intent intent = new Intent();
        // 自身のパッケージを設定する
        intent.setPackage(mContext.getPackageName());
        // The action must equal the one in the receiver's intent filter, or the spinner is never
        // told to stop.
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(intent);
    }

    // トーストによるエラーメッセージ編集用
    private void EditShowMessage(String msg, int showperiod) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("errormsg", msg);
        message.setData(data);
        // The length is passed through a shared field, not the message, and is set before
        // sendMessage. If a second call comes before the first message is handled, both messages
        // use the newer length.
        mEditToastLength = showperiod;
        EditToastMsghandler.sendMessage(message);
    }

    // 設定値をクリア状態に戻す
    private void SetClearedSettings() {
        mState_Apn = -1;
        mState_Wifi = -1;
        mState_Bluetooth = -1;
        mState_Gps = -1;
        mState_Silentmode = -1;
        mState_Vibratemode = -1;
        mState_Airplanemode = -1;
        mState_Autosync = -1;
        mState_Brightness = -1;
        // Assigned to a long field. -1 widens to -1L and still means no change.
        mState_Backlightoff = -1;
        mState_Autorotate = -1;
        mState_SoundEffects = -1;
        mState_AudibleTouch = -1;
        mState_ScreenLockSnd = -1;
        mState_HapticFeedback = -1;
        mState_StayAwake = -1;
        mState_SkipSlideLock = -1;
        mState_WifiTethering = -1;

        // The Wi-Fi connection group resets as a unit, the same as in ClearEditSettings.
        mState_WiFiConn_Code = -1;
        mState_WiFiConn_Name = "";
        mState_WiFiConn_NetId = -1;
        mState_WiFiConn_Hidden = false;

        mState_LockScreen = -1;
        mState_VisiblePattern = -1;
    }
}
