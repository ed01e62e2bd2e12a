/*
 * Keeps per-scene settings in the app's "SceneSwitch_Pref" SharedPreferences file, each under a
 * key made of a fixed prefix plus the scene number. GetSceneData fills a caller-supplied
 * SceneDataClass from those keys, PutSceneData writes its fields back, and DelSceneData removes
 * the keys for one scene. Get falls back to a default for every missing key, and Put skips writing
 * many fields that equal that same default, so a skipped field leaves any earlier stored value in
 * place. Shortcut extras are kept as a count plus three parallel sets of keys indexed by position.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers with no state of their own; each method reopens the same preferences file
 * with mode 0 (Context.MODE_PRIVATE), so the stored keys are the only state the three methods
 * share.
 */
public class SceneDataLib {

	/**
	 * Plain holder whose package-private fields are read and written directly by the methods
	 * below; with serialVersionUID kept at 1, adding fields keeps older serialized forms readable,
	 * and the new fields come back at Java defaults.
	 */
	public static class SceneDataClass implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Put stores this under "key_scenename_" plus the scene number, but Get takes it from
		 * SceneSwitchLib.GetSceneName instead of reading that key itself.
		 */
		String strScenename;//シーン名
		/**
		 * Get yields -3 when no icon code is stored, and Put never writes -3, so a scene keeps the
		 * -3 default until some other value is saved.
		 */
		int iSceneIconCode;//シーンアイコン番号
		int iDisplayName;//シーン名表示
		int iColorCode;//カラー表示
		int iDisplayMenu;//シーン有効/無効
		/**
		 * For this and the other state ints up to the Wi-Fi tethering field, Get uses -1 as the
		 * default, meaning no change, and Put writes the field only when it differs from -1.
		 */
		int iState_Apn;//apn状態
		int iState_Wifi;//wifi状態
		int iState_Bluetooth;//Bluetooth状態
		int iState_Gps;//gps状態
		int iState_Silent;//Silentmode状態(0:OFF,1:ON)
		int iState_SoundCtrlRing;//着信音(通知音)Silent(0:OFF,1:ON)
		int iState_SoundCtrlAlarm;//アラーム音Silent(0:OFF,1:ON)
		int iState_SoundCtrlNotify;//通知音Silent(0:OFF,1:ON)		
		int iState_Vibrate;//バイブ状態
		int iState_AirplaneMode;//機内モード状態
		int iState_AutoSync;//自動同期状態
		int iState_Brightness;//輝度状態
		/**
		 * Held as a long because it is stored with putLong and read with getLong; reading the same
		 * key with getInt would make SharedPreferences throw ClassCastException.
		 */
		long lState_BacklightOff;//バックライトオフ時間
		int iState_AutoRotate;//自動回転状態
		int iState_BacklightOffSpecify;//バックライトオフ時間指定実行状態
		int iState_BrightSpecify;//輝度指定実行状態
		int iState_SoundEffects;//タッチ音状態
		int iState_AudibleTouch;//音声通知状態
		int iState_ScreenLockSnd;//スクリーンロック音状態
		int iState_HapticFeedback;//触覚フィードバック状態
		int iState_StayAwake;//常時点灯状態
		int iState_SkipSlideLock;//スライドロックスキップ状態
		int iState_LockScreen;//ロック モード
		int iState_VisblePattern;//パターンを表示状態
		int iState_WifiTethering;//WIFIテザリング状態
		boolean bState_TempScenePriorityMode;
		int iState_TempSceneMinute;
		
		/**
		 * Get's defaults are -1 for the code and the network id, "" for the name and false for the
		 * hidden flag, and Put writes each one only when it differs from that default.
		 */
		int iState_WifiConnCode;//Wifi接続 0:未接続 1:チェックされた接続先に接続 2:SSID
		String sState_WifiConnName;//Wifi接続対象AP名
		int iState_WifiConnNetId;//Wifi接続対象NetworkID
		boolean bState_WifiConnHidden;//ステルスSSID保持
		
		/**
		 * Each control/volume pair is read with a default of -1 and written only when not -1, so
		 * one channel can be saved without touching the others.
		 */
		int iState_CtrlRing;//着信音(通知音)制御状態
		int iState_VolRing;//着信音(通知音)音量
		int iState_CtrlNotify;//通知音制御状態
		int iState_VolNotify;//通知音音量
		int iState_CtrlAlarm;//アラーム音制御状態
		int iState_VolAlarm;//アラーム音音量
		int iState_CtrlMusic;//音楽音/音声制御状態
		int iState_VolMusic;//音楽音/音声音量
		
