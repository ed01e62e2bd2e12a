/*
 * Edits the per-scene settings of six audio streams (ring, notification, alarm, media, system and
 * voice call) for one scene, chosen by the "selected_sceneno" argument. onCreate validates that
 * number and then fills twelve state fields, a control flag and a volume per stream. It takes them
 * from SharedPreferences, or from the device's current stream volumes when a cleared flag is set,
 * and may then force notification and system control off depending on the SDK level. onCreateView
 * draws those fields, makes each icon touch flip its stream's control flag, and makes each seek
 * bar copy its progress into its volume field. The fields are the only shared state: a save-order
 * broadcast writes them back under per-scene keys on a worker thread and broadcasts a reply, and a
 * settings-cleared broadcast resets both fields and views.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

/**
 * Lifecycle order matters here: onCreate must run first, because it sets mContext, registers the
 * receiver and loads the state fields that onCreateView renders. The receiver and
 * ClearEditSettings look views up through mMainView, so they assume onCreateView has already
 * inflated it.
 */
public class Fragment_SceneEdit_Volume extends Fragment {

	/**
	 * The hosting activity, captured in onCreate. It serves as the context for preferences, system
	 * services, toasts and broadcasts, and is also where the receiver is registered and
	 * unregistered.
	 */
	private Context mContext = null;
	/**
	 * Root view inflated in onCreateView. Every touch listener, seek bar listener and
	 * ClearEditSettings reach their row widgets through it with findViewById instead of holding
	 * references.
	 */
	private View mMainView = null;

	/**
	 * Starts true and is set to false only by CheckAvailableFunctions, when no AudioManager is
	 * returned. When false, onCreateView disables all six rows and attaches no listeners.
	 */
	private boolean mSupport_Audio = true;

	/**
	 * The toast currently showing from EditToastMsghandler, kept so the next message can cancel it
	 * before showing its own.
	 */
	private Toast mEditToast = null;
	/**
	 * Toast duration that EditShowMessage stores and the handler reads later. Because it is read
	 * only when the message is handled, a second EditShowMessage call made before that overwrites
	 * the first call's length.
	 */
	private int mEditToastLength = 0;

	/**
	 * Mirrors the "key_RestrictByOsVersion" preference, which defaults to true. While true,
	 * notification control is refused below SDK 34 and system control is refused from SDK 23, both
	 * at load time and when an icon is touched.
	 */
	private boolean mbRestrictByOsVersion = true;

	/**
	 * Scene index being edited. It is -1 until read from the arguments, and after validation lies
	 * in 0 to mScene_Max - 1. It is also the suffix of every preference key this class reads or
	 * writes.
	 */
	private int		mSceneEdit_SceneNo;

	/**
	 * Wait spinner created in onCreate. onPause checks whether it is showing, and an
	 * EVENT_FINISH_WAITSPINNER broadcast dismisses it.
	 */
	private ProgressFragment mWaitProgressDialog = null;

	/**
	 * Static, so it is shared by every instance. Each onCreate overwrites it with 30 or 10 before
	 * validating the scene number against it.
	 */
	private static int mScene_Max = 10;

	// for each scene setting
	private int		mState_Ctrl_Ring;		// -1/1:bit情報のみ
	/**
	 * Control flags, one per stream. Only the value 1 means the scene changes that stream's
	 * volume; the code tests for != 1, so -1 or any other value counts as no change. Touch
	 * handlers store exactly 1 or -1.
	 */
	private int		mState_Ctrl_Notification;
	private int		mState_Ctrl_Alarm;
	private int		mState_Ctrl_Music;
	private int		mState_Ctrl_System;
	private int		mState_Ctrl_Voice;
	/**
	 * Volume levels, one per stream, in the units of AudioManager stream volumes. Seek bar
	 * progress writes them, and SaveSceneState persists them whatever the matching control flag
	 * is.
	 */
	private int		mState_Vol_Ring;	// ボリューム情報
	private int		mState_Vol_Notification;	// ボリューム情報
	private int		mState_Vol_Alarm;
	private int		mState_Vol_Music;
	private int		mState_Vol_System;
	private int		mState_Vol_Voice;


