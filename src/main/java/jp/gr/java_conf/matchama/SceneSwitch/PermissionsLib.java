/*
 * Reports whether the app holds each permission or special access it uses, with one static check
 * per item and CheckAllNecessaryPermissions combining them. Runtime permissions are checked
 * through ContextCompat.checkSelfPermission. Overlay, system-settings writing and
 * notification-policy access use their own Settings or NotificationManager queries. A check for
 * something that does not exist on the running Android version returns true, so that item never
 * blocks the combined result.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class PermissionsLib {
	/**
	 * Returns false at the first item not granted, so the order only decides which checks run, not
	 * the result; the Bluetooth check is not part of this list.
	 */
	static boolean CheckAllNecessaryPermissions(Context context) {
		if (IsGrantPermisson_PostNotifications(context) == false) return false;
		if (IsGrantPermisson_ReadMediaImages(context) == false) return false;
		if (IsGrantPermisson_ReadMediaAudio(context) == false) return false;
		if (IsGrantPermisson_AccessFineLocation(context) == false) return false;
		if (IsGrantPermisson_WriteExternalStorage(context) == false) return false;
		if (IsGrantPermisson_ReadPhoneState(context) == false) return false;
		if (IsGrantPermisson_ReadContacts(context) == false) return false;
		if (CheckOverlayPermission(context) == false) return false;
		if (CheckSystemSettingsWritable(context) == false) return false;
		if (CheckNotificationPolicyAccessPermission(context) == false) return false;

		return true;
	}

	//------------------------------
	//オーバーレイ表示許可確認
	//------------------------------
	static boolean CheckOverlayPermission(Context context) {
		boolean bResult;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//M以前は必ずtrueで帰る
			bResult = true;
		} else {
			//M以降はSettings.canDrawOverlays(context)で許可されたかを判定
			bResult = Settings.canDrawOverlays(context);
		}

		return bResult;
	}

	static boolean CheckSystemSettingsWritable(Context context) {
		boolean bResult;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//M以前は必ずtrueで帰る
			bResult = true;
		} else {
			//M以降はSettings.System.canWrite(context)で許可されたかを判定
			bResult = Settings.System.canWrite(context);
		}

		return bResult;
	}

	static boolean CheckNotificationPolicyAccessPermission(Context context) {
		boolean bResult;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//M以前は必ずtrueで帰る
			bResult = true;
		} else {
			// A missing NotificationManager counts as not granted.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				bResult = notificationManager.isNotificationPolicyAccessGranted();
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	//------------------------------
	//通知表示許可確認
	//------------------------------
	public static boolean IsGrantPermisson_PostNotifications(Context context) {
		// The notification runtime permission exists from Android 13 (TIRAMISU), so on earlier
		// versions notifications count as allowed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//画像読み出し権限確認
	//------------------------------
	public static boolean IsGrantPermisson_ReadMediaImages(Context context) {
		// READ_MEDIA_IMAGES, like READ_MEDIA_AUDIO below, exists only from Android 13, so earlier
		// versions report it as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//オーディオ読み出し権限確認
	//------------------------------
	public static boolean IsGrantPermisson_ReadMediaAudio(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//位置情報読み出し権限確認
	//------------------------------
	public static boolean IsGrantPermisson_AccessFineLocation(Context context) {
		// There is no version gate here, so fine location is checked on every version.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//ストレージ書き込み権限確認
	//------------------------------
	public static boolean IsGrantPermisson_WriteExternalStorage(Context context) {
		// This gate is the reverse of the media checks: from Android 13 it returns true without
		// asking, so the combined check tests write storage only on earlier versions and the media
		// permissions only from 13 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return true;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//電話状態読み出し権限確認
	//------------------------------
	public static boolean IsGrantPermisson_ReadPhoneState(Context context) {
		// The phone-state permission is checked on every version.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//コンタクト読み出し権限確認
	//------------------------------
	public static boolean IsGrantPermisson_ReadContacts(Context context) {
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------
	//Bluetooth接続権限確認
	//------------------------------
	public static boolean IsGrantPermisson_BluetoothConnect(Context context) {
		// BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so earlier versions
		// report it as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return true;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
}