		int iState_CtrlSystem;//システム音制御状態
		int iState_VolSystem;//システム音音量
		int iState_CtrlVoice;//音声音制御状態
		int iState_VolVoice;//音声音音量
		
		/**
		 * Get's defaults are 0, "" and 0, and Put skips writing a field that equals its default.
		 */
		int iState_WallPaperChange;//プリセットした壁紙切替
		String sState_WallPaperPath;//壁紙パス
		int iState_BitmapFormatCode;//壁紙拡張子
		
		int iState_BluetoothTethering;//Bluetoothテザリング状態
		int iState_UsbTethering;//USBテザリング状態

		int iState_KillAppOnOff;//アプリ強制終了オンオフ
		String sState_KillAppName;//アプリ強制終了対象アプリ名
		String sState_KillAppPackage;//アプリ強制終了対象パッケージ名
		
		/**
		 * Get's defaults are false, -1 and 5 seconds, and Put skips writing a field that equals
		 * its default.
		 */
		boolean bState_SceneRelayOnOff;//次画面へ連続切替オンオフ
		int iState_SceneRelaySceneNo;//次画面へ連続切替
		int iState_SceneRelayTime;//次画面への連続切替時間(秒)
		
		/**
		 * The on/off value and the run code are written on every Put, even when 0; the name and
		 * component strings are written only when non-empty.
		 */
		int iState_StartAppOnOff;//アプリ起動オンオフ
		int iState_StartAppRunCode;//アプリ起動コード 0:パッケージ指定 1:パッケージ、クラス指定 2:URI指定 3:起動シーケンスIDD
		String sState_StartAppName;//アプリ起動対象アプリ名
		String sState_StartAppComponent;//アプリ起動対象コンポーネント名(コード1)
		String sState_StartAppAction;//アプリ起動アクション(コード2)
		String sState_StartAppParameter;//アプリ起動パラメータ(コード2)
		String sState_StartShortcutName;//ショートカット向けに作成
		String sState_StartShortcutAction;//ショートカット向けに作成
		String sState_StartShortcutComponent;//ショートカット向けに作成
		String sState_StartShortcutType;//ショートカット向けに作成
		int iState_StartShortcutFlag;//ショートカット向けに作成
		String sState_StartShortcutUri;//ショートカット向けに作成
		String sState_StartShortcutIconName;//ショートカット向けに作成
		String sState_StartShortcutIconPkg;//ショートカット向けに作成
		int iState_StartShortcut_UlIconRes;//ショートカット向けに作成
		String sState_StartShortcut_UlPkg;//ショートカット向けに作成
		/**
		 * Gives how many entries the three lists below hold; index i in each list describes the
		 * same extra, and Put reads exactly this many from each list.
		 */
		int iState_StartShortcutExtraNum;//ショートカット向けに作成
		List<String> asState_StartShortcutExtrakey;//ショートカット向けに作成
		List<String> asState_StartShortcutExtraCls;//ショートカット向けに作成
		List<String> asState_StartShortcutExtraVal;//ショートカット向けに作成
		
		/**
		 * Both values are written on every Put; Get's defaults are 0 for the flag and 5 for the
		 * delay.
		 */
		int iState_StartAppDelayStart;//指定時間遅延起動
		int iState_StartAppDelayedTime;//起動遅延時間(秒)
		
		/**
		 * Both are written on every Put and default to 0 in Get.
		 */
		int iState_IconPackVol;//ユーザーが管理するアイコンパック音量
		int iState_IconPackIconNo;//ユーザーが管理するアイコンのNO
		