	//-----------------------------------------------------------------------------
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity() is stored once so that later callbacks, including the worker thread in the
		// receiver, use this context and do not call getActivity again.
		mContext = getActivity();
		//---------------------------
		// register SceneEditEventReceiver
		//---------------------------
		IntentFilter filter = new IntentFilter();
		// All three actions are handled by SceneEditEventReceiver: clearing resets the fields and
		// views, the save order persists the fields, and the spinner event dismisses the wait
		// dialog.
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");		// BR from self
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");		// BR from self
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");			// BR from self
		// Registered on the activity context and paired with the unregisterReceiver call in
		// onDestroy. The receiver field is initialised when the object is constructed, so it
		// already exists here.
		mContext.registerReceiver(SceneEditEventReceiver, filter);
		//---------------------------
		// create Wait Progress Fragment
		//---------------------------
		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);

		//---------------------------
		// Scene Max number
		//---------------------------
		if (VersionsLib.isProVersion(mContext) == true) {
			// The pro check decides the valid range. For example, with the pro version scene 25
			// passes validation, while the same number fails in the non-pro version, whose valid
			// range is 0 to 9.
			mScene_Max = 30;
		} else {
			mScene_Max = 10;
		}

		//---------------------------
		// retrieve selected sceneno from argument data
		//---------------------------
		Bundle args = getArguments();
		// -1 is the "not given" marker. When args exist but lack the key, Bundle.getInt returns 0,
		// so scene 0 is selected rather than -1.
		mSceneEdit_SceneNo = -1;
		if (args != null) {
			mSceneEdit_SceneNo = args.getInt("selected_sceneno");
		}
		// validate selected sceneno
		if ((mSceneEdit_SceneNo == -1) ||
			(mSceneEdit_SceneNo < 0) || (mSceneEdit_SceneNo >= mScene_Max)) {
			// An invalid number shows an error toast through the handler, closes any wait spinner
			// by broadcast, and finishes the activity with RESULT_CANCELED. For example, 10 in the
			// non-pro version fails the >= mScene_Max test.
			EditShowMessage(getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT);
			// finish wait spinner
			SendFinishWaitSpinnerIntent();
			// getActivity can be null once the fragment is detached, so the activity is only
			// finished when one is present.
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
			// Returning here skips CheckAvailableFunctions and all state loading, so the state
			// fields keep their Java default of 0.
			return;
		}
		//---------------------------
		// 機能の有無チェック（Stateの取得にも必要）
		//---------------------------
		CheckAvailableFunctions();
		//---------------------------
		// State情報の取得
		//---------------------------
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// A true "key_work_clearedbeforeloadfragment" flag means the settings were cleared before
		// this page loaded. The fields then take defaults from the live stream volumes instead of
		// stored values. The flag is only read here, not reset.
		if (pref.getBoolean("key_work_clearedbeforeloadfragment", false) == true) {
			// クリアされた場合はデフォルト値を設定する
			SetClearedSettings();

		} else {
			// ロード
			LoadSettingsFromPreference();
		}
		//---------------------------
		// OSバージョンによる制約自動設定
		//---------------------------
		mbRestrictByOsVersion = pref.getBoolean("key_RestrictByOsVersion", true);
		if (mbRestrictByOsVersion == true) {
			// Runs after loading so that it overrides whatever was loaded or defaulted, and it
			// also commits the forced -1 flags to preferences at once.
			ClearInvalidatedSettings();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	//-----------------------------------------------------------------------------
	/**
	 * onConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//-----------------------------------------------------------------------------
	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		// unregister SceneEditEventReceiver
		mContext.unregisterReceiver(SceneEditEventReceiver);

		super.onDestroy();
	}

	//-----------------------------------------------------------------------------
	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		// wait spinner表示中は少し待つ
		if ((mWaitProgressDialog != null) && (mWaitProgressDialog.isShowing() == true)) {
			// When the spinner is showing, the pause waits for a while through SceneSwitchLib
			// before the fragment is paused.
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		}
		super.onPause();
	}

	//-----------------------------------------------------------------------------
	/**
	 * CreateView
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 画面の作成
		mMainView = inflater.inflate(R.layout.layout_fragment_sceneedit_volume, container, false);

		//----------------------------
		// 前提条件の取得
		//----------------------------
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String sSceneNo = Integer.toString(mSceneEdit_SceneNo);
		// Read again here so that the touch handlers built below test the preference value current
		// at view creation, not only the one seen in onCreate.
		mbRestrictByOsVersion = pref.getBoolean("key_RestrictByOsVersion", true);

		//----------------------------
		// アイコンクリック処理
		//----------------------------
		final CustomImageView fiv_VolRing           = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_ring);
		// Declared final because the anonymous touch listeners below capture these icons to swap
		// their images and backgrounds.
		final CustomImageView fiv_VolNotification   = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_notification);
		final CustomImageView fiv_VolAlarm          = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_alarm);
		final CustomImageView fiv_VolMusic          = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_music);
		final CustomImageView fiv_VolSystem         = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_system);
		final CustomImageView fiv_VolVoice          = (CustomImageView)mMainView.findViewById(R.id.imageView_volume_voice);

		//---------------------------
		// Audio機能がない場合は画面をグレーアウトして終了
		//---------------------------
		if (mSupport_Audio == false) {
			// Without audio, every icon, seek bar and value text is disabled and the method
			// returns early. It skips the seek bar maxima, the state rendering and all listeners,
			// so the rows stay inert.
			SeekBar seek_Ring = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_ring);
			TextView txt_Vol_Ring = (TextView)mMainView.findViewById(R.id.text_volume_ring_value);
			fiv_VolRing.setEnabled(false);
			seek_Ring.setEnabled(false);
			txt_Vol_Ring.setEnabled(false);

			SeekBar seek_Notify = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_notification);
			TextView txt_Vol_Notify = (TextView)mMainView.findViewById(R.id.text_volume_notification_value);
			fiv_VolNotification.setEnabled(false);
			seek_Notify.setEnabled(false);
			txt_Vol_Notify.setEnabled(false);

			SeekBar seek_Alarm = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_alarm);
			TextView txt_Vol_Alarm = (TextView)mMainView.findViewById(R.id.text_volume_alarm_value);
			fiv_VolAlarm.setEnabled(false);
			seek_Alarm.setEnabled(false);
			txt_Vol_Alarm.setEnabled(false);

			SeekBar seek_Music = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_music);
			TextView txt_Vol_Music = (TextView)mMainView.findViewById(R.id.text_volume_music_value);
			fiv_VolMusic.setEnabled(false);
			seek_Music.setEnabled(false);
			txt_Vol_Music.setEnabled(false);

			SeekBar seek_System = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_system);
			TextView txt_Vol_System = (TextView)mMainView.findViewById(R.id.text_volume_system_value);
			fiv_VolSystem.setEnabled(false);
			seek_System.setEnabled(false);
			txt_Vol_System.setEnabled(false);

			SeekBar seek_Voice = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_voice);
			TextView txt_Vol_Voice = (TextView)mMainView.findViewById(R.id.text_volume_voice_value);
			fiv_VolVoice.setEnabled(false);
			seek_Voice.setEnabled(false);
			txt_Vol_Voice.setEnabled(false);

			// Early return. No listener is attached in this case, so the state fields can change
			// afterwards only through ClearEditSettings or a reload.
			return mMainView;
		}

		//---------------------------
		// Seekbarの最大値を設定
		//---------------------------
		SetAudioSeekBarMaxValue();
		//---------------------------
		// 色情報設定
		//---------------------------
		final int col_not_selected_txt = ResourcesCompat.getColor(this.getResources(), R.color.colorNotSelectedTextColor, null);
		final int col_blue = ResourcesCompat.getColor(this.getResources(), R.color.colorSceneEditBlue, null);

		//---------------------------
		// 呼び出し音
		//---------------------------
		TextView txtState_Ring = (TextView) mMainView.findViewById(R.id.text_volume_ring_state);
		SeekBar  seek_Ring = (   SeekBar)mMainView.findViewById(R.id.progressBar_volume_ring);
		TextView txt_Vol_Ring = (TextView)mMainView.findViewById(R.id.text_volume_ring_value);
		TextView txt_Title_Ring = (TextView)mMainView.findViewById(R.id.text_volume_ring_title);
		// Initial drawing of the ring row from mState_Ctrl_Ring. Any value other than 1 gives the
		// "no change" icon, grey texts and disabled controls; 1 gives the "on" icon, blue texts
		// and enabled controls.
		if (mState_Ctrl_Ring != 1) {
			fiv_VolRing.setImageResource(R.drawable.ic_vol_ring_nc);
			txtState_Ring.setText(R.string.txt_NoChange);
			txt_Vol_Ring.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			txtState_Ring.setTextColor(col_not_selected_txt);
			txt_Title_Ring.setTextColor(col_not_selected_txt);
			seek_Ring.setEnabled(false);
			txt_Vol_Ring.setEnabled(false);
		} else {
			fiv_VolRing.setImageResource(R.drawable.ic_vol_ring_on);
			txtState_Ring.setText(R.string.txt_Volume_Change);
			txtState_Ring.setTextColor(col_blue);
			txt_Vol_Ring.setTextColor(col_blue);
			txt_Title_Ring.setTextColor(col_blue);
			seek_Ring.setEnabled(true);
			txt_Vol_Ring.setEnabled(true);
		}
		// seekbarとvalue textを設定
		seek_Ring.setProgress(mState_Vol_Ring);
		// The progress and text are set before this method attaches the seek bar's change
		// listener, so this setProgress does not call back into mState_Vol_Ring.
		txt_Vol_Ring.setText(String.format(Locale.US, "%d", mState_Vol_Ring));
		// set OnTouchListener
		fiv_VolRing.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View view, MotionEvent event) {

				// The row's widgets are looked up again on every touch event through mMainView, so
				// the listener holds no references of its own to them.
				TextView txtTitle = (TextView)mMainView.findViewById(R.id.text_volume_ring_title);
				TextView txtState = (TextView)mMainView.findViewById(R.id.text_volume_ring_state);
				SeekBar seek      = (SeekBar) mMainView.findViewById(R.id.progressBar_volume_ring);
				TextView txtValue = (TextView)mMainView.findViewById(R.id.text_volume_ring_value);

				// ACTION_DOWN only shows the pressed background. The state changes on ACTION_UP,
				// and ACTION_CANCEL restores the background without changing anything, so a
				// cancelled touch leaves the flag as it was.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolRing, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						// Toggles between the two states. If the flag is 1 it becomes -1 and the
						// row is greyed and disabled; if it is -1 (or any value other than 1) it
						// becomes 1 and the row turns blue and is enabled.
						if (mState_Ctrl_Ring != 1) {
							fiv_VolRing.setImageResource(R.drawable.ic_vol_ring_on);
							mState_Ctrl_Ring = 1;
							txtTitle.setTextColor(col_blue);
							txtState.setText(R.string.txt_Volume_Change);
							txtState.setTextColor(col_blue);
							txtValue.setTextColor(col_blue);
							seek.setEnabled(true);
							txtValue.setEnabled(true);
						} else {
							fiv_VolRing.setImageResource(R.drawable.ic_vol_ring_nc);
							mState_Ctrl_Ring = -1;
							txtTitle.setTextColor(col_not_selected_txt);
							txtState.setText(R.string.txt_NoChange);
							txtState.setTextColor(col_not_selected_txt);
							txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
							seek.setEnabled(false);
							txtValue.setEnabled(false);
						}

					// Audio機能がない
					} else {
						// Without audio, the touch is refused: a toast is shown and the flag is
						// forced to -1, with only the icon updated.
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolRing.setImageResource(R.drawable.ic_vol_ring_nc);
						mState_Ctrl_Ring = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolRing, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolRing != null) fiv_VolRing.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolRing, R.drawable.alltranslucent_s);
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still receives it after this listener.
				return false;
			}
		});

		//---------------------------
		// 通知音
		//---------------------------
		// 通知音はOSバージョンによる制限あり
		TextView txtState_Notification = (TextView) mMainView.findViewById(R.id.text_volume_notification_state);
		SeekBar  seek_Notification     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_notification);
		TextView txt_Vol_Notification  = (TextView) mMainView.findViewById(R.id.text_volume_notification_value);
		TextView txt_Title_Notification= (TextView) mMainView.findViewById(R.id.text_volume_notification_title);
		// Notification row, drawn by the same rule as the ring row. With restriction on below SDK
		// 34, onCreate's ClearInvalidatedSettings has already forced the flag to -1, so this row
		// starts in the "no change" state.
		if (mState_Ctrl_Notification != 1) {
			fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_nc);
			txtState_Notification.setText(R.string.txt_NoChange);
			txtState_Notification.setTextColor(col_not_selected_txt);
			txt_Title_Notification.setTextColor(col_not_selected_txt);
			txt_Vol_Notification.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Notification.setEnabled(false);
			txt_Vol_Notification.setEnabled(false);

		} else {
			fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_on);
			txtState_Notification.setText(R.string.txt_Volume_Change);
			txtState_Notification.setTextColor(col_blue);
			txt_Vol_Notification.setTextColor(col_blue);
			txt_Title_Notification.setTextColor(col_blue);
			seek_Notification.setEnabled(true);
			txt_Vol_Notification.setEnabled(true);
		}
		// シークバをーとvalueの設定
		seek_Notification.setProgress(mState_Vol_Notification);
		txt_Vol_Notification.setText(String.format(Locale.US, "%d", mState_Vol_Notification));
		// Same ACTION_DOWN, ACTION_UP and ACTION_CANCEL handling as the ring icon, with an extra
		// SDK check before the toggle.
		fiv_VolNotification.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View view, MotionEvent event) {

				TextView txtTitle = (TextView) mMainView.findViewById(R.id.text_volume_notification_title);
				TextView txtState = (TextView) mMainView.findViewById(R.id.text_volume_notification_state);
				SeekBar seek      = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_notification);
				TextView txtValue = (TextView) mMainView.findViewById(R.id.text_volume_notification_value);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolNotification, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						//---------------------------
						// Audio機能あり。
						// OSバージョン制約チェック
						//---------------------------
						if ((mbRestrictByOsVersion == true) && (Build.VERSION.SDK_INT < 34)) {
							// With restriction on below SDK 34, a touch never enables the row. It
							// shows a message, swaps to the "no change" icon and stores -1; the
							// texts and seek bar keep their current look.
							Toast.makeText(mContext, R.string.msg_NotifySound_Integrated, Toast.LENGTH_SHORT).show();
							fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_nc);
							mState_Ctrl_Notification = -1;
						} else {
							// Reached with restriction off or on SDK 34 and above. The toggle then
							// follows the same 1 and -1 rule as the ring row.
							if (mState_Ctrl_Notification != 1) {
								fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_on);
								mState_Ctrl_Notification = 1;
								txtTitle.setTextColor(col_blue);
								txtState.setText(R.string.txt_Volume_Change);
								txtState.setTextColor(col_blue);
								txtValue.setTextColor(col_blue);
								seek.setEnabled(true);
								txtValue.setEnabled(true);
							} else {
								fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_nc);
								mState_Ctrl_Notification = -1;
								txtTitle.setTextColor(col_not_selected_txt);
								txtState.setText(R.string.txt_NoChange);
								txtState.setTextColor(col_not_selected_txt);
								txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
								seek.setEnabled(false);
								txtValue.setEnabled(false);
							}
						}
					// Audio機能がない
					} else {
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolNotification.setImageResource(R.drawable.ic_vol_notify_nc);
						mState_Ctrl_Notification = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolNotification, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolNotification != null) fiv_VolNotification.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolNotification, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});

		//---------------------------
		// アラーム音
		//---------------------------
		TextView txtState_Alarm = (TextView) mMainView.findViewById(R.id.text_volume_alarm_state);
		SeekBar  seek_Alarm     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_alarm);
		TextView txt_Vol_Alarm  = (TextView) mMainView.findViewById(R.id.text_volume_alarm_value);
		TextView txt_Title_Alarm= (TextView) mMainView.findViewById(R.id.text_volume_alarm_title);
		// Alarm row drawn from mState_Ctrl_Alarm by the same rule; no SDK restriction applies to
		// this stream.
		if (mState_Ctrl_Alarm != 1) {
			fiv_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_nc);
			txtState_Alarm.setText(R.string.txt_NoChange);
			txtState_Alarm.setTextColor(col_not_selected_txt);
			txt_Title_Alarm.setTextColor(col_not_selected_txt);
			txt_Vol_Alarm.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Alarm.setEnabled(false);
			txt_Vol_Alarm.setEnabled(false);
		} else {
			fiv_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_on);
			txtState_Alarm.setText(R.string.txt_Volume_Change);
			txtState_Alarm.setTextColor(col_blue);
			txt_Vol_Alarm.setTextColor(col_blue);
			txt_Title_Alarm.setTextColor(col_blue);
			seek_Alarm.setEnabled(true);
			txt_Vol_Alarm.setEnabled(true);
		}
		// シークバをーとvalueの設定
		seek_Alarm.setProgress(mState_Vol_Alarm);
		txt_Vol_Alarm.setText(String.format(Locale.US, "%d", mState_Vol_Alarm));
		// Alarm icon handler: the same touch handling and toggle as the ring icon, working on
		// mState_Ctrl_Alarm and the alarm widgets.
		fiv_VolAlarm.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View view, MotionEvent event) {

				TextView txtTitle = (TextView) mMainView.findViewById(R.id.text_volume_alarm_title);
				TextView txtState = (TextView) mMainView.findViewById(R.id.text_volume_alarm_state);
				SeekBar seek      = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_alarm);
				TextView txtValue = (TextView) mMainView.findViewById(R.id.text_volume_alarm_value);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolAlarm, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						if (mState_Ctrl_Alarm != 1) {
							fiv_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_on);
							mState_Ctrl_Alarm = 1;
							txtTitle.setTextColor(col_blue);
							txtState.setText(R.string.txt_Volume_Change);
							txtState.setTextColor(col_blue);
							txtValue.setTextColor(col_blue);
							seek.setEnabled(true);
							txtValue.setEnabled(true);
						} else {
							fiv_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_nc);
							mState_Ctrl_Alarm = -1;
							txtTitle.setTextColor(col_not_selected_txt);
							txtState.setText(R.string.txt_NoChange);
							txtState.setTextColor(col_not_selected_txt);
							txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
							seek.setEnabled(false);
							txtValue.setEnabled(false);
						}
						// Audio機能がない
					} else {
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_nc);
						mState_Ctrl_Alarm = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolAlarm, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolAlarm != null) fiv_VolAlarm.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolAlarm, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});

		//---------------------------
		// メディア音（音楽、ゲーム、動画など）
		//---------------------------
		TextView txtState_Music = (TextView) mMainView.findViewById(R.id.text_volume_music_state);
		SeekBar  seek_Music     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_music);
		TextView txt_Vol_Music  = (TextView) mMainView.findViewById(R.id.text_volume_music_value);
		TextView txt_Title_Music= (TextView) mMainView.findViewById(R.id.text_volume_music_title);
		// Media row, the stream read through STREAM_MUSIC, drawn from mState_Ctrl_Music by the
		// same rule.
		if (mState_Ctrl_Music != 1) {
			fiv_VolMusic.setImageResource(R.drawable.ic_vol_music_nc);
			txtState_Music.setText(R.string.txt_NoChange);
			txtState_Music.setTextColor(col_not_selected_txt);
			txt_Title_Music.setTextColor(col_not_selected_txt);
			txt_Vol_Music.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Music.setEnabled(false);
			txt_Vol_Music.setEnabled(false);
		} else {
			fiv_VolMusic.setImageResource(R.drawable.ic_vol_music_on);
			txtState_Music.setText(R.string.txt_Volume_Change);
			txtState_Music.setTextColor(col_blue);
			txt_Vol_Music.setTextColor(col_blue);
			txt_Title_Music.setTextColor(col_blue);
			seek_Music.setEnabled(true);
			txt_Vol_Music.setEnabled(true);
		}
		// シークバをーとvalueの設定
		seek_Music.setProgress(mState_Vol_Music);
		txt_Vol_Music.setText(String.format(Locale.US, "%d", mState_Vol_Music));
		// Media icon handler with the same touch handling and toggle, working on
		// mState_Ctrl_Music.
		fiv_VolMusic.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView txtTitle = (TextView) mMainView.findViewById(R.id.text_volume_music_title);
				TextView txtState = (TextView) mMainView.findViewById(R.id.text_volume_music_state);
				SeekBar seek      = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_music);
				TextView txtValue = (TextView) mMainView.findViewById(R.id.text_volume_music_value);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolMusic, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						if (mState_Ctrl_Music != 1) {
							fiv_VolMusic.setImageResource(R.drawable.ic_vol_music_on);
							mState_Ctrl_Music = 1;
							txtTitle.setTextColor(col_blue);
							txtState.setText(R.string.txt_Volume_Change);
							txtState.setTextColor(col_blue);
							txtValue.setTextColor(col_blue);
							seek.setEnabled(true);
							txtValue.setEnabled(true);
						} else {
							fiv_VolMusic.setImageResource(R.drawable.ic_vol_music_nc);
							mState_Ctrl_Music = -1;
							txtTitle.setTextColor(col_not_selected_txt);
							txtState.setText(R.string.txt_NoChange);
							txtState.setTextColor(col_not_selected_txt);
							txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
							seek.setEnabled(false);
							txtValue.setEnabled(false);
						}
					// Audio機能がない
					} else {
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolMusic.setImageResource(R.drawable.ic_vol_music_nc);
						mState_Ctrl_Music = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolMusic, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolMusic != null) fiv_VolMusic.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolMusic, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});

		//---------------------------
		// システム音
		//---------------------------
		TextView txtState_System = (TextView) mMainView.findViewById(R.id.text_volume_system_state);
		SeekBar  seek_System     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_system);
		TextView txt_Vol_System  = (TextView) mMainView.findViewById(R.id.text_volume_system_value);
		TextView txt_Title_System  = (TextView) mMainView.findViewById(R.id.text_volume_system_title);
		// System row. With restriction on at SDK 23 and above, ClearInvalidatedSettings has
		// already stored -1 here, so the row starts in the "no change" state.
		if (mState_Ctrl_System != 1) {
			fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_nc);
			txtState_System.setText(R.string.txt_NoChange);
			txtState_System.setTextColor(col_not_selected_txt);
			txt_Title_System.setTextColor(col_not_selected_txt);
			txt_Vol_System.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_System.setEnabled(false);
			txt_Vol_System.setEnabled(false);
		} else {
			fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_on);
			txtState_System.setText(R.string.txt_Volume_Change);
			txtState_System.setTextColor(col_blue);
			txt_Vol_System.setTextColor(col_blue);
			txt_Title_System.setTextColor(col_blue);
			seek_System.setEnabled(true);
			txt_Vol_System.setEnabled(true);
		}
		// シークバをーとvalueの設定
		seek_System.setProgress(mState_Vol_System);
		txt_Vol_System.setText(String.format(Locale.US, "%d", mState_Vol_System));

		// System icon handler. It follows the same pattern as the notification icon, but the
		// restriction here is SDK 23 and above rather than below 34.
		fiv_VolSystem.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView txtTitle = (TextView) mMainView.findViewById(R.id.text_volume_system_title);
				TextView txtState = (TextView) mMainView.findViewById(R.id.text_volume_system_state);
				SeekBar seek      = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_system);
				TextView txtValue = (TextView) mMainView.findViewById(R.id.text_volume_system_value);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolSystem, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						// OSバージョン制約チェック
						if ((mbRestrictByOsVersion == true) && (Build.VERSION.SDK_INT >= 23)) {
							// With restriction on from SDK 23, a touch is refused: it shows a
							// message, sets the "no change" icon and stores -1, whatever the flag
							// was before.
							Toast.makeText(mContext, R.string.msg_SystemSound_Integrated, Toast.LENGTH_SHORT).show();
							fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_nc);
							mState_Ctrl_System = -1;
						} else {
							if (mState_Ctrl_System != 1) {
								fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_on);
								mState_Ctrl_System = 1;
								txtTitle.setTextColor(col_blue);
								txtState.setText(R.string.txt_Volume_Change);
								txtState.setTextColor(col_blue);
								txtValue.setTextColor(col_blue);
								seek.setEnabled(true);
								txtValue.setEnabled(true);
							} else {
								fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_nc);
								mState_Ctrl_System = -1;
								txtTitle.setTextColor(col_not_selected_txt);
								txtState.setText(R.string.txt_NoChange);
								txtState.setTextColor(col_not_selected_txt);
								txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
								seek.setEnabled(false);
								txtValue.setEnabled(false);
							}
						}
						// Audio機能がない
					} else {
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolSystem.setImageResource(R.drawable.ic_vol_system_nc);
						mState_Ctrl_System = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolSystem, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolSystem != null) fiv_VolSystem.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolSystem, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});

		//---------------------------
		// ボイスコール
		//---------------------------
		TextView txtState_Voice = (TextView) mMainView.findViewById(R.id.text_volume_voice_state);
		SeekBar  seek_Voice     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_voice);
		TextView txt_Vol_Voice  = (TextView) mMainView.findViewById(R.id.text_volume_voice_value);
		TextView txt_Title_Voice  = (TextView) mMainView.findViewById(R.id.text_volume_voice_title);
		// Voice-call row, drawn from mState_Ctrl_Voice by the same rule, with no SDK restriction.
		if (mState_Ctrl_Voice != 1) {
			fiv_VolVoice.setImageResource(R.drawable.ic_vol_voice_nc);
			txtState_Voice.setText(R.string.txt_NoChange);
			txtState_Voice.setTextColor(col_not_selected_txt);
			txt_Title_Voice.setTextColor(col_not_selected_txt);
			txt_Vol_Voice.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Voice.setEnabled(false);
			txt_Vol_Voice.setEnabled(false);
		} else {
			fiv_VolVoice.setImageResource(R.drawable.ic_vol_voice_on);
			txtState_Voice.setText(R.string.txt_Volume_Change);
			txtState_Voice.setTextColor(col_blue);
			txt_Vol_Voice.setTextColor(col_blue);
			txt_Title_Voice.setTextColor(col_blue);
			seek_Voice.setEnabled(true);
			txt_Vol_Voice.setEnabled(true);
		}
		// シークバをーとvalueの設定
		seek_Voice.setProgress(mState_Vol_Voice);
		txt_Vol_Voice.setText(String.format(Locale.US, "%d", mState_Vol_Voice));

		// Voice icon handler with the same touch handling and toggle, working on
		// mState_Ctrl_Voice.
		fiv_VolVoice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView txtTitle = (TextView) mMainView.findViewById(R.id.text_volume_voice_title);
				TextView txtState = (TextView) mMainView.findViewById(R.id.text_volume_voice_state);
				SeekBar seek      = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_voice);
				TextView txtValue = (TextView) mMainView.findViewById(R.id.text_volume_voice_value);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 色を変える
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolVoice, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Audio機能の有無
					if (mSupport_Audio == true) {
						if (mState_Ctrl_Voice != 1) {
							fiv_VolVoice.setImageResource(R.drawable.ic_vol_voice_on);
							mState_Ctrl_Voice = 1;
							txtTitle.setTextColor(col_blue);
							txtState.setText(R.string.txt_Volume_Change);
							txtState.setTextColor(col_blue);
							txtValue.setTextColor(col_blue);
							seek.setEnabled(true);
							txtValue.setEnabled(true);
						} else {
							fiv_VolVoice.setImageResource(R.drawable.ic_vol_voice_nc);
							mState_Ctrl_Voice = -1;
							txtTitle.setTextColor(col_not_selected_txt);
							txtState.setText(R.string.txt_NoChange);
							txtState.setTextColor(col_not_selected_txt);
							txtValue.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
							seek.setEnabled(false);
							txtValue.setEnabled(false);
						}
						// Audio機能がない
					} else {
						Toast.makeText(mContext, R.string.msg_Doesnt_Support_Audio, Toast.LENGTH_SHORT).show();
						fiv_VolVoice.setImageResource(R.drawable.ic_vol_voice_nc);
						mState_Ctrl_Voice = -1;
					}
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolVoice, R.drawable.alltranslucent_s);
					// アクセシビリティ対応のためperformClickを呼ぶ
					if (fiv_VolVoice != null) fiv_VolVoice.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 色を戻す
					SceneSwitchLib.SetImageViewBackground(mContext, fiv_VolVoice, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});

		//----------------------------
		// シークバーの変更処理
		//----------------------------
		SeekBar seek;
		// From here each seek bar copies its progress into its volume field and value text. These
		// listeners are attached after the initial setProgress calls, so they react only to later
		// changes.
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_ring);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_ring_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// Runs for user drags and for programmatic setProgress calls alike, as in
				// ClearEditSettings. The field therefore always follows the bar, even while the
				// control flag is -1.
				mState_Vol_Ring = progress;
			}
		});

		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_notification);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_notification_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// Notification volume follows the bar regardless of the notification control flag
				// or any SDK restriction.
				mState_Vol_Notification = progress;
			}
		});

		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_alarm);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_alarm_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// Alarm volume follows its bar, the same way as the ring bar.
				mState_Vol_Alarm = progress;
			}
		});

		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_music);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_music_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// Media volume follows its bar, the same way as the ring bar.
				mState_Vol_Music = progress;
			}
		});

		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_system);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_system_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// System volume still follows its bar when system control has been forced to -1.
				mState_Vol_System = progress;
			}
		});

		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_voice);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// value textの設定
				TextView txt_Vol = (TextView)mMainView.findViewById(R.id.text_volume_voice_value);
				txt_Vol.setText(String.format(Locale.US, "%d", progress));

				// Voice-call volume follows its bar, the same way as the ring bar.
				mState_Vol_Voice = progress;
			}
		});

		return mMainView;
	}

	//-----------------------------------------------------------------------------
	// OSバージョンによる制約自動設定
	//-----------------------------------------------------------------------------
	private void ClearInvalidatedSettings() {
		// Forces stream control flags to -1 for the current SDK and writes each one back to
		// preferences right away with commit. The touch handlers in onCreateView apply the same
		// SDK limits to later touches.
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String sSceneNo = Integer.toString(mSceneEdit_SceneNo);
		//----------------------------
		// Android14未満の場合は通知音の設定をクリア
		//----------------------------
		if ((Build.VERSION.SDK_INT < 34) && (mState_Ctrl_Notification != -1)) {
			// Only runs when the flag is not already -1, so no write happens on SDK 34 and above
			// or when the flag is already -1. For example, a scene 2 with the flag at 1 on SDK 33
			// gets -1 stored under "key_state_ctrl_notify_2".
			mState_Ctrl_Notification = -1;
			String key = "key_state_ctrl_notify_" + sSceneNo;
			pref.edit().putInt(key, mState_Ctrl_Notification).commit();
		}
		//----------------------------
		// 6.0以上の場合はSystem音の設定をクリア
		//----------------------------
		if (Build.VERSION.SDK_INT >= 23) {
			// Unlike the notification case, this writes -1 unconditionally whenever the SDK is 23
			// or higher, even if the stored value is already -1.
			mState_Ctrl_System = -1;
			String key = "key_state_ctrl_system_" + sSceneNo;
			pref.edit().putInt(key, mState_Ctrl_System).commit();
		}
	}

	//-----------------------------------------------------------------------------
	// 機能の有無チェック
	//-----------------------------------------------------------------------------
	private void CheckAvailableFunctions() {
		// AudioManager
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// A null AudioManager is the only condition that turns audio support off; nothing in this
		// class sets it back to true.
		if (am == null) {
			mSupport_Audio = false;
		}
	}
	//-----------------------------------------------------------------------------
	// 設定読み込み
	//-----------------------------------------------------------------------------
	private void LoadSettingsFromPreference() {
		// Reads the twelve state fields for mSceneEdit_SceneNo. Missing control keys default to -1
		// ("no change"), and missing volume keys default to the device's current stream volume, or
		// to 1 when no AudioManager is available.
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String sSceneNo = Integer.toString(mSceneEdit_SceneNo);
		// default values
		int DefaultVol_Ring = 1;
		int DefaultVol_Notify = 1;
		int DefaultVol_Alarm = 1;
		int DefaultVol_Music = 1;
		int DefaultVol_System = 1;
		int DefaultVol_Voice = 1;
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// With an AudioManager, each default is the live stream volume at load time. A scene never
		// saved therefore opens showing the device's current levels.
		if (am != null) {
			DefaultVol_Ring = am.getStreamVolume(AudioManager.STREAM_RING);
			DefaultVol_Notify = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			DefaultVol_Alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
			DefaultVol_Music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			DefaultVol_System = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
			DefaultVol_Voice = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}

		//----------------------------
		// Load preference
		//----------------------------
		mState_Ctrl_Ring = pref.getInt("key_state_ctrl_ring_" + sSceneNo, -1);
		// Keys are a fixed prefix plus the decimal scene number; for example, scene 7's ring
		// control is "key_state_ctrl_ring_7". The notification keys use "notify". SaveSceneState
		// and ClearInvalidatedSettings must use exactly these strings.
		mState_Vol_Ring = pref.getInt("key_state_vol_ring_" + sSceneNo, DefaultVol_Ring);
		mState_Ctrl_Notification = pref.getInt("key_state_ctrl_notify_" + sSceneNo, -1);
		mState_Vol_Notification = pref.getInt("key_state_vol_notify_" + sSceneNo, DefaultVol_Notify);
		mState_Ctrl_Alarm = pref.getInt("key_state_ctrl_alarm_" + sSceneNo, -1);
		mState_Vol_Alarm = pref.getInt("key_state_vol_alarm_" + sSceneNo, DefaultVol_Alarm);
		mState_Ctrl_Music = pref.getInt("key_state_ctrl_music_" + sSceneNo, -1);
		mState_Vol_Music = pref.getInt("key_state_vol_music_" + sSceneNo, DefaultVol_Music);
		mState_Ctrl_System = pref.getInt("key_state_ctrl_system_" + sSceneNo, -1);
		mState_Vol_System = pref.getInt("key_state_vol_system_" + sSceneNo, DefaultVol_System);
		mState_Ctrl_Voice = pref.getInt("key_state_ctrl_voice_" + sSceneNo, -1);
		mState_Vol_Voice = pref.getInt("key_state_vol_voice_" + sSceneNo, DefaultVol_Voice);
	}

	//-----------------------------------------------------------------------------
	// Clear設定
	//-----------------------------------------------------------------------------
	// 現時点の環境でのデフォルト値を設定する
	private void SetClearedSettings() {
		// default values
		int DefaultVol_Ring = 1;
		int DefaultVol_Notify = 1;
		int DefaultVol_Alarm = 1;
		int DefaultVol_Music = 1;
		int DefaultVol_System = 1;
		int DefaultVol_Voice = 1;
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Same default source as LoadSettingsFromPreference: the live stream volumes, or 1 for
		// each stream without an AudioManager.
		if (am != null) {
			DefaultVol_Ring = am.getStreamVolume(AudioManager.STREAM_RING);
			DefaultVol_Notify = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			DefaultVol_Alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
			DefaultVol_Music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			DefaultVol_System = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
			DefaultVol_Voice = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}

		//----------------------------
		// デフォルト値を設定
		//----------------------------
		mState_Ctrl_Ring = -1;
		// Sets only the fields, with no preference access and no view updates. It runs from
		// onCreate before any view exists, and the fields are drawn later by onCreateView.
		mState_Vol_Ring = DefaultVol_Ring;
		mState_Ctrl_Notification = -1;
		mState_Vol_Notification = DefaultVol_Notify;
		mState_Ctrl_Alarm = -1;
		mState_Vol_Alarm = DefaultVol_Alarm;
		mState_Ctrl_Music = -1;
		mState_Vol_Music = DefaultVol_Music;
		mState_Ctrl_System = -1;
		mState_Vol_System = DefaultVol_System;
		mState_Ctrl_Voice = -1;
		mState_Vol_Voice = DefaultVol_Voice;
	}

	//-----------------------------------------------------------------------------
	/**
	 * SetAudioSeekBarMaxValue
	 */
	void SetAudioSeekBarMaxValue() {
		// AudioManager
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// With no AudioManager, the seek bars keep the maximum given by the layout.
		if (am == null) {
			return;
		}

		// Ringtone
		SeekBar seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_ring);
		// getStreamMaxVolume gives the number of steps for each stream, so one seek bar step
		// equals one stream volume step. This is the unit that the volume fields and preferences
		// hold.
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_RING));
		// Notification
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_notification);
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
		// Alarm
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_alarm);
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		// Media player
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_music);
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// System
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_system);
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		// Voice Call
		seek = (SeekBar)mMainView.findViewById(R.id.progressBar_volume_voice);
		seek.setMax(am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
	}

	//-----------------------------------------------------------------------------
	// ringtone titleを取得する
	//-----------------------------------------------------------------------------
	private String getRingtoneTitle(Context context, String si) {
		try {
			Ringtone ri = RingtoneManager.getRingtone(context, Uri.parse(si));
			return (ri != null ? ri.getTitle(context) : "");
		} catch (Exception e) {
			return "";
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * SceneEditEventReceiver
	 */
	private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver() {
		// Runs on the main thread for the three registered actions, and compares each action with
		// equals to pick the matching branch.
		public void onReceive(Context context, Intent intent) {

			// 設定クリアメッセージ（SceneSwitchServiceより）
			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED".equals(intent.getAction())) {
				// Resets the fields and redraws all six rows, working through mMainView.
				ClearEditSettings();

			// 保存要求メッセージ
			// →　未入力checkして保存結果を返す
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT".equals(intent.getAction())) {
				// Persists only when the scene name on the view page is not empty. Otherwise no
				// save is done and no reply broadcast is sent for this order.
				if (CheckSceneNameInViewFragment() == true) {
					// threadで非同期起動
					new Thread(new Runnable() {
						// Runs the preference writes on a separate thread so that the synchronous
						// commit calls do not block the main thread. The thread reads the state
						// fields as they are when it runs.
						public void run() {
							// 状態をSharedPreferenceへ保存(Scene別)
							String errmsg = SaveSceneState(mSceneEdit_SceneNo);
							//-----------------
							// send response intent
							//-----------------
							Intent intent = new Intent();
							// Restricted to this app's package, so only components of the same app
							// receive the reply.
							intent.setPackage(mContext.getPackageName());
							intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VOLUME");
							// Carries SaveSceneState's return value, which that method always
							// returns as null.
							intent.putExtra("PARAM_SAVEORDER_ERRORMESSAGE", errmsg);
							mContext.sendBroadcast(intent);
						}
					}).start();
				}

			// spinnerの終了
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(intent.getAction())) {
				// stop wait spinner
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}

		}
	};
	//-----------------------------------------------------------------------------
	/**
	 * EditToastMsghandler
	 */
	private final Handler EditToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		// Shows toasts on the main looper, so EditShowMessage can be called from any thread. It
		// returns true in every path, marking the message handled.
		@Override
		public boolean handleMessage(Message msg) {
			//-----------------
			// Screen off check
			//-----------------
			if (SceneSwitchLib.IsScreenOn(mContext) == false) {
				// While the screen is off, the message is dropped without showing a toast and
				// without cancelling the current one.
				return true;
			} else {
				// 実行中のToastがある場合はキャンセルする
				if (mEditToast != null) mEditToast.cancel();
			}
			//-----------------
			// Construct message
			//-----------------
			if (msg == null) return true;
			// The text comes from the "errormsg" bundle key that EditShowMessage fills in, and the
			// length comes from mEditToastLength at the moment the message is handled.
			String errmsg = msg.getData().getString("errormsg");
			// The new toast is stored so that the next message can cancel it. Only one edit toast
			// from this fragment is visible at a time.
			mEditToast = Toast.makeText(mContext, errmsg, mEditToastLength);
			mEditToast.show();
			return true;
		}
	});
	//-----------------------------------------------------------------------------
	/**
	 * ClearEditSettings
	 */
	private void ClearEditSettings() {
		// default values
		int DefaultVol_Ring = 1;
		// Resets all six rows to "no change", with volumes taken from the live stream volumes, or
		// 1 each when no AudioManager is present. Unlike SetClearedSettings it updates views and
		// fields together, and it writes nothing to preferences.
		int DefaultVol_Notify = 1;
		int DefaultVol_Alarm = 1;
		int DefaultVol_Music = 1;
		int DefaultVol_System = 1;
		int DefaultVol_Voice = 1;

		int col_not_selected_txt = 0;
		col_not_selected_txt = ResourcesCompat.getColor(this.getResources(), R.color.colorNotSelectedTextColor, null);
		// Without audio, this only disables the widgets and leaves the state fields untouched.
		if (mSupport_Audio == false) {
			ImageView ic_VolRing;
			SeekBar seek;
			TextView txt_Value;
			ic_VolRing = (ImageView) mMainView.findViewById(R.id.imageView_volume_ring);
			seek       = (SeekBar) mMainView.findViewById(R.id.progressBar_volume_ring);
			txt_Value  = (TextView)mMainView.findViewById(R.id.text_volume_ring_value);
			ic_VolRing.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

			ImageView ic_VolNotify;
			ic_VolNotify   = (ImageView) mMainView.findViewById(R.id.imageView_volume_notification);
			seek           = (SeekBar)   mMainView.findViewById(R.id.progressBar_volume_notification);
			txt_Value      = (TextView)  mMainView.findViewById(R.id.text_volume_notification_value);
			ic_VolNotify.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

			ImageView ic_VolAlarm;
			ic_VolAlarm   = (ImageView) mMainView.findViewById(R.id.imageView_volume_alarm);
			seek          = (SeekBar)   mMainView.findViewById(R.id.progressBar_volume_alarm);
			txt_Value     = (TextView)  mMainView.findViewById(R.id.text_volume_alarm_value);
			ic_VolAlarm.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

			ImageView ic_VolMusic;
			ic_VolMusic   = (ImageView) mMainView.findViewById(R.id.imageView_volume_music);
			seek          = (SeekBar)   mMainView.findViewById(R.id.progressBar_volume_music);
			txt_Value     = (TextView)  mMainView.findViewById(R.id.text_volume_music_value);
			ic_VolMusic.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

			ImageView ic_VolSystem;
			ic_VolSystem   = (ImageView) mMainView.findViewById(R.id.imageView_volume_system);
			seek           = (SeekBar)   mMainView.findViewById(R.id.progressBar_volume_system);
			txt_Value      = (TextView)  mMainView.findViewById(R.id.text_volume_system_value);
			ic_VolSystem.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

			ImageView ic_VolVoice;
			ic_VolVoice   = (ImageView) mMainView.findViewById(R.id.imageView_volume_voice);
			seek          = (SeekBar)   mMainView.findViewById(R.id.progressBar_volume_voice);
			txt_Value     = (TextView)  mMainView.findViewById(R.id.text_volume_voice_value);
			ic_VolVoice.setEnabled(false);
			seek.setEnabled(false);
			txt_Value.setEnabled(false);

		} else {
			// The current device volumes become the new defaults, the same source that
			// SetClearedSettings and LoadSettingsFromPreference use.
			AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				DefaultVol_Ring = am.getStreamVolume(AudioManager.STREAM_RING);
				DefaultVol_Notify = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				DefaultVol_Alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
				DefaultVol_Music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				DefaultVol_System = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
				DefaultVol_Voice = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			}

			ImageView ic_VolRing;
			TextView txtState_Ring;
			SeekBar  seek_Ring;
			TextView txt_Vol_Ring;
			TextView txt_Title_Ring;
			ic_VolRing = (ImageView)mMainView.findViewById(R.id.imageView_volume_ring);
			txtState_Ring = (TextView) mMainView.findViewById(R.id.text_volume_ring_state);
			seek_Ring     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_ring);
			txt_Vol_Ring  = (TextView) mMainView.findViewById(R.id.text_volume_ring_value);
			txt_Title_Ring= (TextView) mMainView.findViewById(R.id.text_volume_ring_title);
			ic_VolRing.setImageResource(R.drawable.ic_vol_ring_nc);
			txtState_Ring.setText(R.string.txt_NoChange);
			txtState_Ring.setTextColor(col_not_selected_txt);
			txt_Title_Ring.setTextColor(col_not_selected_txt);
			txt_Vol_Ring.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Ring.setEnabled(false);
			txt_Vol_Ring.setEnabled(false);
			mState_Ctrl_Ring = -1;
			// The seek bar listener is attached by now, so this setProgress already updates the
			// value text and mState_Vol_Ring when the value changes. The explicit assignments just
			// below still cover an unchanged value, for which no callback fires.
			seek_Ring.setProgress(DefaultVol_Ring);
			txt_Vol_Ring.setText(String.format(Locale.US, "%d", DefaultVol_Ring));
			// Assigning the field directly keeps it equal to the default even when setProgress
			// clamped the value or fired no callback.
			mState_Vol_Ring = DefaultVol_Ring;

			ImageView ic_VolNotify;
			TextView txtState_Notify;
			SeekBar  seek_Notify;
			TextView txt_Vol_Notify;
			TextView txt_Title_Notify;
			ic_VolNotify = (ImageView)mMainView.findViewById(R.id.imageView_volume_notification);
			txtState_Notify = (TextView) mMainView.findViewById(R.id.text_volume_notification_state);
			seek_Notify     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_notification);
			txt_Vol_Notify  = (TextView) mMainView.findViewById(R.id.text_volume_notification_value);
			txt_Title_Notify= (TextView) mMainView.findViewById(R.id.text_volume_notification_title);
			ic_VolNotify.setImageResource(R.drawable.ic_vol_notify_nc);
			txtState_Notify.setText(R.string.txt_NoChange);
			txtState_Notify.setTextColor(col_not_selected_txt);
			txt_Title_Notify.setTextColor(col_not_selected_txt);
			txt_Vol_Notify.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Notify.setEnabled(false);
			txt_Vol_Notify.setEnabled(false);
			mState_Ctrl_Notification = -1;
			seek_Notify.setProgress(DefaultVol_Notify);
			txt_Vol_Notify.setText(String.format(Locale.US, "%d", DefaultVol_Notify));
			mState_Vol_Notification = DefaultVol_Notify;

			ImageView ic_VolAlarm;
			TextView txtState_Alarm;
			SeekBar  seek_Alarm;
			TextView txt_Vol_Alarm;
			TextView txt_Title_Alarm;
			ic_VolAlarm = (ImageView)mMainView.findViewById(R.id.imageView_volume_alarm);
			txtState_Alarm = (TextView) mMainView.findViewById(R.id.text_volume_alarm_state);
			seek_Alarm     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_alarm);
			txt_Vol_Alarm  = (TextView) mMainView.findViewById(R.id.text_volume_alarm_value);
			txt_Title_Alarm= (TextView) mMainView.findViewById(R.id.text_volume_alarm_title);
			ic_VolAlarm.setImageResource(R.drawable.ic_vol_alarm_nc);
			txtState_Alarm.setText(R.string.txt_NoChange);
			txtState_Alarm.setTextColor(col_not_selected_txt);
			txt_Title_Alarm.setTextColor(col_not_selected_txt);
			txt_Vol_Alarm.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Alarm.setEnabled(false);
			txt_Vol_Alarm.setEnabled(false);
			mState_Ctrl_Alarm = -1;
			seek_Alarm.setProgress(DefaultVol_Alarm);
			txt_Vol_Alarm.setText(String.format(Locale.US, "%d", DefaultVol_Alarm));
			mState_Vol_Alarm = DefaultVol_Alarm;

			ImageView ic_VolMusic;
			TextView txtState_Music;
			SeekBar  seek_Music;
			TextView txt_Vol_Music;
			TextView txt_Title_Music;
			ic_VolMusic = (ImageView)mMainView.findViewById(R.id.imageView_volume_music);
			txtState_Music = (TextView) mMainView.findViewById(R.id.text_volume_music_state);
			seek_Music     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_music);
			txt_Vol_Music  = (TextView) mMainView.findViewById(R.id.text_volume_music_value);
			txt_Title_Music= (TextView) mMainView.findViewById(R.id.text_volume_music_title);
			ic_VolMusic.setImageResource(R.drawable.ic_vol_music_nc);
			txtState_Music.setText(R.string.txt_NoChange);
			txtState_Music.setTextColor(col_not_selected_txt);
			txt_Title_Music.setTextColor(col_not_selected_txt);
			txt_Vol_Music.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Music.setEnabled(false);
			txt_Vol_Music.setEnabled(false);
			mState_Ctrl_Music = -1;
			seek_Music.setProgress(DefaultVol_Music);
			txt_Vol_Music.setText(String.format(Locale.US, "%d", DefaultVol_Music));
			mState_Vol_Music = DefaultVol_Music;

			ImageView ic_VolSystem;
			TextView txtState_System;
			SeekBar  seek_System;
			TextView txt_Vol_System;
			TextView txt_Title_System;
			ic_VolSystem   = (ImageView)mMainView.findViewById(R.id.imageView_volume_system);
			txtState_System= (TextView) mMainView.findViewById(R.id.text_volume_system_state);
			seek_System    = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_system);
			txt_Vol_System = (TextView) mMainView.findViewById(R.id.text_volume_system_value);
			txt_Title_System=(TextView) mMainView.findViewById(R.id.text_volume_system_title);
			ic_VolSystem.setImageResource(R.drawable.ic_vol_system_nc);
			txtState_System.setText(R.string.txt_NoChange);
			txtState_System.setTextColor(col_not_selected_txt);
			txt_Title_System.setTextColor(col_not_selected_txt);
			txt_Vol_System.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_System.setEnabled(false);
			txt_Vol_System.setEnabled(false);
			mState_Ctrl_System = -1;
			seek_System.setProgress(DefaultVol_System);
			txt_Vol_System.setText(String.format(Locale.US, "%d", DefaultVol_System));
			mState_Vol_System = DefaultVol_System;

			ImageView ic_VolVoice;
			TextView txtState_Voice;
			SeekBar  seek_Voice;
			TextView txt_Vol_Voice;
			TextView txt_Title_Voice;
			ic_VolVoice    = (ImageView)mMainView.findViewById(R.id.imageView_volume_voice);
			txtState_Voice = (TextView) mMainView.findViewById(R.id.text_volume_voice_state);
			seek_Voice     = (SeekBar)  mMainView.findViewById(R.id.progressBar_volume_voice);
			txt_Vol_Voice  = (TextView) mMainView.findViewById(R.id.text_volume_voice_value);
			txt_Title_Voice= (TextView) mMainView.findViewById(R.id.text_volume_voice_title);
			ic_VolVoice.setImageResource(R.drawable.ic_vol_voice_nc);
			txtState_Voice.setText(R.string.txt_NoChange);
			txtState_Voice.setTextColor(col_not_selected_txt);
			txt_Title_Voice.setTextColor(col_not_selected_txt);
			txt_Vol_Voice.setTextColor(SceneSwitch.DEF_COLOR_GRAY);
			seek_Voice.setEnabled(false);
			txt_Vol_Voice.setEnabled(false);
			mState_Ctrl_Voice = -1;
			seek_Voice.setProgress(DefaultVol_Voice);
			txt_Vol_Voice.setText(String.format(Locale.US, "%d", DefaultVol_Voice));
			mState_Vol_Voice = DefaultVol_Voice;
		}
	}
	//-----------------------------------------------------------------------------
	/**
	 * CheckSceneNameInViewFragment : View Fragmentのシーン名が未入力ならfalseを返す
	 */
	private boolean CheckSceneNameInViewFragment() {

		// Returns false only when the view page is found and its scene-name text is empty. If the
		// page is missing, the check passes and the save goes ahead.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm != null) {
			// Page index 0 of the editor is taken to be a Fragment_SceneEdit_View. The cast relies
			// on FindPage returning that type for index 0.
			Fragment_SceneEdit_View fv = (Fragment_SceneEdit_View) Fragment_SceneEdit_Main.FindPage(getActivity(), 0);
			if (fv != null) {
				String scenename = fv.GetSceneNameInEditText();
				// equalsIgnoreCase against "" matches only the empty string; a name made of spaces
				// is not empty and passes the check.
				if (scenename.equalsIgnoreCase("") == true) {
					return false;
				}
			}
		}
		return true;
	}

	//-----------------------------------------------------------------------------
	/**
	 * SaveSceneState
	 */
	String SaveSceneState(int saveSceneNo) {

		// String of scene no
		String sSceneNo = Integer.toString(saveSceneNo);
		// 保存する
		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// Writes all twelve fields under the same per-scene keys that LoadSettingsFromPreference
		// reads, for the scene given by the parameter rather than by the field.
		String key;

		key = "key_state_ctrl_ring_" + sSceneNo;
		// Each value gets its own editor and a synchronous commit, so writes land one at a time in
		// this order. A failure partway through can leave earlier keys saved and later ones
		// unchanged.
		pref.edit().putInt(key, mState_Ctrl_Ring).commit();
		key = "key_state_vol_ring_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_Ring).commit();
		key = "key_state_ctrl_notify_" + sSceneNo;
		pref.edit().putInt(key, mState_Ctrl_Notification).commit();
		key = "key_state_vol_notify_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_Notification).commit();
		key = "key_state_ctrl_alarm_" + sSceneNo;
		pref.edit().putInt(key, mState_Ctrl_Alarm).commit();
		key = "key_state_vol_alarm_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_Alarm).commit();
		key = "key_state_ctrl_music_" + sSceneNo;
		pref.edit().putInt(key, mState_Ctrl_Music).commit();
		key = "key_state_vol_music_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_Music).commit();
		key = "key_state_ctrl_system_" + sSceneNo;
		pref.edit().putInt(key, mState_Ctrl_System).commit();
		key = "key_state_vol_system_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_System).commit();
		key = "key_state_ctrl_voice_" + sSceneNo;
		pref.edit().putInt(key, mState_Ctrl_Voice).commit();
		key = "key_state_vol_voice_" + sSceneNo;
		pref.edit().putInt(key, mState_Vol_Voice).commit();

		// Always null; the caller sends it unchanged as the error message extra of the reply.
		return null;
	}

	//-----------------------------------------------------------------------------
	/**
	 * EditShowMessage : メッセージを送るとhandlerが表示する。
	 * mEditToastLength : Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	private void EditShowMessage(String errormsg, int mEditToastLength) {

		// 表示はメインスレッドのhandlerから行う
		Message msg = new Message();
		// Packs the text into the message bundle under "errormsg", the key the handler reads.
		Bundle data = new Bundle();
		data.putString("errormsg", errormsg);
		msg.setData(data);
		// The parameter shadows the field of the same name, so "this" is needed to store it where
		// the handler will read it.
		this.mEditToastLength = mEditToastLength;
		// Queued to the main-looper handler, which decides whether and how to show the toast.
		EditToastMsghandler.sendMessage(msg);
	}
	//-----------------------------------------------------------------------------
	/**
	 * SendFinishWaitSpinnerIntent
	 */
	private void SendFinishWaitSpinnerIntent() {
		// Sends EVENT_FINISH_WAITSPINNER within this app's package. This fragment's own receiver
		// listens for the action too, so its spinner is dismissed as well.
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}
}
