/*
 * Static helpers shared across the app: spinner fragments, scene names and icon lookups from the
 * SceneSwitch_Pref preferences, bitmap files and BASE64, schedule preferences and repeat-day text,
 * device queries, and view and dialog helpers. No state is held apart from the two icon tables.
 * Each method reads or writes preferences, files or platform services directly. An icon code maps
 * to a drawable by its position in a table, and the codes -2 and -4 mark images that are loaded
 * some other way.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * アプリ全体から呼ばれる共通static関数群
 */
public class SceneSwitchLib {

	// 内蔵シーンアイコン: アイコンコードn(1～100)は添字n-1 (Activity_IconSelectの並びと同じ)
	private static final int[] SCENE_ICON_IDS = {
			R.drawable.ic_scene_001, R.drawable.ic_scene_002, R.drawable.ic_scene_003, R.drawable.ic_scene_004, R.drawable.ic_scene_005,
			R.drawable.ic_scene_006, R.drawable.ic_scene_007, R.drawable.ic_scene_008, R.drawable.ic_scene_009, R.drawable.ic_scene_010,
			R.drawable.ic_scene_011, R.drawable.ic_scene_012, R.drawable.ic_scene_013, R.drawable.ic_scene_014, R.drawable.ic_scene_015,
			R.drawable.ic_scene_016, R.drawable.ic_scene_017, R.drawable.ic_scene_018, R.drawable.ic_scene_019, R.drawable.ic_scene_020,
			R.drawable.ic_scene_021, R.drawable.ic_scene_022, R.drawable.ic_scene_023, R.drawable.ic_scene_024, R.drawable.ic_scene_025,
			R.drawable.ic_scene_026, R.drawable.ic_scene_027, R.drawable.ic_scene_028, R.drawable.ic_scene_029, R.drawable.ic_scene_030,
			R.drawable.ic_scene_031, R.drawable.ic_scene_032, R.drawable.ic_scene_033, R.drawable.ic_scene_034, R.drawable.ic_scene_035,
			R.drawable.ic_scene_036, R.drawable.ic_scene_037, R.drawable.ic_scene_038, R.drawable.ic_scene_039, R.drawable.ic_scene_040,
			R.drawable.ic_scene_041, R.drawable.ic_scene_042, R.drawable.ic_scene_043, R.drawable.ic_scene_044, R.drawable.ic_scene_045,
			R.drawable.ic_scene_046, R.drawable.ic_scene_047, R.drawable.ic_scene_048, R.drawable.ic_scene_049, R.drawable.ic_scene_050,
			R.drawable.ic_scene_051, R.drawable.ic_scene_052, R.drawable.ic_scene_053, R.drawable.ic_scene_054, R.drawable.ic_scene_055,
			R.drawable.ic_scene_056, R.drawable.ic_scene_057, R.drawable.ic_scene_058, R.drawable.ic_scene_059, R.drawable.ic_scene_060,
			R.drawable.ic_scene_061, R.drawable.ic_scene_062, R.drawable.ic_scene_063, R.drawable.ic_scene_064, R.drawable.ic_scene_065,
			R.drawable.ic_scene_066, R.drawable.ic_scene_067, R.drawable.ic_scene_068, R.drawable.ic_scene_069, R.drawable.ic_scene_070,
			R.drawable.ic_scene_071, R.drawable.ic_scene_072, R.drawable.ic_scene_073, R.drawable.ic_scene_074, R.drawable.ic_scene_075,
			R.drawable.ic_scene_076, R.drawable.ic_scene_077, R.drawable.ic_scene_078, R.drawable.ic_scene_079, R.drawable.ic_scene_080,
			R.drawable.ic_scene_081, R.drawable.ic_scene_082, R.drawable.ic_scene_083, R.drawable.ic_scene_084, R.drawable.ic_scene_085,
			R.drawable.ic_scene_086, R.drawable.ic_scene_087, R.drawable.ic_scene_088, R.drawable.ic_scene_089, R.drawable.ic_scene_090,
			R.drawable.ic_scene_091, R.drawable.ic_scene_092, R.drawable.ic_scene_093, R.drawable.ic_scene_094, R.drawable.ic_scene_095,
			R.drawable.ic_scene_096, R.drawable.ic_scene_097, R.drawable.ic_scene_098, R.drawable.ic_scene_099, R.drawable.ic_scene_100
	};