		int iState_SetLocale;//ロケール設定制御状態
		String sState_LocaleCode;//ロケール設定対象ロケールコード
		int iState_SetTimeZone;//タイムゾーン設定制御状態
		String sState_TimeZoneId;//タイムゾーン設定先ID
	}

	/**
	 * Fills every persisted field of scd from the preferences, using a fixed default for each
	 * missing key, and returns nothing, so the caller must pass an instance to be filled. The
	 * defaults match the values PutSceneData leaves unwritten, so a field that was never saved
	 * comes back as that value.
	 */
	public static void GetSceneData(Context ctx, int iSceneNo, SceneDataClass scd)
	{
		// With a null target there is nothing to fill, so the method returns without touching the
		// preferences.
		if(scd == null){
			return;
		}
		
		// Every key is a prefix with this suffix appended; for scene 3 the Wi-Fi key becomes
		// "key_state_wifi_3".
		String slotNo = Integer.toString(iSceneNo);
		SharedPreferences pref = ctx.getSharedPreferences("SceneSwitch_Pref", 0);
		String key;
		
		//セットされたシーン名を取得
		scd.strScenename = SceneSwitchLib.GetSceneName(ctx, iSceneNo);
		key = "key_sceneiconcode_";
		// -3 is the value Put treats as "do not save", so an unsaved scene reads back as -3 here.
		scd.iSceneIconCode = pref.getInt(key+slotNo, -3);
		key = "key_displayname_";
		scd.iDisplayName = pref.getInt(key+slotNo, 1);
		key = "key_namecolor_";
		scd.iColorCode = pref.getInt(key+slotNo, 0);
		key = "key_sceneenabled_";
		scd.iDisplayMenu = pref.getInt(key+slotNo, 0/*0:off (default Off)*/);	
		key = "key_state_apn_";
		// -1 is the same sentinel Put checks before writing, so a key that was never written reads
		// back as no change.
		scd.iState_Apn = pref.getInt(key+slotNo, -1/*-1:NoChanges*/);
		key = "key_state_wifi_";
		scd.iState_Wifi = pref.getInt(key+slotNo, -1/*-1:NoChanges 0:off 1:on*/);
		key = "key_state_bluetooth_";
		scd.iState_Bluetooth = pref.getInt(key+slotNo, -1/*-1:NoChanges 0:off 1:on*/);
		key = "key_state_gps_";
		scd.iState_Gps = pref.getInt(key+slotNo, -1/*-1:NoChanges*/);
		key = "key_state_silentmode_";
		scd.iState_Silent = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_vibrate_";
		scd.iState_Vibrate = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_airplanemode_";
		scd.iState_AirplaneMode = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_autosync_";
		scd.iState_AutoSync = pref.getInt(key+slotNo, -1);
		key = "key_state_brightness_";
		scd.iState_Brightness = pref.getInt(key+slotNo, -1);
		key = "key_state_backlightoff_";
		// Read with getLong because Put stores this value with putLong; the default -1 is widened
		// to long.
		scd.lState_BacklightOff = pref.getLong(key+slotNo, -1);
		key = "key_state_autorotate_";
		scd.iState_AutoRotate = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_soundeffects_";
		scd.iState_SoundEffects = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_audibletouch_";
		scd.iState_AudibleTouch = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_screenlocksnd_";
		scd.iState_ScreenLockSnd = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);		
		key = "key_state_hapticfeedback_";
		scd.iState_HapticFeedback = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);		
		key = "key_state_stayawake_";
		scd.iState_StayAwake = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_skipslidelock_";
		scd.iState_SkipSlideLock = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_lockscreen_";
		scd.iState_LockScreen = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:none 1:slide 2:face 3:pattern 4:pin 5:password*/);
		key = "key_state_visiblepattern_";
		scd.iState_VisblePattern = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:invisible 1:visible*/);		
		key = "key_state_wifitethering_";
		scd.iState_WifiTethering = pref.getInt(key+slotNo, -1/*-1:NoChanges (default NoChanges) 0:off 1:on*/);
		key = "key_state_wificonn_code_";
		// A missing name comes back as "" rather than null, which keeps the equalsIgnoreCase calls
		// in PutSceneData from failing on an object filled here.
		scd.iState_WifiConnCode = pref.getInt(key+slotNo, -1/*-1:noChanges*/);
		key = "key_state_wificonn_name_";
		scd.sState_WifiConnName = pref.getString(key+slotNo, "");
		key = "key_state_wificonn_netid_";
		scd.iState_WifiConnNetId = pref.getInt(key+slotNo, -1);
		key = "key_state_wificonn_hidden_";
		scd.bState_WifiConnHidden = pref.getBoolean(key+slotNo, false);
		
		// All eight control and volume keys default to -1, matching the value Put leaves
		// unwritten.
		key = "key_state_ctrl_ring_";
		scd.iState_CtrlRing = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_ring_";
		scd.iState_VolRing = pref.getInt(key+slotNo, -1);
		key = "key_state_ctrl_notify_";
		scd.iState_CtrlNotify = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_notify_";
		scd.iState_VolNotify = pref.getInt(key+slotNo, -1);
		key = "key_state_ctrl_alarm_";
		scd.iState_CtrlAlarm = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_alarm_";
		scd.iState_VolAlarm = pref.getInt(key+slotNo, -1);
		key = "key_state_ctrl_music_";
		scd.iState_CtrlMusic = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_music_";
		scd.iState_VolMusic = pref.getInt(key+slotNo, -1);

		key = "key_state_ctrl_system_";
		scd.iState_CtrlSystem = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_system_";
		scd.iState_VolSystem = pref.getInt(key+slotNo, -1);
		key = "key_state_ctrl_voice_";
		scd.iState_CtrlVoice = pref.getInt(key+slotNo, -1);
		key = "key_state_vol_voice_";
		scd.iState_VolVoice = pref.getInt(key+slotNo, -1);
		
		// Defaults are 0 for the switch and the format code and "" for the path, matching the
		// values Put does not write.
		key = "key_wallpaper_change_";
		scd.iState_WallPaperChange = pref.getInt(key+slotNo, 0/*0:off 1:on*/);
		key = "key_wallpaper_path_";
		scd.sState_WallPaperPath = pref.getString(key+slotNo, "");
		key = "key_bitmap_formatcode_";
		scd.iState_BitmapFormatCode = pref.getInt(key+slotNo, 0);
		
		// The relay flag defaults to false and the target scene to -1.
		key = "key_scenerelay_onoff_";
		scd.bState_SceneRelayOnOff = pref.getBoolean(key+slotNo, false);
		key = "key_scenerelay_sceneno_";
		scd.iState_SceneRelaySceneNo = pref.getInt(key+slotNo, -1);
		key = "key_scenerelay_time_";
		// The default of 5 seconds is the same value Put refuses to write, so a stored 5 and a
		// missing key read back alike.
		scd.iState_SceneRelayTime = pref.getInt(key+slotNo, 5);

		// This prefix has no trailing underscore, so scene 12 uses "key_startapp_onoff12"; Put and
		// Del build the key the same way, and all three must stay in step or stored values become
		// unreadable.
		key = "key_startapp_onoff";
		scd.iState_StartAppOnOff = pref.getInt(key+slotNo, 0);
		key = "key_startapp_runcode_";
		scd.iState_StartAppRunCode = pref.getInt(key+slotNo, 0);
		key = "key_startapp_name_";
		scd.sState_StartAppName = pref.getString(key+slotNo, "");
		key = "key_startapp_component_";
		scd.sState_StartAppComponent = pref.getString(key+slotNo, "");
		
		key = "key_startshortcut_name_";
		scd.sState_StartShortcutName = pref.getString(key+slotNo, "");
		key = "key_startsc_action_";
		scd.sState_StartShortcutAction = pref.getString(key+slotNo, "");
		key = "key_startsc_component_";
		scd.sState_StartShortcutComponent = pref.getString(key+slotNo, "");
		key = "key_startsc_type_";
		scd.sState_StartShortcutType = pref.getString(key+slotNo, "");
		key = "key_startsc_flag_";
		scd.iState_StartShortcutFlag = pref.getInt(key+slotNo, 0);
		key = "key_startsc_uri_";
		scd.sState_StartShortcutUri = pref.getString(key+slotNo, "");
		
		key = "key_startsc_iconname_";
		scd.sState_StartShortcutIconName = pref.getString(key+slotNo, "");
		key = "key_startsc_iconpkg_";
		scd.sState_StartShortcutIconPkg = pref.getString(key+slotNo, "");
		key = "key_startsc_uliconres_";
		scd.iState_StartShortcut_UlIconRes = pref.getInt(key+slotNo, 0);
		key = "key_startsc_ulpkg_";
		scd.sState_StartShortcut_UlPkg = pref.getString(key+slotNo, "");
		key = "key_startsc_extranum_";
		// The stored count drives the loop below; a missing count gives 0, so no extras are read.
		scd.iState_StartShortcutExtraNum = pref.getInt(key+slotNo, 0);

		// New lists are made on every call, so extras from an earlier fill of the same object do
		// not carry over.
		scd.asState_StartShortcutExtrakey = new ArrayList<String>();
		scd.asState_StartShortcutExtraCls = new ArrayList<String>();
		scd.asState_StartShortcutExtraVal = new ArrayList<String>();
		for(int i=0; i<scd.iState_StartShortcutExtraNum; i++){
			key = "key_startsc_extrakey_";
			// Each extra key is prefix, scene number, "_" and index; scene 2, index 0 reads
			// "key_startsc_extrakey_2_0", and a missing entry adds "" so the three lists stay the
			// same length.
			String extraKey = pref.getString(key+slotNo+"_"+Integer.toString(i), "");
			scd.asState_StartShortcutExtrakey.add(extraKey);
			key = "key_startsc_extracls_";
			String extraClass = pref.getString(key+slotNo+"_"+Integer.toString(i), "");
			scd.asState_StartShortcutExtraCls.add(extraClass);
			key = "key_startsc_extraval_";
			String extraValue = pref.getString(key+slotNo+"_"+Integer.toString(i), "");
			scd.asState_StartShortcutExtraVal.add(extraValue);
		}

		// These keys are independent of the extras, so reading them after the loop gives the same
		// result as reading them before it.
		key = "key_startapp_action_";
		scd.sState_StartAppAction = pref.getString(key+slotNo, "");
		key = "key_startapp_param_";
		scd.sState_StartAppParameter = pref.getString(key+slotNo, "");
		key = "key_startapp_delayedstart_";
		scd.iState_StartAppDelayStart = pref.getInt(key+slotNo, 0);
		key = "key_startapp_delayedtime_";
		// A missing delay reads back as 5, the same as when nothing has been set.
		scd.iState_StartAppDelayedTime = pref.getInt(key+slotNo, 5);
		
		key = "key_iconpack_vol_";
		scd.iState_IconPackVol = pref.getInt(key+slotNo, 0);
		key = "key_iconpack_iconno_";
		scd.iState_IconPackIconNo = pref.getInt(key+slotNo, 0);
	}
	
	/**
	 * Writes the fields of scd for one scene, each through its own edit().commit(), which saves to
	 * storage before returning; the boolean result of every commit is ignored. Many fields are
	 * written only when they differ from Get's default, so such a field set back to its default
	 * leaves the earlier stored value; DelSceneData is the path that removes keys.
	 */
	public static void PutSceneData(Context ctx, int iSceneNo, SceneDataClass scd)
	{
		// A null object has nothing to write, so the method returns with the preferences
		// unchanged.
		if(scd == null){
			return;
		}
		
		String key;
		String slotNo = Integer.toString(iSceneNo);
		SharedPreferences pref = ctx.getSharedPreferences("SceneSwitch_Pref", 0);
		key = "key_scenename_";
		// The scene name is always written, even when null.
		pref.edit().putString(key+slotNo, scd.strScenename).commit();
		key = "key_sceneiconcode_";
		// -3 is Get's missing-key default, so it is never written; a scene that already has a
		// stored icon code keeps it.
		if(scd.iSceneIconCode!=-3){
			pref.edit().putInt(key+slotNo, scd.iSceneIconCode).commit();
		}
		key = "key_displayname_";
		// Display name, colour and enabled state are written on every call, with no sentinel
		// check.
		pref.edit().putInt(key+slotNo, scd.iDisplayName).commit();		
		key = "key_namecolor_";
		pref.edit().putInt(key+slotNo, scd.iColorCode).commit();
		key = "key_sceneenabled_";
		pref.edit().putInt(key+slotNo, scd.iDisplayMenu).commit();
		key = "key_state_apn_";
		// The pattern from here through the wifi-tethering key: -1 means no change, so the key is
		// written only when the value is not -1.
		if(scd.iState_Apn!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Apn).commit();
		}
		key = "key_state_wifi_";
		if(scd.iState_Wifi!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Wifi).commit();
		}
		key = "key_state_bluetooth_";
		if(scd.iState_Bluetooth!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Bluetooth).commit();
		}
		key = "key_state_gps_";
		if(scd.iState_Gps!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Gps).commit();
		}
		key = "key_state_silentmode_";
		if(scd.iState_Silent!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Silent).commit();
		}
		key = "key_state_vibrate_";
		if(scd.iState_Vibrate!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Vibrate).commit();
		}
		key = "key_state_airplanemode_";
		if(scd.iState_AirplaneMode!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_AirplaneMode).commit();
		}
		key = "key_state_autosync_";
		if(scd.iState_AutoSync!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_AutoSync).commit();
		}
		key = "key_state_brightness_";
		if(scd.iState_Brightness!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_Brightness).commit();
		}
		key = "key_state_backlightoff_";
		// The comparison widens -1 to long, matching the long default Get reads with getLong.
		if(scd.lState_BacklightOff!=-1){
			pref.edit().putLong(key+slotNo, scd.lState_BacklightOff).commit();
		}
		key = "key_state_autorotate_";
		if(scd.iState_AutoRotate!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_AutoRotate).commit();
		}
		key = "key_state_soundeffects_";
		if(scd.iState_SoundEffects!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_SoundEffects).commit();
		}
		key = "key_state_audibletouch_";
		if(scd.iState_AudibleTouch!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_AudibleTouch).commit();
		}
		key = "key_state_screenlocksnd_";
		if(scd.iState_ScreenLockSnd!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_ScreenLockSnd).commit();
		}
		key = "key_state_hapticfeedback_";
		if(scd.iState_HapticFeedback!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_HapticFeedback).commit();
		}
		key = "key_state_stayawake_";
		if(scd.iState_StayAwake!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_StayAwake).commit();
		}
		key = "key_state_skipslidelock_";
		if(scd.iState_SkipSlideLock!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_SkipSlideLock).commit();
		}
		key = "key_state_lockscreen_";
		if(scd.iState_LockScreen!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_LockScreen).commit();
		}
		key = "key_state_visiblepattern_";
		if(scd.iState_VisblePattern!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VisblePattern).commit();
		}
		
		key = "key_state_wifitethering_";
		if(scd.iState_WifiTethering!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_WifiTethering).commit();
		}		
		key = "key_state_wificonn_code_";
		if(scd.iState_WifiConnCode!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_WifiConnCode).commit();
		}
		key = "key_state_wificonn_name_";
		// equalsIgnoreCase("") is true only for the empty string, so any non-empty name is stored;
		// a null field would throw NullPointerException here, so string fields must be non-null.
		if(!scd.sState_WifiConnName.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_WifiConnName).commit();
		}
		key = "key_state_wificonn_netid_";
		if(scd.iState_WifiConnNetId!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_WifiConnNetId).commit();
		}
		key = "key_state_wificonn_hidden_";
		// Only true is written; false equals Get's default and is skipped.
		if(scd.bState_WifiConnHidden){
			pref.edit().putBoolean(key+slotNo, scd.bState_WifiConnHidden).commit();
		}
		
		key = "key_state_ctrl_ring_";
		if(scd.iState_CtrlRing!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlRing).commit();
		}
		key = "key_state_vol_ring_";
		if(scd.iState_VolRing!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolRing).commit();
		}
		key = "key_state_ctrl_notify_";
		if(scd.iState_CtrlNotify!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlNotify).commit();
		}
		key = "key_state_vol_notify_";
		if(scd.iState_VolNotify!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolNotify).commit();
		}
		key = "key_state_ctrl_alarm_";
		if(scd.iState_CtrlAlarm!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlAlarm).commit();
		}
		key = "key_state_vol_alarm_";
		if(scd.iState_VolAlarm!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolAlarm).commit();
		}		
		key = "key_state_ctrl_music_";
		if(scd.iState_CtrlMusic!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlMusic).commit();
		}
		key = "key_state_vol_music_";
		if(scd.iState_VolMusic!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolMusic).commit();
		}
		
		key = "key_state_ctrl_system_";
		if(scd.iState_CtrlSystem!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlSystem).commit();
		}
		key = "key_state_vol_system_";
		if(scd.iState_VolSystem!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolSystem).commit();
		}
		key = "key_state_ctrl_voice_";
		if(scd.iState_CtrlVoice!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_CtrlVoice).commit();
		}
		key = "key_state_vol_voice_";
		if(scd.iState_VolVoice!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_VolVoice).commit();
		}
		
		key = "key_wallpaper_change_";
		// 0 is Get's default for the switch, so only a non-zero value is stored.
		if(scd.iState_WallPaperChange!=0){
			pref.edit().putInt(key+slotNo, scd.iState_WallPaperChange).commit();
		}
		key = "key_wallpaper_path_";
		if(!scd.sState_WallPaperPath.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_WallPaperPath).commit();
		}
		key = "key_bitmap_formatcode_";
		if(scd.iState_BitmapFormatCode!=0){
			pref.edit().putInt(key+slotNo, scd.iState_BitmapFormatCode).commit();
		}
		
		key = "key_scenerelay_onoff_";
		// Only true is stored; false matches Get's default.
		if(scd.bState_SceneRelayOnOff){
			pref.edit().putBoolean(key+slotNo, scd.bState_SceneRelayOnOff).commit();
		}
		key = "key_scenerelay_sceneno_";
		if(scd.iState_SceneRelaySceneNo!=-1){
			pref.edit().putInt(key+slotNo, scd.iState_SceneRelaySceneNo).commit();
		}
		key = "key_scenerelay_time_";
		// 5 seconds is Get's default, so only a different relay time is stored.
		if(scd.iState_SceneRelayTime!=5){
			pref.edit().putInt(key+slotNo, scd.iState_SceneRelayTime).commit();
		}

		key = "key_startapp_onoff";
		// Written on every call, 0 included, so turning it off is saved.
		pref.edit().putInt(key+slotNo, scd.iState_StartAppOnOff).commit();
		key = "key_startapp_runcode_";
		pref.edit().putInt(key+slotNo, scd.iState_StartAppRunCode).commit();
		key = "key_startapp_name_";
		if(!scd.sState_StartAppName.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartAppName).commit();
		}
		key = "key_startapp_component_";
		if(!scd.sState_StartAppComponent.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartAppComponent).commit();
		}

		key = "key_startshortcut_name_";
		if(!scd.sState_StartShortcutName.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutName).commit();
		}
		key = "key_startsc_action_";
		if(!scd.sState_StartShortcutAction.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutAction).commit();
		}
		key = "key_startsc_component_";
		if(!scd.sState_StartShortcutComponent.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutComponent).commit();
		}
		key = "key_startsc_type_";
		if(!scd.sState_StartShortcutType.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutType).commit();
		}
		key = "key_startsc_flag_";
		if(scd.iState_StartShortcutFlag!=0){
			pref.edit().putInt(key+slotNo, scd.iState_StartShortcutFlag).commit();
		}
		key = "key_startsc_uri_";
		if(!scd.sState_StartShortcutUri.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutUri).commit();
		}
		key = "key_startsc_iconname_";
		if(!scd.sState_StartShortcutIconName.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutIconName).commit();
		}
		key = "key_startsc_iconpkg_";
		if(!scd.sState_StartShortcutIconPkg.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcutIconPkg).commit();
		}
		key = "key_startsc_uliconres_";
		if(scd.iState_StartShortcut_UlIconRes!=0){
			pref.edit().putInt(key+slotNo, scd.iState_StartShortcut_UlIconRes).commit();
		}
		key = "key_startsc_ulpkg_";
		if(!scd.sState_StartShortcut_UlPkg.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartShortcut_UlPkg).commit();
		}
		key = "key_startsc_extranum_";
		// The count is always written so Get and Del know how many indexed entries to read or
		// remove.
		pref.edit().putInt(key+slotNo, scd.iState_StartShortcutExtraNum).commit();

		// Each of the three lists must hold at least iState_StartShortcutExtraNum entries, or
		// get(i) throws IndexOutOfBoundsException. If the count is smaller than last time, the
		// higher-index keys stay stored, but Get reads only up to the new count.
		for(int i=0; i<scd.iState_StartShortcutExtraNum; i++){
			key = "key_startsc_extrakey_";
			String extraKey = key+slotNo+"_"+Integer.toString(i);
			String sExtraKey = scd.asState_StartShortcutExtrakey.get(i);
			pref.edit().putString(extraKey, sExtraKey).commit();
			key = "key_startsc_extracls_";
			String extraClass = key+slotNo+"_"+Integer.toString(i);
			String sExtraClass = scd.asState_StartShortcutExtraCls.get(i);
			pref.edit().putString(extraClass, sExtraClass).commit();
			key = "key_startsc_extraval_";
			String extraValue = key+slotNo+"_"+Integer.toString(i);
			String sExtraValue = scd.asState_StartShortcutExtraVal.get(i);
			pref.edit().putString(extraValue, sExtraValue).commit();
		}
		
		key = "key_startapp_action_";
		if(!scd.sState_StartAppAction.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartAppAction).commit();
		}
		key = "key_startapp_param_";
		if(!scd.sState_StartAppParameter.equalsIgnoreCase("")){
			pref.edit().putString(key+slotNo, scd.sState_StartAppParameter).commit();
		}
		key = "key_startapp_delayedstart_";
		// The delay flag and delay time are written on every call, without a default check.
		pref.edit().putInt(key+slotNo, scd.iState_StartAppDelayStart).commit();
		key = "key_startapp_delayedtime_";
		pref.edit().putInt(key+slotNo, scd.iState_StartAppDelayedTime).commit();
		
		key = "key_iconpack_vol_";
		// Both icon pack values are written on every call.
		pref.edit().putInt(key+slotNo, scd.iState_IconPackVol).commit();
		key = "key_iconpack_iconno_";
		pref.edit().putInt(key+slotNo, scd.iState_IconPackIconNo).commit();
	}

	/**
	 * Removes every key this file writes for one scene, each with its own
	 * edit().remove().commit(); removing a key that is not present changes nothing, so calling
	 * this for an empty scene has no effect.
	 */
	public static void DelSceneData(Context ctx, int iSceneNo)
	{
		String key;
		String slotNo = Integer.toString(iSceneNo);
		SharedPreferences pref = ctx.getSharedPreferences("SceneSwitch_Pref", 0);
		key = "key_scenename_";
		// Afterwards Get returns its defaults for this scene, apart from the name, which it takes
		// from SceneSwitchLib.
		pref.edit().remove(key+slotNo).commit();
		key = "key_sceneiconcode_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_displayname_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_namecolor_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_sceneenabled_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_apn_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_wifi_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_bluetooth_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_gps_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_silentmode_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vibrate_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_airplanemode_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_autosync_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_brightness_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_backlightoff_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_autorotate_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_soundeffects_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_audibletouch_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_screenlocksnd_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_hapticfeedback_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_stayawake_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_skipslidelock_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_lockscreen_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_visiblepattern_";
		pref.edit().remove(key+slotNo).commit();
		
		key = "key_state_wifitethering_";
		pref.edit().remove(key+slotNo).commit();		
		key = "key_state_wificonn_code_";
		pref.edit().remove(key+slotNo).commit();		
		key = "key_state_wificonn_name_";
		pref.edit().remove(key+slotNo).commit();		
		key = "key_state_wificonn_netid_";
		pref.edit().remove(key+slotNo).commit();		
		key = "key_state_wificonn_hidden_";
		pref.edit().remove(key+slotNo).commit();		

		key = "key_state_ctrl_ring_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_ring_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_ctrl_notify_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_notify_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_ctrl_alarm_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_alarm_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_ctrl_music_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_music_";
		pref.edit().remove(key+slotNo).commit();
		
		key = "key_state_ctrl_system_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_system_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_ctrl_voice_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_state_vol_voice_";
		pref.edit().remove(key+slotNo).commit();
		
		key = "key_wallpaper_change_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_wallpaper_path_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_bitmap_formatcode_";
		pref.edit().remove(key+slotNo).commit();
		
		key = "key_scenerelay_onoff_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_scenerelay_sceneno_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_scenerelay_time_";
		pref.edit().remove(key+slotNo).commit();

		key = "key_startapp_onoff";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_runcode_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_name_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_component_";
		pref.edit().remove(key+slotNo).commit();

		key = "key_startshortcut_name_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_action_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_component_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_type_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_flag_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_uri_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_iconname_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_iconpkg_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_uliconres_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_ulpkg_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startsc_extranum_";
		// The count is read before its key is removed, because afterwards getInt would return 0
		// and the loop below would skip every indexed extra.
		int iNum = pref.getInt(key+slotNo, 0);
		pref.edit().remove(key+slotNo).commit();
		// Removes the three indexed keys for each position from 0 up to the stored count, so scene
		// 2 with a count of 2 loses the _2_0 and _2_1 entries of each kind.
		for(int i=0; i<iNum; i++){
			key = "key_startsc_extrakey_";
			String extraKey = key+slotNo+"_"+Integer.toString(i);
			pref.edit().remove(extraKey).commit();
			key = "key_startsc_extracls_";
			String extraClass = key+slotNo+"_"+Integer.toString(i);
			pref.edit().remove(extraClass).commit();
			key = "key_startsc_extraval_";
			String extraValue = key+slotNo+"_"+Integer.toString(i);
			pref.edit().remove(extraValue).commit();
		}

		key = "key_startapp_action_";
		// The remaining start-app and icon-pack keys come after the extras but do not depend on
		// them.
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_param_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_delayedstart_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_startapp_delayedtime_";
		pref.edit().remove(key+slotNo).commit();
		
		key = "key_iconpack_vol_";
		pref.edit().remove(key+slotNo).commit();
		key = "key_iconpack_iconno_";
		pref.edit().remove(key+slotNo).commit();
	}

}
