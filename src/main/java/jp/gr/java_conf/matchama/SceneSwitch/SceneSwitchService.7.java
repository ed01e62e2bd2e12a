package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneSwitchService extends Service {

	private Context mContext = null;
	private Handler mHandler = null;

	private View mFlickSwitch = null;
	private WindowManager.LayoutParams mFlickSwitchLayoutParam = null;
	private int mFlickSwitch_X = 0;
	private int mFlickSwitch_Y = 0;
	private boolean mbShowFlickSwitch = false;
	private int mTriggerOfShowing = 0;
	//一定時間で自動的に非表示にする
	private long mlTimeToDisappear = 5;
	//振る感度
	private int mFlickSwitchShakeLevel = 5;
	//FlickSwitchのドラッグ移動
	private Timer mLongTouchTimer = null;
	private boolean mbFlickSwitchMovingMode = false;
	private Drawable mFlickSwitchDrawable = null;
	private int mFlickSwitchTransparency = 50;
	private int []mFlickSwitch_Scenes;
	private Thread mFlickSwitchHideThread;
	private Timer mFlickSwitchHideTimer;
	private boolean mbFlickSwitchSetVisible;
	private Object mFlickSwitchVisibleLockObject;
	private Object mFlickSwitchHideTimerLockObject;
	//振る感度
	private SensorManager mSensorManager;
	private AccelerometerSensorListener mAccelerometerSensorListener;
	private int m3GNetControlMethod;
	//ConnectivityManager経由でgetMobileDataEnabled()を使う
	private Method mGetMobileDataEnabledMethod;


	/*
	 * FlickSwitchParametersを取得する(Android 8対応)
	 */
	private int GetFlickSwitchOverlayParams() {

		// Overlay window types differ from Android 8 (API 26) on, so the parameters are chosen by
		// SDK level.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				GetGetFlickSwitchOverlayParams_OverO() : GetGetFlickSwitchOverlayParams_UnderO();
	}

	/*
	 * FlickSwitchLayoutParametersを取得する(Android 11対応)
	 */
	private int GetFlickSwitchLayoutParams() {

		// Layout flags differ from Android 11 (API 30) on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
				GetGetFlickSwitchLayoutParams_OverR() : GetGetFlickSwitchLayoutParams_UnderR();
	}

/**************************************************************************************************
 * FlickSwitches
 *************************************************************************************************/
	/*
	 * FlickSwitch(の構成変数)を準備する
	 */
	private void PrepareFlickSwitch(Context context) {

		LoadFlickSwitchInfoFromPref(context);
		FlickSwitchChangeDisplay(context, mbShowFlickSwitch
				, mTriggerOfShowing
				, mFlickSwitchShakeLevel);
	}

	/*
	 * FlickSwitch(の構成変数)を設定ファイルから読みこむ
	 */
	private void LoadFlickSwitchInfoFromPref(Context context) {

		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		int ishow = pref.getInt("key_show_flickswitch", 0);
		mTriggerOfShowing = pref.getInt("key_flickswitch_trigger"
				, 0);
		//FlickSwitchを非表示にするまでの時間(秒)
		mlTimeToDisappear = pref.getInt("key_flickswitch_timedisappear"
				, 5);
		if (mlTimeToDisappear < 1) {
			mlTimeToDisappear = 1;
		} else if (mlTimeToDisappear > 60) {
			mlTimeToDisappear = 60;
		}
		// The stored value is in seconds and is clamped to 1..60, then converted to milliseconds.
		// For example, a stored 0 becomes 1 s, which is 1000 ms.
		mlTimeToDisappear *= 1000;
		mFlickSwitchShakeLevel = pref.getInt("key_flickswitch_shakelevel"
				, 5);
		if (mFlickSwitchShakeLevel < 1) {
			mFlickSwitchShakeLevel = 1;
		} else if (mFlickSwitchShakeLevel > 10) {
			mFlickSwitchShakeLevel = 10;
		}
		GetFliskSwitchScenes(context, -1);
		if (ishow == 1)
			mbShowFlickSwitch = true;
		else
			mbShowFlickSwitch = false;
		int iX = pref.getInt("key_flickswitch_x", -1);
		int iY = pref.getInt("key_flickswitch_y", -1);
		MoveInitialFlickSwitchPosition(context, iX, iY);
		mFlickSwitchTransparency = pref.getInt("key_flickswitch_trans"
				, 50);
		ChangeFlickSwitchTransparency(context, mFlickSwitchTransparency);
	}

	/*
	 * FlickSwitchの位置を決める
	 */
	private void MoveInitialFlickSwitchPosition(Context context, int iX, int iY) {

		WindowManager wm = (WindowManager)context.getSystemService(WINDOW_SERVICE);
		if (wm == null)
			return;

		//画面サイズを取得する
		Point displaysize = SceneSwitchLib.GetDefaultDisplaySize(context);
		int iDispWidth = displaysize.x;
		int iDispHeight = displaysize.y;
		//FlickSwitchのサイズをdipからピクセルに変換する
		int iWidth = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
		iWidth = AndroidDisplayUtil.Svc_dipToPixel(context, iWidth);
		int iHeight = (int)getResources().getDimension(R.dimen.size_FlickSwitch);
		iHeight = AndroidDisplayUtil.Svc_dipToPixel(context, iHeight);
		// Both stored coordinates at -1, the default, centre the switch. For example, a 1080 px
		// wide display and a 150 px switch give x = 540 - 75 = 465. Any other pair is clamped so
		// the switch stays inside the display.
		if (iX < 0 && iY < 0) {
			mFlickSwitch_X = iDispWidth/2 - iWidth/2;
			mFlickSwitch_Y = iDispHeight/2 - iHeight/2;
		} else {
			if (iX < 0)
				iX = 0;
			else if (iX > (iDispWidth - iWidth)) {
				iX = iDispWidth - iWidth;
			}
			if (iY < 0)
				iY = 0;
			else if (iY > (iDispHeight - iHeight)) {
				iY = iDispHeight - iHeight;
			}
			mFlickSwitch_X = iX;
			mFlickSwitch_Y = iY;
		}
		//念のためにチェックを入れておく
		if (mFlickSwitch_X < 0) {
			mFlickSwitch_X = 0;
		}
		if (mFlickSwitch_Y < 0) {
			mFlickSwitch_Y = 0;
		}
		// mFlickSwitchLayoutParam must already exist, because it is dereferenced before the view
		// is created.
		mFlickSwitchLayoutParam.x = mFlickSwitch_X;
		mFlickSwitchLayoutParam.y = mFlickSwitch_Y;
		if (mFlickSwitch == null) {
			CreateFlickSwitch(context);
		}
		try {
			wm.updateViewLayout(mFlickSwitch, mFlickSwitchLayoutParam);
		} catch (Exception ex) { }
	}

	/*
	 * フリックの向きを判定する
	 */
	private int CheckFlickDirection(int iX, int iY, int iX2, int iY2) {
		final double PI = 3.141592653589793;
		final double PI_1_8 = PI * 0.125;		//PI/8
		final double PI_3_8 = PI * 0.375;		//PI*3/8
		final double PI_5_8 = PI * 0.625;		//PI*5/8
		final double PI_7_8 = PI * 0.875;		//PI*7/8

		// Screen y grows downward, so a positive angle points down the screen. Codes are 1 up, 2
		// right, 3 down, 4 left, 5 upper right, 6 lower right, 7 lower left and 8 upper left. The
		// inclusive four-way tests run first, so an angle of exactly PI/8 counts as right (2), not
		// lower right (6). A zero-length move gives atan2(0, 0) = 0 and counts as right.
		double fSita = Math.atan2((iY2 - iY), (iX2 - iX));
		if (fSita >= PI_3_8 && fSita <= PI_5_8) {
			//下向き
			return 3;
		} else if (fSita >= -PI_1_8 && fSita <= PI_1_8) {
			//右向き
			return 2;
		} else if (fSita >= -PI_5_8 && fSita <= -PI_3_8) {
			//上向き
			return 1;
		} else if ((fSita >= PI_7_8) || (fSita <= -PI_7_8)) {
			//左向き
			return 4;
		} else if (fSita > -PI_1_8 && fSita < PI_3_8) {
			//右下向き
			return 6;
		} else if (fSita > -PI_3_8 && fSita < -PI_1_8) {
			//右上向き
			return 5;
		} else if (fSita > -PI_7_8 && fSita < -PI_5_8) {
			//左上向き
			return 8;
		} else {
			//左下
			return 7;
		}
	}

	/*
	 * FlickSwitch上でロングタッチされた時の処理
	 */
	private void LongTouchProc() {

		mbFlickSwitchMovingMode = true;
		// The hide timer is cancelled so the switch cannot vanish while it is being dragged.
		ClearFlickSwitchHideTimer();
		//＜FlickSwitch＞ボタンを一時的に拡大表示する
		Bitmap orgBmp = ((BitmapDrawable)mFlickSwitchDrawable).getBitmap();
		float fScale = 1.5f;
		Bitmap scaledBmp = Bitmap.createScaledBitmap(orgBmp, (int)(orgBmp.getWidth() * fScale)
				, (int)(orgBmp.getHeight() * fScale), false);
		final Drawable touchDrawable = new BitmapDrawable(mContext.getResources(), scaledBmp);
		try {
			if (mFlickSwitch != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						SceneSwitchLib.SetImageViewBackground(mFlickSwitch, touchDrawable);
					}
				});
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
		// Clearing this reference marks the long-touch timer as spent.
		mLongTouchTimer = null;
	}

	/*
	 * FlickSwitch表示を変更する
	 */
	private void FlickSwitchChangeDisplay(Context context, boolean bNewStatus, int iTrigger, int iShakeLevel) {

		// The shake listener is removed even when it is not in use, so a switch away from the
		// shake trigger takes effect.
		ClearFlickSwitchHideTimer();
		//振る感度を利用していなくても、一旦解除して振る設定が無くなったことを反映させる
		UnregisterShakeSensors();
		HideFlickSwitch();
		if (bNewStatus) {
			// Trigger 1 shows nothing here, trigger 2 waits for a shake, and any other value shows
			// the switch at once.
			if (iTrigger == 1) {
				//トリガーが1の場合はここでは表示しない
			} else if (iTrigger == 2) {
				RegisterShakeSensors(context, iShakeLevel);
			} else {
				ShowFlickSwitch(context);
			}
		}
	}

	private synchronized void ClearFlickSwitchHideTimer() {

		synchronized (mFlickSwitchHideTimerLockObject) {
			if (mFlickSwitchHideTimer != null) {
				mFlickSwitchHideTimer.cancel();
				mFlickSwitchHideTimer.purge();
				mFlickSwitchHideTimer = null;
			}
			if (mFlickSwitchHideThread != null) {
				mFlickSwitchHideThread.interrupt();
				mFlickSwitchHideThread = null;
			}
		}
	}

	private synchronized void StartFlickSwitchHideTimer(final Context context, long lTime) {

		synchronized (mFlickSwitchHideTimerLockObject) {
			// A zero or negative delay becomes 1 ms, so the switch hides almost at once.
			if (lTime <= 0) {
				lTime = 1;
			}
			final long flTimer = lTime;
			// Any pending timer and thread are dropped first, so only one hide is ever scheduled.
			if (mFlickSwitchHideTimer != null) {
				mFlickSwitchHideTimer.cancel();
				mFlickSwitchHideTimer.purge();
				mFlickSwitchHideTimer = null;
			}
			if (mFlickSwitchHideThread != null) {
				mFlickSwitchHideThread.interrupt();
				mFlickSwitchHideThread = null;
			}
			mFlickSwitchHideThread = new Thread(new Runnable() {
				public void run() {
					try {
						mFlickSwitchHideTimer = new Timer(false);
						mFlickSwitchHideTimer.schedule(new TimerTask() {
							public void run() {
								try {
									// Looper.prepare throws if the thread already has a Looper.
									// Hiding works either way because HideFlickSwitch posts to
									// mHandler.
									Looper.prepare();
								} catch( Exception ex ){
									//既にLooperが準備されている場合は無視する
								}
								//FlickSwitch非表示
								HideFlickSwitch();
							}
						}, flTimer);
					} catch( Exception ex ){
						ex.printStackTrace();
					}
				}
			});
			mFlickSwitchHideThread.setDaemon(false);
			mFlickSwitchHideThread.start();
		}
	}

	/*
	 * フリックスイッチを表示する
	 */
	private void ShowFlickSwitch(Context context) {

		//表示
		if (mFlickSwitch == null) {
			CreateFlickSwitch(context);
		}
		try {
			synchronized (mFlickSwitchVisibleLockObject) {
				// The flag is set under the lock before posting, so other threads see the
				// requested state even before the UI thread runs.
				mbFlickSwitchSetVisible = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						mFlickSwitch.setVisibility(View.VISIBLE);
						//FlickSwitch.getY()ではなく自家製の座標変数を使用する
						mFlickSwitch_X = mFlickSwitchLayoutParam.x;
						mFlickSwitch_Y = mFlickSwitchLayoutParam.y;
					}
				});
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
	}

	/*
	 * フリックスイッチを非表示にする
	 */
	private void HideFlickSwitch() {

		try {
			if (mFlickSwitch != null) {
				synchronized (mFlickSwitchVisibleLockObject) {
					mbFlickSwitchSetVisible = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							// The normal background is restored before hiding, so an enlarged
							// long-touch image does not remain.
							if (mFlickSwitchDrawable != null) {
								SceneSwitchLib.SetImageViewBackground(mFlickSwitch, mFlickSwitchDrawable);
							}
							mFlickSwitch.setVisibility(View.GONE);
						}
					});
				}
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
	}

	/*
	 * フリックスイッチの表示を変更する
	 */
	private void ChangeFlickSwitchView(final Context context, int iNewStatus) {

		//FlickSwitchがまだ作成されていない場合はスルー
		if (mFlickSwitch == null)
			return;
		Bitmap orgBmp2 = ((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_scene_overlay, null)).getBitmap();
		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		// An icon code missing from the preferences defaults to -3.
		int iIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(iNewStatus)
				, -3);
		Bitmap orgBmp = GetSceneBitmap(context, iNewStatus, iIconCode);
		//ベースとなるbitmapをオーバーレイ画像のサイズに合わせる
		Bitmap baseBmp = SceneBitmapLib.AdjustFlickSwitchBmpSize(
				orgBmp, orgBmp2.getWidth(), orgBmp2.getHeight());
		Canvas canvas = new Canvas(baseBmp);
		canvas.drawBitmap(orgBmp2, 0, 0, null);
		int iWidth = (int)(getResources().getDimension(R.dimen.size_FlickSwitch));
		if (baseBmp.getHeight() != iWidth || baseBmp.getWidth() != iWidth) {
			baseBmp = Bitmap.createScaledBitmap(baseBmp, iWidth, iWidth, false);
		}
		final Drawable drawable = new BitmapDrawable(context.getResources(), baseBmp);
		try {
			if (mFlickSwitch != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						SceneSwitchLib.SetImageViewBackground(mFlickSwitch, drawable);
						mFlickSwitchDrawable = mFlickSwitch.getBackground();
					}
				});
			}
		}
		catch( Exception ex ){
			ShowMessage(ex.getLocalizedMessage(), Toast.LENGTH_LONG);
		}
		// This runs before the posted runnable, so it may still read the previous background. The
		// runnable stores the new one once it has been applied.
		mFlickSwitchDrawable = mFlickSwitch.getBackground();
	}

	/*
	 * FlickSwitchの透明度を変更する
	 */
	private void ChangeFlickSwitchTransparency(final Context context, int iValue) {

		// The stored value is a transparency percentage, so alpha is its complement. For example,
		// 50 gives 0.5 and 100 gives 0.0, which is fully transparent.
		final float fAlpha = (float)(100 - iValue) / 100.0f;
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				mFlickSwitchLayoutParam.alpha = fAlpha;
				WindowManager wm = (WindowManager)(context.getSystemService(WINDOW_SERVICE));
				if (wm != null) {
					try {
						wm.updateViewLayout(mFlickSwitch, mFlickSwitchLayoutParam);
					} catch (Exception ex) { }
				}
			}
		});
	}

	/*
	 * FlicskSwitchの表示を行うシーン(8個)情報を取得する
	 */
	private void GetFliskSwitchScenes(Context context, int iSceneNo) {

		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		// Any number outside 1..8, such as -1, reloads all eight direction slots. A missing key
		// becomes -1, meaning no scene. mFlickSwitch_Scenes must hold at least 8 elements.
		if ((iSceneNo < 1) || (iSceneNo > 8)) {
			for (int ii = 0; ii < 8; ii++) {
				String strKey = "key_flickswitch_scenes_" + Integer.toString(ii + 1);
				mFlickSwitch_Scenes[ii] = pref.getInt(strKey, -1);
			}
		} else {
			String strKey = "key_flickswitch_scenes_" + Integer.toString(iSceneNo);
			mFlickSwitch_Scenes[iSceneNo - 1] = pref.getInt(strKey, -1);
		}
	}

	/*
	 * フリック操作で場所が選択された時、シーンを変更する
	 */
	private void ChangeSceneByFlickSwitch(Context context, int iCode) {

		// iCode is a flick direction from CheckFlickDirection and indexes the scene slots.
		if (iCode < 1 || iCode > 8)
			return;
		int iNewSceneNo = mFlickSwitch_Scenes[iCode - 1];
		if (iNewSceneNo == -1) {
			String strMsg = context.getResources().getString(R.string.msg_FlickSwitch_Direction_NoScene);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
			return;
		}

		Intent intent = new Intent();
		// The broadcast is limited to this package and carries trigger 6 to mark a flick switch
		// selection.
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
		intent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", iNewSceneNo);
		intent.putExtra("PARAM_SCENESELECT_TRIGGER", 6);
		context.sendBroadcast(intent);
	}

	/*
	 * 加速度センサー利用を開始する
	 */
	private void RegisterShakeSensors(Context context, int iShakeLevel) {

		//センサーが利用可能な時だけ利用する
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager == null) {
			String strMsg= context.getResources().getString(R.string.msg_Doesnt_Support_AccelerometerSensor);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
			return;
		}
		Sensor sensor = null;
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer is used. When none exists, mSensorManager is cleared so
		// UnregisterShakeSensors skips it.
		if (list.size() > 0) {
			sensor = list.get(0);
			mAccelerometerSensorListener.SetShakeLevel(iShakeLevel);
			mSensorManager.registerListener(mAccelerometerSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager = null;
			String strMsg= context.getResources().getString(R.string.msg_Doesnt_Support_AccelerometerSensor);
			ShowMessage(strMsg, Toast.LENGTH_SHORT);
		}
	}

	/*
	 * 加速度センサー利用を停止する
	 */
	private void UnregisterShakeSensors() {

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mAccelerometerSensorListener);
		}
	}

	/*
	 * この機種でk3G(データ通信)を扱う方法を決める
	 */
	private void Adjust3GcontrolMethod(Context context) {

		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		int iOld3GControlMethod = pref.getInt("key_3GNetControlMethod", 0);
		int iNew3GControlMethod = CheckFix3GControlMethod(context);
		// -1 keeps the stored method, 1 selects ConnectivityManager, 0 selects APN, and any other
		// value falls back to APN without carrying state over.
		switch (iNew3GControlMethod) {
			case -1:
				//判定できなかった場合は変更しない
				break;
			case 1:
				//振り替え　ＡＰＮ→CoonectivityManager
				pref.edit().putInt("key_3GNetControlMethod",
						1).commit();
				NetControlMethodChanging(context, iOld3GControlMethod, iNew3GControlMethod);
				break;
			case 0:
				//振り替え　コネクティビティマネージャー　→ＡＰＮ
				pref.edit().putInt("key_3GNetControlMethod",
						0).commit();
				NetControlMethodChanging(context, iOld3GControlMethod, iNew3GControlMethod);
				break;
			default:
				//それ以外はＡＰＮでのコントロールにする
				pref.edit().putInt("key_3GNetControlMethod", 0).commit();
				break;
		}
		m3GNetControlMethod = pref.getInt("key_3GNetControlMethod",
				0);
		// The value that was stored before this check is kept under a separate key.
		pref.edit().putInt("key_work_checkfix3gcontrolmethod"
				, iOld3GControlMethod).commit();
	}

	private void NetControlMethodChanging(Context context, int iOld, int iNew) {

		// State is carried over only when the method really changes.
		if (iOld == iNew) {
			return;
		}

		int iAPNCurStatus = CheckAPNcontrols(context);
		int iCMCurStatus = get3GNetworkState(context);
		if (iOld == 0) {
			if (iNew == 1) {
				//コネクテビティマネージャで３Ｇのコントロールに変更　＝＞　ＡＰＮ：ＯＦＦ
				if (iAPNCurStatus != 0) {
					set3GNetworkState(context, false);
					ChangeSettings_Apn(context, true);
				}
			}
		} else {
			if (iNew == 0) {
				//ＡＰＮで３Ｇのコントロールに変更　＝＞　コネクテビティマネージャ：ＯＦＦ
				if (iCMCurStatus != 0) {
					ChangeSettings_Apn(context, false);
					set3GNetworkState(context, true);
				}
			}
		}
	}

	/*
	 * シーンに合わせて3Gネットワークをコントロールする
	 */
	private void Change3GNetwork(Context context, int iNetworkMode) {

		if (iNetworkMode == -1) {
			//シーンに指定されていない場合は何もしない
			return;
		}
		// Only 1 means on. Every other mode except -1 means off.
		boolean bCurCondition = (iNetworkMode == 1) ? true : false;
		// Method 1 uses ConnectivityManager, and any other stored value uses APN.
		int iNetRes = Get3GNetControlMethodFromPref(context);
		if (iNetRes == 1) {
			//コネクテビティマネージャで３Ｇのコントロール
			set3GNetworkState(context, bCurCondition);
		} else {
			//ＡＰＮで３Ｇのコントロール
			ChangeSettings_Apn(context, bCurCondition);
		}
		//3Gネットワーク状態が変更された事をアプリケーションに通知
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.ApnMailGate.ApnMailGateService.EVENT_APNONOFF_CHANGED");
		sendBroadcast(intent);
		intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.ApnMailGate.ApnMailGateService.EVENT_APNSTATUS_CHANGED");
		sendBroadcast(intent);
	}

	/*
	 * 3Gのネットワーク状態をチェックする
	 */
	private int CheckAPNcontrols(Context context) {

		// The return is 1 when any APN name ends in "-dummy-apn", 0 when none does, and -1 if the
		// query throws.
		int iRetVal = 0;
		Uri contentUri = Uri.parse("content://telephony/carriers");
        try {
        	ContentResolver resover = context.getContentResolver();
        	Cursor cursor = resover.query(contentUri, null, null, null, null);
        	if (cursor != null){
        		try{
            	    int columnIndexApn = cursor.getColumnIndex("apn");
            	    if (cursor.moveToFirst()) {
            	    	do {
            	    		String strCurApn = cursor.getString(columnIndexApn);
            	    		if (strCurApn == null) {
            	    			continue;
            	    		}
            	    		int len = strCurApn.length();
            	    		// Names no longer than the suffix are skipped so that substring cannot
            	    		// be given a negative index.
            	    		if (len <= "-dummy-apn".length())
            	    			continue;
            	    		String sub = strCurApn.substring(
            	    			len - "-dummy-apn".length());
            	    		if (sub.contentEquals("-dummy-apn")) {
            	    			//ダミーＡＰＮがあればＡＰＮはOFF
            	    			iRetVal = 1;
            	    			break;
            	    		}
            	    	} while(cursor.moveToNext());
            	    }
        	    }
        	    catch (SQLException ex) {
        	    }
				// An SQLException during the scan keeps the result found so far, and the cursor is
				// still closed.
				cursor.close();
        	}
        } catch(Exception ex) {
        	iRetVal = -1;
        }
    	return iRetVal;
	}

	/*
	 * コネクテビティマネージャで３Ｇのネットワーク状態をチェックする
	 */
	private int get3GNetworkState(Context context) {

		return getDataEnabledForLollipop(context);
	}

	/*
	 * コネクテビティマネージャで３Ｇのコントロールを行う
	 */
	private int set3GNetworkState(Context context, boolean bCurCondition) {

		return setDataEnabledForLollipop(context, bCurCondition);
	}

	private Method getCmTargetMethod(Context context, String strFuncTitle) {

		Method retMethod = null;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			Class<?> cmClass;
			try {
				cmClass = Class.forName(cm.getClass().getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return retMethod;
			}
			try {
				Method methods[] = cmClass.getDeclaredMethods();
				int length = methods.length;
				for (int ii = 0; ii < length; ii++) {
					Method method = methods[ii];
					String strMethodName = method.getName();
					// This is a substring match, and getDeclaredMethods has no defined order, so
					// another method whose name contains the title could be chosen. It returns
					// null when nothing matches.
					if (strMethodName.contains(strFuncTitle)) {
						retMethod = method;
						break;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return retMethod;
	}

	private int getMobileDataEnabled(Context context) {

		int ret = -1;
		// The looked-up Method is cached after the first successful search, while a null result is
		// searched for again on the next call.
		if (mGetMobileDataEnabledMethod == null) {
			mGetMobileDataEnabledMethod = getCmTargetMethod(context, "getMobileDataEnabled");
		}
		if (mGetMobileDataEnabledMethod != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
				Object obj = mGetMobileDataEnabledMethod.invoke(cm);
				// The return is 0 when data is enabled, 1 when it is not, and -1 when the lookup
				// or call fails.
				ret = (!obj.toString().equalsIgnoreCase("true") ? 1 : 0);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
