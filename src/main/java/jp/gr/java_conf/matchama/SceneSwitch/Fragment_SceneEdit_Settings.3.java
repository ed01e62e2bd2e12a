package jp.gr.java_conf.matchama.SceneSwitch;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_SceneEdit_Settings extends Fragment
{
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ローカル変数 (機能サポート状態)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean mSupport_Wifi = true;
	private boolean mSupport_Bluetooth = true;
	private boolean mSupport_GPS = true;
	/**
	 * -1 means tethering support could not be determined. See CheckAvailableFunctions.
	 */
	private int mSupport_WifiTether = -1;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ローカル変数 (画面アクティビティリソース)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private Context mContext = null;
	private View mMainView = null;
	private Handler mHandler = null;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ローカル変数 (開始時)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private int mSceneEdit_SceneNo;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ローカル変数 (設定状態)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private int mState_Apn;
	private int mState_Wifi;
	private int mState_Bluetooth;
	private int mState_Gps;
	private int mState_Silentmode;
	private int mState_Vibratemode;
	private int mState_Airplanemode;
	private int mState_Autosync;
	private int mState_Brightness;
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
	private int mState_WiFiConn_Code;
	private String mState_WiFiConn_Name;
	private int mState_WiFiConn_NetId;
	private boolean mState_WiFiConn_Hidden;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ローカル変数 (シーン設定ダイアログ一時退避)
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private String mTemp_WiFiConn_Name;
	private int mTemp_WiFiConn_NetId;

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
		String nowScene = Integer.toString(mSceneEdit_SceneNo);

		// APN
		if (mState_Apn != -1) {
			mState_Apn = -1;

			String settings_key = "key_state_apn_" + nowScene;
			// commit() writes synchronously, so the stored value matches the field before the next
			// step.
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
			WifiManager wifiMan = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				mSupport_Wifi = false;
			}
		}

		// GPS
		{
			LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				mSupport_GPS = false;
			}
		}

		// Bluetooth
		if (SceneSwitchLib.GetDefaultBluetoothAdapter(mContext) == null) {
			mSupport_Bluetooth = false;
		}

		// Wi-Fi テザリング (初期化に失敗した場合は不明)
		{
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
		String nowScene = Integer.toString(mSceneEdit_SceneNo);

		// 設定状態
		mState_Apn = settings.getInt("key_state_apn_" + nowScene, -1);

		mState_Wifi = settings.getInt("key_state_wifi_" + nowScene, -1);
		mState_Bluetooth = settings.getInt("key_state_bluetooth_" + nowScene, -1);
		mState_Gps = settings.getInt("key_state_gps_" + nowScene, -1);

		mState_Silentmode = settings.getInt("key_state_silentmode_" + nowScene, -1);
		mState_Vibratemode = settings.getInt("key_state_vibrate_" + nowScene, -1);
		mState_Airplanemode = settings.getInt("key_state_airplanemode_" + nowScene, -1);
		mState_Autosync = settings.getInt("key_state_autosync_" + nowScene, -1);
		mState_Brightness = settings.getInt("key_state_brightness_" + nowScene, -1);
		// Backlight-off is stored as a long, unlike the other states, so it must be read and
		// written with the long accessors.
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
		if (wifiMan == null) {
			// Wi-Fi 非対応であることを通知
			EditShowMessage(context.getString(R.string.msg_Doesnt_Support_Wifi), Toast.LENGTH_SHORT);
			return;
		}

		// Wi-Fi ロックの取得
		WifiManager.WifiLock wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "SceneSwitch:SceneSwitchWifiLock");
		// The lock may be absent, so release is guarded by both a null check and isHeld().
		if (wifiLock != null) {
			wifiLock.acquire();
		}

		// Wi-Fi が無効な場合、有効化して再取得
		boolean wifiDisableOnFinish = false;
		// Wi-Fi is enabled only to read the stored configurations. The flag ensures it is switched
		// back off only if this method turned it on.
		if (wifiMan.isWifiEnabled() == false) {
			wifiMan.setWifiEnabled(true);
			wifiDisableOnFinish = true;
		}

		// 登録されている アクセスポイント接続設定 を取得
		List<WifiConfiguration> fWiFiConfs = WiFiConfLib.WiFiConfGetNetworkConfigs(context, wifiMan, 60, 500L);
		// Every return after this point must undo the Wi-Fi enable and release the lock, as each
		// branch below does.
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
			return;
		}

		// プライオリティでソート
		WiFiConfLib.WiFiConfSortByPriority(fWiFiConfs, -1);

		// SSID 名一覧に変換
		final ArrayList<String> fWiFiConfSSidList = new ArrayList<String>();
		final ArrayList<Integer> fWiFiConfNetIdList = new ArrayList<Integer>();
		fWiFiConfSSidList.clear();
		fWiFiConfNetIdList.clear();

		for (int i = 0; i < fWiFiConfs.size(); i++) {
			WifiConfiguration fWiFiConf = fWiFiConfs.get(i);
			String conf_ssid = fWiFiConf.SSID;
			int conf_netid = fWiFiConf.networkId;

			// SSID が 空でないなら、メニューに加える
			if ((conf_ssid != null) && (conf_ssid.equalsIgnoreCase("") == false)) {
				// Both lists are always appended together, so index i in one matches index i in
				// the other. The dialog callback relies on this.
				fWiFiConfSSidList.add(conf_ssid);
				fWiFiConfNetIdList.add(conf_netid);
			}
		}

		// Wi-Fi を終了する必要があるなら、終了
		if (wifiDisableOnFinish == true) {
			wifiMan.setWifiEnabled(false);
		}

		// Wi-Fi ロックを解除
		if ((wifiLock != null) && (wifiLock.isHeld() == true)) {
			wifiLock.release();
		}

		// SSID 名一覧が無いなら、通知して終了
		if (fWiFiConfSSidList.size() < 1) {
			EditShowMessage(context.getString(R.string.msg_WifiConn_Cannot_Get_Settings), Toast.LENGTH_SHORT);
			return;
		}

		// デフォルト選択インデックスの決定 (無効時は 0)
		int defSelectIdx = 0;

		// 既に接続設定が保存されているなら、そのインデックスを利用
		if ((mState_WiFiConn_NetId >= 0) && (mState_WiFiConn_Name.equalsIgnoreCase("") == false)) {
			// NetID を前提に検索
			boolean netid_mached = false;
			// Prefer an entry where both network ID and SSID match, because network IDs can be
			// reassigned to other networks.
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
				// Fallback by SSID alone. This comparison is case-sensitive, unlike the ID+SSID
				// match above. If nothing matches, the first entry (highest priority after
				// sorting) stays selected.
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
		// Start the temporary pair from the saved values so that OK without touching the list
		// keeps the current setting, not index 0.
		mTemp_WiFiConn_NetId = mState_WiFiConn_NetId;

		// アダプタをリストに設定
		ArrayAdapter<String> adapter_wificonn_list = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, fWiFiConfSSidList);

		// Wi-Fi 接続設定選択ダイアログの作成
		final AlertDialog.Builder dlg_select_wificonn = new AlertDialog.Builder(context);
		dlg_select_wificonn.setTitle(R.string.txt_WifiConn_SelectDialog_Title);
		dlg_select_wificonn.setSingleChoiceItems(adapter_wificonn_list, defSelectIdx,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Guard the index before reading both parallel lists.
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
						// OK is the only path that copies the temporary choice into the scene
						// state, so Cancel or dismissing the dialog leaves the saved SSID and
						// network ID unchanged. Nothing is written to preferences here.
						mState_WiFiConn_Name = mTemp_WiFiConn_Name;
						mState_WiFiConn_NetId = mTemp_WiFiConn_NetId;

						// 表示欄に設定
						TextView textWiFiConnCode = (TextView)mMainView.findViewById(R.id.text_wificonn_name);
						textWiFiConnCode.setText(mState_WiFiConn_Name);
					}
				}
		);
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
		String timeZoneTextPrefix;
		// The sign goes into the prefix and the magnitude is formatted, so negative offsets do not
		// produce negative minutes.
		if (offset < 0) {
			offset = Math.abs(offset);
			timeZoneTextPrefix = "GMT-";

		} else {
			timeZoneTextPrefix = "GMT+";
		}

		// Offset is in milliseconds. For example, 32400000 gives 540 minutes, which is 9 h 0 min,
		// "GMT+9:00". -19800000 gives 330 minutes, which is "GMT-5:30".
		int timeZoneTextHour = (offset / (60 * 1000)) / 60;
		int timeZoneTextMinutes = (offset / (60 * 1000)) - (60 * timeZoneTextHour);

		// Locale.US keeps the digits ASCII whatever the device locale is.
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
		int result = -2;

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
		int result;

		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// ロック設定の取得
		if (km.isDeviceSecure()) {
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
		// -2 stays only if an exception occurs before result is set to 0.
		int result = -2;

		// ロック状態
		try {
			ContentResolver contentResolver = mContext.getContentResolver();
			result = 0;

			// アンロックパターンの取得
			if (Settings.System.getInt(contentResolver, "lock_pattern_autolock", 0) != 0) {
				result = 1;
			} else {
				// ロック設定の取得
				long password = Settings.Secure.getLong(mContext.getContentResolver(), "lockscreen.password_type", 0L);

				// パスワード種別でロック状態を判別
				if (password == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC ||
						password == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
					result = 3;
				} else if (password == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
					result = 2;
				} else if (password != 0L) {
					// 正体不明
					result = -1;
				}
			}

		} catch (Exception e) {
			result = -2;
		}

		return result;
	}
}