	// 通知スモールアイコン: コードn(1～115)は添字n-1 (Activity_NotifyIconSelectの並びと同じ)
	private static final int[] SMALL_ICON_IDS = {
			R.drawable.ic_notif_small_001, R.drawable.ic_notif_small_002, R.drawable.ic_notif_small_003, R.drawable.ic_notif_small_004, R.drawable.ic_notif_small_005,
			R.drawable.ic_notif_small_006, R.drawable.ic_notif_small_007, R.drawable.ic_notif_small_008, R.drawable.ic_notif_small_009, R.drawable.ic_notif_small_010,
			R.drawable.ic_notif_small_011, R.drawable.ic_notif_small_012, R.drawable.ic_notif_small_013, R.drawable.ic_notif_small_014, R.drawable.ic_notif_small_015,
			R.drawable.ic_notif_small_016, R.drawable.ic_notif_small_017, R.drawable.ic_notif_small_018, R.drawable.ic_notif_small_019, R.drawable.ic_notif_small_020,
			R.drawable.ic_notif_small_021, R.drawable.ic_notif_small_022, R.drawable.ic_notif_small_023, R.drawable.ic_notif_small_024, R.drawable.ic_notif_small_025,
			R.drawable.ic_notif_small_026, R.drawable.ic_notif_small_027, R.drawable.ic_notif_small_028, R.drawable.ic_notif_small_029, R.drawable.ic_notif_small_030,
			R.drawable.ic_notif_small_031, R.drawable.ic_notif_small_032, R.drawable.ic_notif_small_033, R.drawable.ic_notif_small_034, R.drawable.ic_notif_small_035,
			R.drawable.ic_notif_small_036, R.drawable.ic_notif_small_037, R.drawable.ic_notif_small_038, R.drawable.ic_notif_small_039, R.drawable.ic_notif_small_040,
			R.drawable.ic_notif_small_041, R.drawable.ic_notif_small_042, R.drawable.ic_notif_small_043, R.drawable.ic_notif_small_044, R.drawable.ic_notif_small_045,
			R.drawable.ic_notif_small_046, R.drawable.ic_notif_small_047, R.drawable.ic_notif_small_048, R.drawable.ic_notif_small_049, R.drawable.ic_notif_small_050,
			R.drawable.ic_notif_small_051, R.drawable.ic_notif_small_052, R.drawable.ic_notif_small_053, R.drawable.ic_notif_small_054, R.drawable.ic_notif_small_055,
			R.drawable.ic_notif_small_056, R.drawable.ic_notif_small_057, R.drawable.ic_notif_small_058, R.drawable.ic_notif_small_059, R.drawable.ic_notif_small_060,
			R.drawable.ic_notif_small_061, R.drawable.ic_notif_small_062, R.drawable.ic_notif_small_063, R.drawable.ic_notif_small_064, R.drawable.ic_notif_small_065,
			R.drawable.ic_notif_small_066, R.drawable.ic_notif_small_067, R.drawable.ic_notif_small_068, R.drawable.ic_notif_small_069, R.drawable.ic_notif_small_070,
			R.drawable.ic_notif_small_071, R.drawable.ic_notif_small_072, R.drawable.ic_notif_small_073, R.drawable.ic_notif_small_074, R.drawable.ic_notif_small_075,
			R.drawable.ic_notif_small_076, R.drawable.ic_notif_small_077, R.drawable.ic_notif_small_078, R.drawable.ic_notif_small_079, R.drawable.ic_notif_small_080,
			R.drawable.ic_notif_small_081, R.drawable.ic_notif_small_082, R.drawable.ic_notif_small_083, R.drawable.ic_notif_small_084, R.drawable.ic_notif_small_085,
			R.drawable.ic_notif_small_086, R.drawable.ic_notif_small_087, R.drawable.ic_notif_small_088, R.drawable.ic_notif_small_089, R.drawable.ic_notif_small_090,
			R.drawable.ic_notif_small_091, R.drawable.ic_notif_small_092, R.drawable.ic_notif_small_093, R.drawable.ic_notif_small_094, R.drawable.ic_notif_small_095,
			R.drawable.ic_notif_small_096, R.drawable.ic_notif_small_097, R.drawable.ic_notif_small_098, R.drawable.ic_notif_small_099, R.drawable.ic_notif_small_100,
			R.drawable.ic_notif_small_101, R.drawable.ic_notif_small_102, R.drawable.ic_notif_small_103, R.drawable.ic_notif_small_104, R.drawable.ic_notif_small_105,
			R.drawable.ic_notif_small_106, R.drawable.ic_notif_small_107, R.drawable.ic_notif_small_108, R.drawable.ic_notif_small_109, R.drawable.ic_notif_small_110,
			R.drawable.ic_notif_small_111, R.drawable.ic_notif_small_112, R.drawable.ic_notif_small_113, R.drawable.ic_notif_small_114, R.drawable.ic_notif_small_115
	};

