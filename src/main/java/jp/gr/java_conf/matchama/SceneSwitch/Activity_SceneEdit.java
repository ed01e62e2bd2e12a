/*
 * Lets the user edit one numbered scene across four tabs, gathers their saves, and then returns a
 * result to the caller. Pressing save shows a wait spinner, looks up each tab page and broadcasts
 * a save order. Each tab answers with its own broadcast, and the receiver clears the matching
 * field. Once all four fields are null, CheckReturnFromAllFragmentAndExit resets any tab marked
 * for clearing, reads the scene's icon data from SceneSwitch_Pref and finishes with RESULT_OK. The
 * clear button asks for confirmation, then sets mbClearPushed and a preference flag and broadcasts
 * a clear event, while a wrong-name reply stops the save and keeps the screen open.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every preference key this activity reads or writes ends with the scene number, so one instance
 * only touches the settings of the scene it was opened for.
 */
public class Activity_SceneEdit extends AppCompatActivity {
	//***********************************************
	//field
	//***********************************************
	private Context mContext = null;

	/**
	 * Comes from the selected_sceneno extra in onCreate and stays -1 when the extra is missing,
	 * which then yields keys such as key_sceneiconcode_-1.
	 */
	private int mSceneNo = -1;
	private String mSceneName = "";

	//画面表示系
	private Toast mToast = null;
	/**
	 * Duration for the next toast: ShowMessage writes it before posting and the handler reads it
	 * when the message runs, so the most recent caller's value is used.
	 */
	private int mToastLength = 0;

	//待機Spinner
	private ProgressFragment mSaveProgressFragment = null;

	//保存Fragment
	Fragment_SceneEdit_View mViewFragment = null;
	/**
	 * Each of these four fields is non-null only while a save waits for that tab's reply; the
	 * receiver sets it to null when the reply arrives, and the save finishes once all four are
	 * null.
	 */
	Fragment_SceneEdit_Settings mSettingsFragment = null;
	Fragment_SceneEdit_Volume mVolumeFragment = null;
	Fragment_SceneEdit_App mAppFragment = null;

	//各Fragmentの破棄状態判定用
	private boolean	mbClearPushed = false;
	/**
	 * Set only at save time while mbClearPushed is true; a tab marked here had no page, so its
	 * stored keys are reset directly in CheckReturnFromAllFragmentAndExit.
	 */
	private boolean	mbNeedClear_View = false;
	private boolean	mbNeedClear_Settings = false;
	private boolean	mbNeedClear_Volume = false;
	private boolean	mbNeedClear_App = false;

