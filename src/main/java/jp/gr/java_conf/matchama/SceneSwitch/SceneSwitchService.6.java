package jp.gr.java_conf.matchama.SceneSwitch;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SceneSwitchService extends Service {

	private Handler mHandler = null;

	private int miToastLength               = Toast.LENGTH_SHORT;

	private View mFlickSwitch                           = null;
	private WindowManager.LayoutParams mFlickSwitchLayoutParam  = null;
	private int mFlickSwitch_X                          = 0;
	private int mFlickSwitch_Y                          = 0;
	private boolean mbShowFlickSwitch                   = false;

	private int mTriggerOfShowing = 0;

	private int mFlickSwitchTransparency                = 50;

	private boolean mbFlickSwitchSetVisible;
	private Object mFlickSwitchVisibleLockObject;

	//------------- メッセージ表示 ---------------------------

	private final Handler ToastMsghandler;

	// FlickSwitchの移動のタッチイベント
	private final View.OnTouchListener FlickSwitchMoving;

	/**
	 * Applies the "stay on while plugged in" choice: -1 leaves it alone, 1 writes 3 only when it
	 * is currently 0, and 0 clears any nonzero value. A nonzero value is never overwritten when
	 * the choice is 1.
	 */
	private void ChangeSettings_StayOnWhilePluggedIn(Context context, int setting_BrightnessValue) {

		// -1 : 変更しない
		if (setting_BrightnessValue == -1) {
			return;
		}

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

	/**
	 * All reads and writes go through the _OverJBMR1 variants.
	 */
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
	 * Returns -1 for "no change" or any failure. Otherwise it returns the connected network ID, or
	 * setting_Option for mode 12. Calls are serialized by synchronized, so the temporary Wi-Fi
	 * enabling and the lock do not interleave.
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
				// Set even if enabling threw, so the disable step below is still attempted.
				bNeedTurnWiFiOff = true;
			}
		} catch(Exception e) {
			// 状態が取得できない場合はそのまま続ける
		}

		switch (setting) {

			case 10 :
				conf_networkid = Change_WiFiNetworkConfiguration(context, WifiMgr, setting, setting_SSID, setting_Option, setting_HiddenSSID, 60, 500L);
				// -2 means the SSID/option pair matched no saved network; -1 means updating,
				// saving or connecting failed.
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
			try {
				WifiMgr.setWifiEnabled(false);
			} catch(Exception e) {
				// OFF にできなくても処理を続ける
			}
		}

		// Releasing a WifiLock that is not held throws, hence the isHeld check.
		if(wlock != null && wlock.isHeld()) {
			wlock.release();
		}

		return conf_networkid;
	}

	/**
	 * Returns the network ID on success, -1 on failure, and -2 when no saved configuration
	 * matches. Settings other than 10 and 11 return the ID without connecting.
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
	 * SettingValue -1 means leave the stream alone; otherwise VolValue is set with no flags, so no
	 * volume UI or sound. A SecurityException is reported with the notification-policy-access
	 * message rather than rethrown.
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
	 * Unknown codes fall back to black, and code 7 maps to black as well.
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
	 * The toast length travels in miToastLength, not in the message. Every call overwrites it
	 * before the handler runs.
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
	 * An empty or missing path shows a message and resets to the default wallpaper. Otherwise the
	 * image is decoded downsampled, rotated by its EXIF orientation, and fitted into the desired
	 * wallpaper size.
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
		final int nWidth = bValidSize ? nDisplayWidth : 960;
		final int nHeight = bValidSize ? nDisplayHeight : 854;

		BitmapFactory.Options options = null;
		options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, to choose a sample size before any pixels
		// are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(wppaperfilepath, options);
		int lWidth = options.outWidth;
		int lHeight = options.outHeight;

		if ((lWidth > 0) && (lHeight > 0)) {

			// Wallpaperとして適切なサイズを算出
			int scale = 1;

			// 横に90度回転させる必要がある場合、アスペクト比が変わるので、それを考慮する
			if ((orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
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
				// On out-of-memory the sample size is doubled and decoding is retried once; a
				// second failure gives up.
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

			// The ratios are taken on the rotated size. The larger one shrinks the image to fit
			// inside the target without upscaling. Example: rotated 1920 x 1080 against 960 x 854
			// gives xrate 2.0 and yrate about 1.26, so scalerate 2.0. That yields 960 x 540.
			float xrate = (float) rotwidth / nWidth;
			float yrate = (float) rotheight / nHeight;
			bmpscale = null;
			bmprotate = null;
			float scalerate = 1.0f;

			try {

				scalerate = Math.max(xrate, yrate);
				if (scalerate > 1.0f) {
					// Scaling uses the unrotated width and height; since the factor is uniform,
					// the rotated result keeps the same proportions.
					bmpscale = Bitmap.createScaledBitmap(bmp,
							(int) (bmpwidth / scalerate), (int) (bmpheight / scalerate),
							false);
				} else {
					bmpscale = Bitmap.createBitmap(bmp);
				}

				if (bRotate == true) {
					bmprotate = Bitmap.createBitmap(bmpscale, 0, 0, bmpscale.getWidth(), bmpscale.getHeight(), matrix, false);
				} else {
					bmprotate = Bitmap.createBitmap(bmpscale);
				}

				wppaperManager.setBitmap(bmprotate);
			} catch (OutOfMemoryError e) {
				ShowMessage(context.getString(R.string.msg_InsufficientMemory), Toast.LENGTH_LONG);
			} catch (IOException e) {
				ShowMessage(e.getMessage(), Toast.LENGTH_LONG);
			}

			// All three bitmaps are recycled even after a failed setBitmap; null ones are skipped.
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

			ShowMessage(res.getString(R.string.msg_Cannot_LoadWallpaper), Toast.LENGTH_LONG);
			try {
				wppaperManager.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * startupstr is a flattened component name; empty means nothing to start.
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
	 * An empty action, type, component or data leaves that part unset. extracnt must not exceed
	 * the size of any of the three lists.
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
		// Zero flags means "use the default". FLAG_ACTIVITY_NEW_TASK is OR'ed in at the end
		// regardless, because the start comes from a service context.
		if (flags != 0) {
			intent_flags = flags;
		}

		if (data.equalsIgnoreCase("") == false) {
			intent.setData(Uri.parse(data));
		}

		// An extra is skipped when its key, type or value is empty. Type names match
		// case-insensitively, and an unrecognized type is ignored.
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

				// Parse errors (NumberFormatException) are not caught here and leave this method
				// before startActivity.
				intent.putExtra(str_key, Integer.parseInt(str_value));

			} else if (str_type.equalsIgnoreCase("Boolean")) {

				intent.putExtra(str_key, Boolean.valueOf(Boolean.parseBoolean(str_value)));

			} else if (str_type.equalsIgnoreCase("Byte")) {

				intent.putExtra(str_key, Byte.valueOf(Byte.parseByte(str_value)));

			} else if (str_type.equalsIgnoreCase("Character")) {

				// Only the first character of the value is used.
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

	private void Startup_ActionComponent(Context context, String action, String data) {

		// The data is rewritten before the action name is checked. Example: "(012) 345-67" becomes
		// "tel:01234567"; '+' is removed as well.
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
	 * Maps the stored names to Intent actions; anything else gives "", which the caller treats as
	 * unsupported.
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

	private void ChangeBrightnessImmediately(Context context, int Brightness) {

		// The flick switch is hidden before the dummy activity starts when it is shown by default
		// (trigger 0) or has been made visible. The change is posted so it runs on the handler's
		// thread.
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
	 * A saved position of -1 in either axis means "none", and the switch is centred instead. A
	 * saved position is pulled back so the switch does not overrun the right or bottom edge.
	 */
	private void CreateFlickSwitch(final Context context) {

		final SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", Service.MODE_PRIVATE);
		int nLast_X = pref.getInt("key_flickswitch_x", -1);
		int nLast_Y = pref.getInt("key_flickswitch_y", -1);
		mFlickSwitchTransparency = pref.getInt("key_flickswitch_trans", 50);

		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {

			// Any existing overlay is removed first so the same window is never added twice.
			if(mFlickSwitch != null) {
				windowManager.removeView(mFlickSwitch);
				mFlickSwitch = null;
			}

			try {
				mFlickSwitch = View.inflate(context, R.layout.layout_dummy, null);

				Drawable image = ResourcesCompat.getDrawable(getResources(), R.drawable.icon, null);
				SceneSwitchLib.SetImageViewBackground(mFlickSwitch, image);

				// The visible flag is reset under the same lock that ChangeBrightnessImmediately
				// reads it with.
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
					// Example: screen 1080 x 1920 with a 144 px switch gives x 468 and y 888. The
					// result is clamped to 0 when the switch is larger than the screen.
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

				mFlickSwitchLayoutParam.gravity = Gravity.LEFT | Gravity.TOP;
				mFlickSwitchLayoutParam.x = mFlickSwitch_X;
				mFlickSwitchLayoutParam.y = mFlickSwitch_Y;
				// Transparency is a percentage: 50 gives alpha 0.5, and 30 gives 0.7.
				mFlickSwitchLayoutParam.alpha = ((float)(100.0f - mFlickSwitchTransparency)) / 100.0f;
				windowManager.addView(mFlickSwitch, mFlickSwitchLayoutParam);
			} catch(Exception e) {
				ShowMessage(e.getLocalizedMessage(), Toast.LENGTH_LONG);
			}

			mFlickSwitch.setOnTouchListener(FlickSwitchMoving);
		}
	}

}