	/*--------------------------------------------------------------------------------------------*/
	/* スピナー(ProgressFragment)                                                                 */

	// ProgressFragmentを生成する(表示はしない)
	public static ProgressFragment MakeSpinnerDialog(Context context, String title, String message){
		// The returned fragment is attached nowhere; pass it to ShowSpinnerDialog to display it,
		// and keep it to hand to DismissSpinnerDialog.
		return new ProgressFragment().newInstance(title, message);
	}

	// 「お待ちください」のProgressFragmentを生成する(表示はしない)
	public static ProgressFragment MakeWaitSpinnerDialog(Context context){
		// Passes an empty title, so the wait message is the only text set.
		return MakeSpinnerDialog(context, "", context.getString(R.string.msg_PleaseWait));
	}

	// 表示する(すでに追加済み、または状態保存後は何もしない)
	public static void ShowSpinnerDialog(AppCompatActivity activity, ProgressFragment fragment){
		// Returns quietly on null arguments or an already added fragment, so a second call never
		// shows a second copy.
		if(activity == null || fragment == null || fragment.isAdded()){
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		// A fragment transaction committed after the activity saved its state throws
		// IllegalStateException, so in that window the spinner is simply not shown.
		if(fm.isStateSaved()){
			return;
		}
		// Callers and tests find the spinner again through findFragmentByTag with this tag.
		fragment.show(fm, "ProgressFragment");
	}

	// 閉じる。どのスレッドからでも呼べる(メインスレッド以外ならメインスレッドへ回す)
	public static void DismissSpinnerDialog(final ProgressFragment fragment){
		if(fragment == null){
			return;
		}
		// Off the main thread, the method reposts itself to the main looper and returns at once,
		// so the dialog closes some time after this call returns.
		if(Looper.myLooper() != Looper.getMainLooper()){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DismissSpinnerDialog(fragment);
				}
			});
			return;
		}
		// 一度も表示していない場合は何もしない
		if(!fragment.isShowing()){
			return;
		}
		try{
			// A plain dismiss commits normally and would throw once state is saved, hence the
			// state-loss variant in that case.
			if(fragment.isStateSaved()){
				// 画面が状態保存済み(裏に隠れている)の場合
				fragment.dismissAllowingStateLoss();
			}else{
				fragment.dismiss();
			}
		}catch(IllegalStateException e){
			// ホストの画面がすでに破棄されている
			e.printStackTrace();
		}
	}

	// スピナー表示中のonPauseで少しだけ待つ
	public static void WaitForAWhileForWaitDialog(){
		try{
			// Blocks the calling thread for 100 ms; on the main thread this stalls the UI for that
			// long, and an interrupt ends the wait early.
			Thread.sleep(100);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	/* シーン情報・アイコン                                                                       */

	// シーン名(未設定なら「設定なし」の名前)
	public static String GetSceneName(Context context, int sceneNo){
		// Scene N's name is stored under key_scenename_N, so scene 3 reads key_scenename_3, and a
		// missing key yields the no-settings text.
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		return pref.getString("key_scenename_" + Integer.toString(sceneNo),
				context.getString(R.string.txt_Define_SceneName_NoSettings));
	}

	// アイコンコード→drawable ID。-2(ローカル画像)と-4(アイコンパック)はそのまま返す
	public static int getIconIdFromIconCode(Context context, int iconCode){
		// These two codes are markers, not drawable IDs, so callers must load the image another
		// way, as getSceneShortCutImage does.
		if(iconCode == -2 || iconCode == -4){
			return iconCode;
		}
		// The mapping is one-based: code 1 gives index 0 (ic_scene_001) and code 100 gives index
		// 99. Code 0, other negative codes and codes above 100 all give the app icon.
		if(iconCode >= 1 && iconCode <= SCENE_ICON_IDS.length){
			return SCENE_ICON_IDS[iconCode - 1];
		}
		return R.drawable.icon;
	}

	// 通知スモールアイコンコード→drawable ID
	public static int getSmallIconIdFromSmallIconCode(int code){
		// Same one-based mapping over 115 entries: code 115 gives index 114, and a code outside 1
		// to 115 gives the first small icon instead of failing.
		if(code >= 1 && code <= SMALL_ICON_IDS.length){
			return SMALL_ICON_IDS[code - 1];
		}
		return R.drawable.ic_notif_small_001;
	}

	// シーンアイコンに近い通知スモールアイコンコード。
	// 両者の対応表はコードにないため、内蔵アイコン1～100は同じ番号、それ以外は1とする
	public static int getNearSmallIconCode(Context context, int sceneIconCode, int sceneNo){
		// For example, scene icon 42 gives small icon 42, while -2, -4 or 0 give 1.
		if(sceneIconCode >= 1 && sceneIconCode <= SCENE_ICON_IDS.length){
			return sceneIconCode;
		}
		return 1;
	}

	// ショートカット用のシーンアイコン画像(nullは返さない)
	public static Bitmap getSceneShortCutImage(Context context, int sceneNo){
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String sNo = Integer.toString(sceneNo);
		// The default -3 marks a scene with no stored code; it matches neither marker, so it falls
		// through and ends as the app icon.
		int iconCode = pref.getInt("key_sceneiconcode_" + sNo, -3);
		Bitmap bmp;
		// Code -2 loads the scene's saved local image. Code -4 reads that scene's icon pack volume
		// and icon number, each defaulting to 0.
		if(iconCode == -2){
			bmp = SceneBitmapLib.LoadLocalBitmap(context, sceneNo, false);
		}else if(iconCode == -4){
			bmp = SceneBitmapLib.getBitmapOfIconPack(context, pref.getInt("key_iconpack_vol_" + sNo, 0),
					pref.getInt("key_iconpack_iconno_" + sNo, 0));
		}else{
			// Every other code, including the default -3, becomes a drawable through
			// getIconIdFromIconCode.
			bmp = BitmapFactory.decodeResource(context.getResources(), getIconIdFromIconCode(context, iconCode));
		}
		// A loader or decoder that yields null falls back to the no-image drawable, so callers
		// never need a null check.
		if(bmp == null){
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noimage);
		}
		return bmp;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap GetIntentBmp(Intent intent, String key){
		// getParcelableExtra returns null for a missing key. An extra of another type throws
		// ClassCastException at this return.
		return intent.getParcelableExtra(key);
	}

	@SuppressWarnings("deprecation")
	public static Uri GetIntentUri(Intent intent, String key){
		// Same lookup for a Uri extra; it returns null when the key is absent.
		return intent.getParcelableExtra(key);
	}

	// Uriの実ファイルパス(取れなければ"")
	public static String getRealPathFromURI(Context context, Uri uri){
		// The path is never null: every unknown case returns the empty string, so callers test for
		// emptiness.
		String path = "";
		if(uri == null){
			return path;
		}
		// A file: URI carries its path directly. Other schemes, such as content:, go through a
		// query on the DATA column.
		if("file".equalsIgnoreCase(uri.getScheme())){
			path = uri.getPath();
			return (path == null) ? "" : path;
		}
		try{
			String[] projection = { MediaStore.MediaColumns.DATA };
			// The DATA column may be missing or null for a provider; in that case the path stays
			// empty.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if(index >= 0 && cursor.getString(index) != null){
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}catch(Exception e){
			// Any exception from the resolver is printed, and the empty path is returned.
			e.printStackTrace();
		}
		return path;
	}

	// シーン画像を内部領域 image_N.jpg に保存。成功時null、失敗時はエラー文字列
	// formatCode 0:JPEG 1:PNG
	public static String SaveLocalBitmap(Context context, int sceneNo, Bitmap bitmap, int formatCode){
		// Every code other than 1 means JPEG. The name ends in .jpg for both formats, so scene 5
		// saved as PNG still writes image_5.jpg.
		Bitmap.CompressFormat format = (formatCode == 1) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		return SaveBitmapToFile(context, "image_" + Integer.toString(sceneNo) + ".jpg", bitmap, format);
	}

	// 壁紙画像を内部領域 wpimage_N.jpg に保存。成功時null、失敗時はエラー文字列
	public static String SaveLocalWallpaperBitmap(Context context, int sceneNo, Bitmap bitmap){
		// Wallpaper images are always JPEG, and each save for a scene replaces that scene's
		// wpimage file.
		return SaveBitmapToFile(context, "wpimage_" + Integer.toString(sceneNo) + ".jpg", bitmap, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Returns null on success and error text on failure, so callers treat any non-null result as
	 * an error.
	 */
	private static String SaveBitmapToFile(Context context, String fileName, Bitmap bitmap, Bitmap.CompressFormat format){
		if(bitmap == null){
			return "Bitmap is null: " + fileName;
		}
		try{
			// MODE_PRIVATE creates or truncates the file in the app's internal files directory.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean ok = bitmap.compress(format, 100, out);
			out.close();
			// compress can fail without throwing, so its result is checked apart from exceptions.
			if(!ok){
				return "Bitmap compress failed: " + fileName;
			}
		}catch(Exception e){
			e.printStackTrace();
			return e.toString();
		}
		return null;
	}

	// ビットマップ→BASE64文字列(1行、失敗時は"")
	public static String EncodeBase64(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A null bitmap and a failed compress both give the empty string, the same value as no
		// image.
		if(bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)){
			return "";
		}
		// NO_WRAP gives one line with no newlines, and DecodeBase64 reads it back.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	// BASE64文字列→ビットマップ(改行入りでも可、不正データはnull)
	public static Bitmap DecodeBase64(String str){
		if(str == null){
			return null;
		}
		try{
			// Malformed BASE64 throws IllegalArgumentException and is caught below. Valid BASE64
			// of bytes that are not an image makes decodeByteArray return null.
			byte[] bytes = Base64.decode(str, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			return null;
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	/* スケジュール                                                                               */

	// スケジュールNの設定をクリアする(読込み側の既定値に戻る)
	public static void ClearTimerSettingsPreference(Context context, int scheduleNo){
		// The 17 per-schedule field names. Each key is key_schedule_<name>_<N>, so schedule 0's
		// hour is key_schedule_hour_0.
		String[] names = { "onoff", "scene", "hour", "minute", "mon", "tue", "wed", "thu", "fri",
				"sat", "sun", "holiday", "exholiday", "ringer", "ringersound", "ringertime", "vibrate" };
		String sNo = Integer.toString(scheduleNo);
		SharedPreferences.Editor editor = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE).edit();
		for(String name : names){
			editor.remove("key_schedule_" + name + "_" + sNo);
		}
		// commit writes synchronously, so the keys are gone from disk by the time this returns.
		editor.commit();
	}

	// 繰り返し曜日の表示文字列。祝日対象は祝日除外より優先し、
	// 曜日も祝日もなければ1回のみ(祝日除外だけの場合も1回のみ扱い)
	public static String getRepeatDayOfTheWeekString(Context context, boolean mon, boolean tue, boolean wed,
			boolean thu, boolean fri, boolean sat, boolean sun, boolean holiday, boolean exHoliday){
		// getShortWeekdays is indexed by Calendar day constants with index 0 unused, hence the
		// days table instead of i. Names follow the default locale.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		boolean[] flags = { mon, tue, wed, thu, fri, sat, sun };
		int[] days = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
		StringBuilder sb = new StringBuilder();
		// Days are joined Monday first to Sunday last, separated by a comma and a space.
		for(int i = 0; i < flags.length; i++){
			if(flags[i]){
				if(sb.length() > 0) sb.append(", ");
				sb.append(weekdays[days[i]]);
			}
		}
		// In an English locale, mon and fri with exHoliday give "Mon, Fri, " plus the
		// except-holiday text. holiday alone gives only the holiday text.
		if(holiday){
			if(sb.length() > 0) sb.append(", ");
			sb.append(context.getString(R.string.txt_RepeatDay_Holiday));
		}else if(exHoliday && sb.length() > 0){
			sb.append(", ");
			sb.append(context.getString(R.string.txt_RepeatDay_ExceptHoliday));
		}
		if(sb.length() == 0){
			return context.getString(R.string.txt_RepeatDay_Once);
		}
		return sb.toString();
	}

	// 曜日フラグ→MultiSelectListPreferenceの値("0"=月～"6"=日, "7"=祝日, "8"=祝日除外)
	public static void MakeDayOfTheWeekPrefValues(ArrayList<String> out, boolean mon, boolean tue, boolean wed,
			boolean thu, boolean fri, boolean sat, boolean sun, boolean holiday, boolean exHoliday){
		// Each set flag adds its index as a string, so tue, sun and exHoliday add "1", "6" and
		// "8". Values are appended to out, so any existing entries stay.
		boolean[] flags = { mon, tue, wed, thu, fri, sat, sun, holiday, exHoliday };
		for(int i = 0; i < flags.length; i++){
			if(flags[i]){
				out.add(Integer.toString(i));
			}
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	/* 端末・システム                                                                             */

	public static boolean IsScreenOn(Context context){
		// A missing PowerManager counts as the screen being off.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	// 0:最適化の対象外 1:最適化の対象 -1:不明
	public static int CheckIfIgnoringBatteryOptimizations(Context context){
		// The exemption query exists only from API 23 (M), so older devices report -1.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return -1;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(pm == null){
			return -1;
		}
		// The mapping is inverted: an exempt app returns 0, so compare with the codes rather than
		// reading the result as a boolean.
		return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? 0 : 1;
	}

	public static BluetoothAdapter GetDefaultBluetoothAdapter(Context context){
		// Returns null without a BluetoothManager; getAdapter can also return null on hardware
		// without Bluetooth, so callers must check.
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if(bm == null){
			return null;
		}
		return bm.getAdapter();
	}

	// 画面サイズ(px)
	@SuppressWarnings("deprecation")
	public static Point GetDefaultDisplaySize(Context context){
		Point point = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a WindowManager the point stays at (0, 0).
		if(wm != null){
			wm.getDefaultDisplay().getSize(point);
		}
		return point;
	}

	public static long GetPackageVersionCode(Context context){
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// PackageInfoCompat gives the version code as one long on every API level; a failed
			// lookup of the app's own package gives 0.
			return PackageInfoCompat.getLongVersionCode(info);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return 0;
		}
	}

	// 通知チャンネルを作成(フォアグラウンドサービス用のみ)
	public static void CreateAllNotificationChannels(Context context){
		// Notification channels exist from API 26 (O); below that, the method does nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm == null){
			return;
		}
		// Creating a channel with an existing ID does not add a second one, so this can run at
		// every start. Low importance posts without sound.
		NotificationChannel channel = new NotificationChannel("NOTIFCHID_FORESERVICE",
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
		nm.createNotificationChannel(channel);
	}

	// API28以降の明るさ値変換。API28以降の明るさスライダはガンマ空間の位置なので、
	// スライダ位置(0～255)をSCREEN_BRIGHTNESSの線形値(0～255)に変換する(範囲チェックは呼出し側)
	public static int ConvertBrightnessValueOverPie(int value){
		// Inside this method, the local R hides the resource class R.
		final double R = 0.5, A = 0.17883277, B = 0.28466892, C = 0.55991073;
		double ratio = value / 255.0;
		// Below R the linear value is (ratio/R)^2, above it exp((ratio-C)/A)+B, which spans 0 to
		// about 12 and is then scaled by 255/12. For example, 64 gives 5, 128 gives
		// round(255*1.008/12) = 21, and 255 gives 255.
		double linear = (ratio <= R) ? (ratio / R) * (ratio / R) : Math.exp((ratio - C) / A) + B;
		return (int)Math.round(255.0 * linear / 12.0);
	}

	/*--------------------------------------------------------------------------------------------*/
	/* ビュー・ダイアログ                                                                         */

	// 背景をdrawableまたはcolorリソースで設定
	public static void SetImageViewBackground(Context context, ImageView view, int resId){
		// getResourceTypeName throws Resources.NotFoundException for an unknown ID. A color
		// resource becomes a flat color, and any other resource, such as a drawable, becomes a
		// Drawable.
		if("color".equals(context.getResources().getResourceTypeName(resId))){
			view.setBackgroundColor(ContextCompat.getColor(context, resId));
		}else{
			view.setBackground(ContextCompat.getDrawable(context, resId));
		}
	}

	public static void SetImageViewBackground(View view, Drawable drawable){
		view.setBackground(drawable);
	}

	// OKボタンだけのメッセージダイアログ
	public static void DisplayMeesageDialog(Context context, String message){
		// The OK button has no listener, so it only closes the dialog. The context must be able to
		// host a dialog window, such as an Activity.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.txt_Ok, null)
				.show();
	}
}