	//***********************************************
	//ブロードキャストレシーバ
	//***********************************************
	private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver(){
		// Handles the replies to a save order. A non-empty error text from a tab is toasted but
		// does not stop the save, because the tab is still counted as done. Registered in onCreate
		// and unregistered in onDestroy.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VIEW".equals(action)) {
				String errormessage = intent.getStringExtra("PARAM_SAVEORDER_ERRORMESSAGE");
				if (errormessage != null && !errormessage.equalsIgnoreCase("")){
					ShowMessage(errormessage,Toast.LENGTH_LONG);
				}
				mViewFragment = null;

				// Every tab reply leads here, and only the reply that leaves all four fields null
				// passes the test and finishes the activity.
				CheckReturnFromAllFragmentAndExit();
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_SETTINGS".equals(action)) {
				String errormessage = intent.getStringExtra("PARAM_SAVEORDER_ERRORMESSAGE");
				if (errormessage != null && !errormessage.equalsIgnoreCase("")){
					ShowMessage(errormessage,Toast.LENGTH_LONG);
				}
				mSettingsFragment = null;

				CheckReturnFromAllFragmentAndExit();
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VOLUME".equals(action)) {
				String errormessage = intent.getStringExtra("PARAM_SAVEORDER_ERRORMESSAGE");
				if (errormessage != null && !errormessage.equalsIgnoreCase("")){
					ShowMessage(errormessage,Toast.LENGTH_LONG);
				}
				mVolumeFragment = null;

				CheckReturnFromAllFragmentAndExit();
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_APP".equals(action)) {
				String errormessage = intent.getStringExtra("PARAM_SAVEORDER_ERRORMESSAGE");
				if (errormessage != null && !errormessage.equalsIgnoreCase("")){
					ShowMessage(errormessage,Toast.LENGTH_LONG);
				}
				mAppFragment = null;

				CheckReturnFromAllFragmentAndExit();
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_WRONGSCENENAME".equals(action)) {
				// The scene name was rejected, so the spinner is closed, all four pending fields
				// are cleared and the screen stays open; the user can fix the name and press save
				// again, which looks the pages up afresh.
				SceneSwitchLib.DismissSpinnerDialog(mSaveProgressFragment);

				//各フラグメント初期化
				mViewFragment = null;
				mSettingsFragment = null;
				mVolumeFragment = null;
				mAppFragment = null;

				String errormessage = getString(R.string.msg_SceneName_Blank);
				ShowMessage(errormessage,Toast.LENGTH_LONG);
			}
		}
	};

	//***********************************************
	//Button Click Listener
	//***********************************************
	//保存ボタンリスナー
	private View.OnClickListener SaveButtonClickedListener = new View.OnClickListener( ) {
		// Runs the save in a fixed order: spinner, page lookup, clear marking, broadcast. The
		// pages must be stored in the fields before the broadcast goes out so that each reply
		// finds its tab pending.
		@Override
		public void onClick(View v) {
			if (mSaveProgressFragment != null){
				// The cast holds because onCreate sets mContext to this activity before the button
				// gets this listener.
				SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) mContext, mSaveProgressFragment);
			}

			// A tab that was never opened has no page yet, so its field stays null. The exit check
			// then needs no answer from it.
			mViewFragment = (Fragment_SceneEdit_View) Fragment_SceneEdit_Main.FindPage(Activity_SceneEdit.this, 0);
			mSettingsFragment = (Fragment_SceneEdit_Settings) Fragment_SceneEdit_Main.FindPage(Activity_SceneEdit.this, 1);
			mVolumeFragment = (Fragment_SceneEdit_Volume) Fragment_SceneEdit_Main.FindPage(Activity_SceneEdit.this, 2);
			mAppFragment = (Fragment_SceneEdit_App) Fragment_SceneEdit_Main.FindPage(Activity_SceneEdit.this, 3);

			//clear状態を保存
			if (mbClearPushed){
				// Example: after a confirmed clear with only the Volume tab opened, Volume is
				// marked false and View, Settings and App true, so those three get default values
				// when the save finishes.
				if (mViewFragment == null) mbNeedClear_View = true;
				else mbNeedClear_View = false;
				if (mSettingsFragment == null) mbNeedClear_Settings = true;
				else mbNeedClear_Settings = false;
				if (mVolumeFragment == null) mbNeedClear_Volume = true;
				else mbNeedClear_Volume = false;
				if (mAppFragment == null) mbNeedClear_App = true;
				else mbNeedClear_App = false;
			}

			//設定保存用Broadcast発行
			Intent saveintent = new Intent();
			// setPackage keeps delivery of the save order inside this app.
			saveintent.setPackage(getPackageName());
			saveintent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");
			sendBroadcast(saveintent);
		}
	};

	//***********************************************
	//Main
	//***********************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//再起動時には、現時点のContextの状態を確認して終了する
		checkAppReplacingState();

		//レイアウトの読み込み
		setContentView(R.layout.layout_sceneedit);

		//コンテキストの設定
		mContext = this;

		//フラグ初期化
		mbClearPushed = false;

		// The selected_scenename and selected_sceneno extras come from the starting screen; the
		// same keys are used again in the result intent.
		Intent intent = getIntent();

		//シーン名の取得
		mSceneName = intent.getStringExtra("selected_scenename");
		//シーンNoの取得
		mSceneNo = intent.getIntExtra("selected_sceneno", -1);

		//ブロードキャストレシーバの登録
		IntentFilter filter = new IntentFilter();
		//各フラグメントからの戻り
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_WRONGSCENENAME");
		// These are exactly the actions the receiver tests for, and an action missing from this
		// filter never reaches it.
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VIEW");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_SETTINGS");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VOLUME");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_APP");

		//レシーバー登録
		registerReceiver(SceneEditEventReceiver,filter);

		// Reset at start so that a true value left by an earlier edit screen does not count as a
		// clear here. It becomes true only when the clear dialog is confirmed, and onDestroy
		// resets it again.
		SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		//ClearList
		pref.edit().putBoolean("key_work_clearedbeforeloadfragment", false).commit();

		//Spinner構成
		final String title = getString(R.string.txt_Activity_SceneSwitchEdit_Progress_Message);
		final String msg = getString(R.string.msg_PleaseWait);

		//Spinnerテンプレを作る
		mSaveProgressFragment = SceneSwitchLib.MakeSpinnerDialog(mContext, title, msg);

		//各種ボタンの制御
		//保存ボタンのクリックリスナー
		Button OkButton = (Button)findViewById(R.id.btn_ok);
		// findViewById returns null when the layout lacks the id, so each button is wired only if
		// it exists.
		if (OkButton != null){
			OkButton.setOnClickListener(SaveButtonClickedListener);
		}
		//キャンセルボタンのクリックリスナー
		Button CancelButton = (Button)findViewById(R.id.btn_cancel);
		if(CancelButton != null){
			CancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel returns RESULT_CANCELED without sending a save order, so no tab is
					// asked to save.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

		//全消去ボタン押下時・確認ダイアログ表示
		//ダイアログ構成
		String title_cleandialog = getResources().getString(R.string.txt_Cleardialog_title);
		String text_cleandialog = getResources().getString(R.string.txt_Cleardialog_message);
		String btnTxtY = getResources().getString(R.string.txt_Yes);
		String btnTxtN = getResources().getString(R.string.txt_No);

		// 確認ダイアログ
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(title_cleandialog);
		alertDlg.setMessage(text_cleandialog);
		alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
		// OK ボタンクリック処理
		alertDlg.setPositiveButton(
				btnTxtY,
				new DialogInterface.OnClickListener() {
					// Confirming the clear records it in three places: the field read at the next
					// save, the preference flag, and a broadcast. Pressing No does nothing.
					public void onClick(DialogInterface dialog, int which) {
						//フラグ設定
						mbClearPushed = true;

						//設定のクリアフラグを保存
						getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE).edit().putBoolean("key_work_clearedbeforeloadfragment", true).commit();

						//Fragmentに対しクリア指定を送る
						Intent intent = new Intent();
						intent.setPackage(getPackageName());
						// This action is not in the filter registered in onCreate, so this
						// activity's own receiver does not handle it.
						intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");
						sendBroadcast(intent);
					}
				});
		//cancelボタン
		alertDlg.setNegativeButton(
				btnTxtN,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* Cancelボタンクリック時の処理 */
					}
				});

		alertDlg.setCancelable(true);
		// The dialog is built once here and shown again on each press of the clear button.
		final AlertDialog clearDialog = alertDlg.create();

		Button ClearButton = (Button)findViewById(R.id.btn_clear);
		if(ClearButton != null){
			ClearButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					clearDialog.show();
				}
			});
		}
		//待機ダイアログの終了
		SendFinishWaitSpinnerIntent();
	}


	/**
	 * Adds nothing to the saved state, so the pending fields and clear flags are not kept across a
	 * recreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Undoes what onCreate set up: the preference flag, which is false after onCreate and possibly
	 * true after a confirmed clear, goes back to false, and the registered receiver is removed.
	 */
	@Override
	protected void onDestroy() {
		//設定のクリアフラグを解除
		getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE).edit().putBoolean("key_work_clearedbeforeloadfragment", false).commit();

		//レシーバの削除
		unregisterReceiver(SceneEditEventReceiver);
		super.onDestroy();
	}

	//***********************************************
	//メソッド
	//***********************************************
	//リソースが取得できない場合はプロセスを終了する
	private void checkAppReplacingState(){
		// Runs before setContentView, which needs resources; when getResources returns null, the
		// process is killed instead.
		if (getResources() == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	//各Fragmentから戻ってきたか確認
	private void CheckReturnFromAllFragmentAndExit(){
		// Passes only after every tab page found at save time has replied.
		if (mViewFragment == null &&
				mSettingsFragment == null &&
				mVolumeFragment == null &&
				mAppFragment == null ){
			//作成前のクリアが選ばれている場合は、内容をクリアした上で以降の処理を実施する
			if (mbNeedClear_View) ClearViewValues();
			if (mbNeedClear_Settings) ClearSettingsValues();
			if (mbNeedClear_Volume) ClearVolumeValues();
			if (mbNeedClear_App) ClearAppValues();

			//シーン設定ボタン戻り用Intent配列
			SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
			//Receive if Done successfully.
			String sceneno = Integer.toString(mSceneNo);
			// The name is read through SceneSwitchLib.GetSceneName for mSceneNo rather than taken
			// from the name passed in at start.
			String scenename = SceneSwitchLib.GetSceneName(mContext, mSceneNo);
			// The value is -3 when the key is absent. The branches below handle only -2 and -4, so
			// any other code, -3 included, adds no image extras.
			int sceneiconcode = pref.getInt("key_sceneiconcode_" + sceneno, -3);
			Intent resultintent = new Intent();
			resultintent.putExtra("selected_scenename", scenename);
			resultintent.putExtra("selected_sceneno", mSceneNo);
			resultintent.putExtra("selected_sceneiconcode", sceneiconcode);
			// Brightness falls back to -1 when missing, the same value ClearSettingsValues writes.
			resultintent.putExtra("PARAM_BRIGHTNESS_CODE", pref.getInt("key_state_brightness_" + sceneno, -1));

			//画像選択で「ライブラリ選択」しているときは、Bitmapを読み込んで渡す
			if (sceneiconcode == -2) {
				//画像の再ロードを実施
				SceneBitmapLib.LoadLocalBitmap(mContext, mSceneNo, true);
				// LoadLocalBitmap is called twice, first with true and then with false, and the
				// value returned by the second call becomes the bitmap_data extra.
				resultintent.putExtra("bitmap_data", SceneBitmapLib.LoadLocalBitmap(mContext, mSceneNo, false));
			}
			//アイコンパック選択のとき、アイコンパックのVolとアイコンNoを渡す
			else if (sceneiconcode == -4){
				// Both fall back to 0 when absent, matching what ClearViewValues writes.
				int iconpackvol = pref.getInt("key_iconpack_vol_" + sceneno, 0);
				int iconpackiconno = pref.getInt("key_iconpack_iconno_" + sceneno, 0);
				resultintent.putExtra("selected_iconpack_vol", iconpackvol);
				resultintent.putExtra("selected_iconpack_iconno", iconpackiconno);
			}

			//Spinner終了
			SceneSwitchLib.DismissSpinnerDialog(mSaveProgressFragment);
			//結果返却
			setResult(RESULT_OK, resultintent);
			// The spinner is dismissed and the result set before finish, so the caller receives
			// this intent.
			finish();
		}
	}

	///　Actionbar Menu選択時の処理
	@Override
	public  boolean  onOptionsItemSelected(MenuItem item){
		// The action bar home button finishes without calling setResult, so the caller gets
		// Android's default cancelled result and no save order is sent.
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	//各Fragmentをクリア
	private void ClearViewValues(){
		// Writes default display values for scene mSceneNo. Each put is committed on its own,
		// synchronously, before the next one starts. Example: with mSceneNo 3 the first key
		// written is key_scenename_3.
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String targetno = Integer.toString(mSceneNo);
		//シーン名
		String strsettingname = getString(R.string.txt_Define_SceneName_NoSettings);
		pref.edit().putString("key_scenename_" + targetno, strsettingname).commit();
		//シーンアイコンコード
		pref.edit().putInt("key_sceneiconcode_" + targetno, R.drawable.icon).commit();
		//シースモールアイコンコード
		pref.edit().putInt("key_scenesmalliconcode_" + targetno, -3).commit();
		//アイコンパック Vol数
		pref.edit().putInt("key_iconpack_vol_" + targetno, 0).commit();
		//アイコンパック アイコンNo
		pref.edit().putInt("key_iconpack_iconno_" + targetno, 0).commit();
		//bitmap Formatコード
		pref.edit().putInt("key_bitmap_formatcode_" + targetno, -1).commit();
		//シーン有効
		pref.edit().putInt("key_sceneenabled_" + targetno, 0).commit();
		//シーン表示名
		pref.edit().putInt("key_displayname_" + targetno, 1).commit();
		//シーン表示名色
		pref.edit().putInt("key_namecolor_" + targetno, 0).commit();
		//現在のホーム壁紙状態
		pref.edit().putInt("key_wallpaper_change_" + targetno, 0).commit();
	}

	/**
	 * Writes -1 to each int state code and -1L to backlightoff; the Wi-Fi connection group also
	 * gets an empty name, netid -1 and a false hidden flag.
	 */
	private void ClearSettingsValues(){
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String targetno = Integer.toString(mSceneNo);
		//APNコード
		pref.edit().putInt("key_state_apn_" + targetno ,-1).commit();
		//WIFIコード
		pref.edit().putInt("key_state_wifi_" + targetno ,-1).commit();
		//Bluetoothコード
		pref.edit().putInt("key_state_bluetooth_" + targetno ,-1).commit();
		//GPSコード
		pref.edit().putInt("key_state_gps_" + targetno ,-1).commit();
		//サイレントモード
		pref.edit().putInt("key_state_silentmode_" + targetno ,-1).commit();
		//バイブレーションコード
		pref.edit().putInt("key_state_vibrate_" + targetno ,-1).commit();
		//機内／エアモードコード
		pref.edit().putInt("key_state_airplanemode_" + targetno ,-1).commit();
		//自動同期コード
		pref.edit().putInt("key_state_autosync_" + targetno ,-1).commit();
		//画面輝度コード
		pref.edit().putInt("key_state_brightness_" + targetno ,-1).commit();
		//バックライト消灯時間コード
		pref.edit().putLong("key_state_backlightoff_" + targetno ,-1L).commit();
		//画面の向き自動回転（Orientation）
		pref.edit().putInt("key_state_autorotate_" + targetno ,-1).commit();
		//[操作音を鳴らす]（Audible Selection）
		pref.edit().putInt("key_state_soundeffects_" + targetno ,-1).commit();
		//[タッチ操作音]（Audible Touch）
		pref.edit().putInt("key_state_audibletouch_" + targetno ,-1).commit();
		//[画面ロック音]（Screen Lock Sound）
		pref.edit().putInt("key_state_screenlocksnd_" + targetno ,-1).commit();
		//[振動フィードバック]（Haptic Feedback）
		pref.edit().putInt("key_state_hapticfeedback_" + targetno ,-1).commit();
		// Stay-awake and skip-slide-lock are reset to -1 like the other state codes.
		pref.edit().putInt("key_state_stayawake_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_skipslidelock_" + targetno ,-1).commit();
		//[画面ロック][なし／スライド／顔認識／パタン／PIN番号／パスワード]
		pref.edit().putInt("key_state_lockscreen_" + targetno ,-1).commit();
		//[パターンを表示する(Show pattern)]
		pref.edit().putInt("key_state_visiblepattern_" + targetno ,-1).commit();
		//[テザリング設定
		pref.edit().putInt("key_state_wifitethering_" + targetno ,-1).commit();
		//[接続するWi-FiAP]
		pref.edit().putInt("key_state_wificonn_code_" + targetno ,-1).commit();
		pref.edit().putString("key_state_wificonn_name_" + targetno, "").commit();
		pref.edit().putInt("key_state_wificonn_netid_" + targetno ,-1).commit();
		pref.edit().putBoolean("key_state_wificonn_hidden_" + targetno ,false).commit();
	}

	/**
	 * Each stream's ctrl key is set to -1, while its vol key gets the device's current volume for
	 * that stream, so a cleared scene starts from the present levels.
	 */
	private void ClearVolumeValues(){
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String targetno = Integer.toString(mSceneNo);
		//音量処理

		//デフォルトの各音量レベル取得
		AudioManager am;
		// 1 is the value written for every stream when getSystemService returns no AudioManager.
		int curvol_ring = 1;
		int curvol_notify = 1;
		int curvol_alarm = 1;
		int curvol_music = 1;
		int curvol_system = 1;
		int curvol_voice = 1;
		am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		if (am != null){
			curvol_ring = am.getStreamVolume(AudioManager.STREAM_RING);
			curvol_notify = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			curvol_alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
			curvol_music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			curvol_system = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
			curvol_voice = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		//着信音
		pref.edit().putInt("key_state_ctrl_ring_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_ring_" + targetno ,curvol_ring).commit();
		//通知音
		pref.edit().putInt("key_state_ctrl_notify_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_notify_" + targetno ,curvol_notify).commit();
		//アラーム音
		pref.edit().putInt("key_state_ctrl_alarm_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_alarm_" + targetno ,curvol_alarm).commit();
		//メディア
		pref.edit().putInt("key_state_ctrl_music_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_music_" + targetno ,curvol_music).commit();
		//システム
		pref.edit().putInt("key_state_ctrl_system_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_system_" + targetno ,curvol_system).commit();
		//音声通話
		pref.edit().putInt("key_state_ctrl_voice_" + targetno ,-1).commit();
		pref.edit().putInt("key_state_vol_voice_" + targetno ,curvol_voice).commit();
	}

	/**
	 * Resets the relay and start-app settings: the relay is turned off and points at this scene's
	 * own number, and both the relay time and the delayed-start time become 5.
	 */
	private void ClearAppValues(){
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String targetno = Integer.toString(mSceneNo);

		//-----各－設定-----//

		//シーン中継
		pref.edit().putBoolean("key_scenerelay_onoff_" + targetno ,false).commit();
		pref.edit().putInt("key_scenerelay_time_" + targetno ,5).commit();
		// Example: with mSceneNo 3, key_scenerelay_sceneno_3 becomes 3.
		pref.edit().putInt("key_scenerelay_sceneno_" + targetno, mSceneNo).commit();

		//スタートアプリ
		pref.edit().putInt("key_startapp_onoff" + targetno ,0).commit();
		pref.edit().putInt("key_startapp_runcode_" + targetno ,0).commit();
		pref.edit().putString("key_startapp_component_" + targetno, "").commit();
		pref.edit().putString("key_startapp_name_" + targetno, "").commit();
		//アプリ選択時＋ショートカット作成時両方に当てはまる
		pref.edit().putString("key_startshortcut_name_" + targetno, "").commit();
		//ショートカット選択
		pref.edit().putString("key_startsc_action_" + targetno, "").commit();
		pref.edit().putString("key_startsc_component_" + targetno, "").commit();
		pref.edit().putString("key_startsc_type_" + targetno, "").commit();
		pref.edit().putInt("key_startsc_flag_" + targetno, 0).commit();
		pref.edit().putString("key_startsc_uri_" + targetno, "").commit();
		//下記は、ノーマルショートカットのとき
		pref.edit().putString("key_startsc_iconname_" + targetno, "").commit();
		pref.edit().putString("key_startsc_iconpkg_" + targetno, "").commit();
		//下記は、アルタナティブ・直接渡しのとき
		pref.edit().putInt("key_startsc_uliconres_" + targetno, 0).commit();
		pref.edit().putString("key_startsc_ulpkg_" + targetno, "").commit();

		pref.edit().putInt("key_startsc_extranum_" + targetno, 0).commit();

		//共通
		pref.edit().putString("key_startapp_action_" + targetno, "").commit();
		pref.edit().putString("key_startapp_param_" + targetno, "").commit();
		pref.edit().putInt("key_startapp_delayedstart_" + targetno, 0).commit();
		pref.edit().putInt("key_startapp_delayedtime_" + targetno, 5).commit();
	}

	//Toastによる表示リクエストの作成
	private void ShowMessage(String msg,int duration){
		//Toast表示依頼
		Message msgobj = new Message();
		// The text travels in the message Bundle under errormsg, which the handler reads back.
		// Posting to the main-looper handler means the toast is always shown on the main thread,
		// whatever thread calls this.
		Bundle bundle = new Bundle();
		bundle.putString("errormsg", msg);
		msgobj.setData(bundle);

		//Toast表示時間の指定
		mToastLength = duration;

		ToastMsghandler.sendMessage(msgobj);
	}
	//Toast表示のハンドラ
	private final Handler ToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// While the screen is off, the message is consumed and no toast is made.
			if (!SceneSwitchLib.IsScreenOn(mContext)) {
				return true;
			}

			// Cancelling the previous toast means a burst of errors from several tabs shows only
			// the latest one for its full length.
			if (mToast != null){
				mToast.cancel();
			}
			if (msg !=null){
				Bundle data = msg.getData();
				String errormsg = data.getString("errormsg");
				/// トースト表示
				mToast = Toast.makeText(
						mContext,                    // コンテキスト
						errormsg,       // 表示文字列
						mToastLength);  // 表示期間
				mToast.show();
			}
			return true;
		}
	});

	//待機Spinnerを終了させるためのIntentを発行する
	private void SendFinishWaitSpinnerIntent(){
		// Sent once at the end of onCreate with the package set, so delivery stays inside this
		// app; this activity's own filter does not include the action.
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		sendBroadcast(intent);
	}

}//クラス(END)
