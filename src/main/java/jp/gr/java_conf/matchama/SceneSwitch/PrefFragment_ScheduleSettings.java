/*
 * Edits the settings of one numbered schedule: time, repeat days, scene, ringer on/off, ringer
 * sound, ringer duration and vibrate. Each value is kept in "SceneSwitch_Pref" under a key ending
 * in the schedule number. onCreate reads that number from the host activity's intent, registers a
 * receiver for the cleared event and sets the scene limit. onCreateView then loads every key into
 * the fields and wires each preference's value, summary and change listener. Each listener updates
 * its field, commits its key and broadcasts a changed event naming the key prefix and schedule
 * number; onDestroy unregisters the receiver and stops any preview.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PrefFragment_ScheduleSettings extends PreferenceFragmentCompat
{
	/**
	 * Static, so it is shared by every instance of this fragment. onCreate sets it to 30 or 10,
	 * and it fixes how many scenes MakeSceneListEntries lists.
	 */
	private static  int mScene_Max = 10;

	/**
	 * The host activity, set in onCreate. Every preference read, every write and every broadcast
	 * goes through it, so it must be set before onCreateView runs.
	 */
	private Context
			mContext = null;
	/**
	 * Suffix for every storage key this screen reads or writes. For example, schedule 3 uses
	 * "key_schedule_hour_3". It defaults to 0 when the intent has no extra.
	 */
	private int
			mScheduleNo = 0;
	/**
	 * Time of day in 24-hour form. Loaded from storage with 0 as the default and replaced by the
	 * time picker.
	 */
	private int
			mHour = 0,
			mMinute = 0;
	/**
	 * Repeat-day flags. These initial values are overwritten by LoadGlobalPreferenceValue, whose
	 * defaults are false. The load and the day listener both ensure mHoliday and mExHoliday are
	 * never both true afterwards.
	 */
	private boolean
			mMon = true,
			mTue = true,
			mWed = true,
			mThu = true,
			mFri = true,
			mSat = true,
			mSun = true,
			mHoliday = false,
			mExHoliday = false;
	/**
	 * -1 means no scene is stored for this schedule; ShowSceneSummary then shows the no-settings
	 * text.
	 */
	private int
			mSceneNo = -1;
	private boolean
			mRinger = false;
	/**
	 * Ringtone URI as a string; an empty string shows the silent summary.
	 */
	private String
			mRingerSound = "";
	/**
	 * Ringer duration in seconds; 2 is also the load default, and the screen keeps it within 1 to
	 * 60.
	 */
	private int
			mRingerTime = 2;
	private boolean
			mVibrate = false;

	/**
	 * Recreated on each click of the time preference, so it holds only the most recent dialog.
	 */
	private TimePickerDialog
			mtimePickerDialog;

	/**
	 * Left empty; the preference XML is added in onCreate instead.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
    }

	/**
	 * Sends the two custom dialog preferences to their CustomDialogLib helpers. A true result from
	 * a helper ends the method, and any other key falls through to the library's default dialog.
	 */
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {

		String keyArry[] = new String[]{"Pref_RingerTimeBar"};
		String key = preference.getKey();
		if(CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference,
				key, keyArry))
		{
			return;
		}

		keyArry = new String[]{"Pref_RingerSound"};
		if(CustomDialogLib.DisplayRingtoneDialogFragment(this, preference,
				key, keyArry))
		{
			return;
		}

		// Reached only when neither helper accepted the key.
		super.onDisplayPreferenceDialog(preference);
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must run first so the preference manager exists before the XML hierarchy
		// is added.
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_schedulesettings);

		// The same activity supplies the schedule number through its launch intent.
		mContext = getActivity();

		/*--------------------------*/
		/* スケジュール番号取得     */
		/*--------------------------*/
		mScheduleNo = getActivity().getIntent().getIntExtra("PARAM_SCHEDULE_NO", 0);

		/*---------------------------------*/
		/* リスナーの登録                  */
		/*---------------------------------*/
		IntentFilter intentFilterTimerSetting = new IntentFilter();
		// The receiver only reacts to this action and also checks the schedule number inside
		// onReceive.
		intentFilterTimerSetting.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CLEARED");
		// Paired with the unregisterReceiver call in onDestroy; registering without that pairing
		// would leak the receiver.
		mContext.registerReceiver(SettingsEventReceiver, intentFilterTimerSetting);

		// The pro check raises the number of selectable scenes from 10 to 30. Because the field is
		// static, the value from the latest onCreate applies to all instances.
		if(VersionsLib.isProVersion(mContext)) {
			mScene_Max = 30;
		}
		else
		{
			mScene_Max = 10;
		}
	}


	/**
	 * Fills values and listeners before super.onCreateView builds the list, then tells the parent
	 * activity to hide its waiting spinner.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 画面構築処理
		CreatePreferenceProc(mContext);
		/*----------------------------*/
		/* 親アクティビティに対し、    */
		/* WaitQueSpinnerを非表示にする*/
		/* 指示を出す                 */
		/*----------------------------*/
		SendFinishWaitSpinnerIntent();

		View vi =  super.onCreateView(inflater, container, savedInstanceState);
		return vi;
	}

	/**
	 * Undoes onCreate's registration and stops any sound or vibration started by the preview
	 * button, so neither outlives the screen.
	 */
	@Override
	public void onDestroy() {
		/*---------------------------------*/
		/* リスナーの登録解除                */
		/*---------------------------------*/
		mContext.unregisterReceiver(SettingsEventReceiver);
		// 試聴中の音とバイブを削除
		TimerAlarmBroadcastReceiver.StopRingerAndVibrate(mContext);

		super.onDestroy();
	}

	/*---------------------------------*/
	/* WaitQueSpinner非表示指示        */
	/*---------------------------------*/
	private void SendFinishWaitSpinnerIntent()
	{
		// setPackage limits delivery of this broadcast to receivers in this app's own package.
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
		return;
	}

	/**
	 * Loads the stored values first, because every step below reads the fields that the load
	 * fills.
	 */
	private void CreatePreferenceProc(final Context context) {
		// This handle is used only to mirror the loaded ringer sound under the plain
		// "Pref_RingerSound" key further down.
		final SharedPreferences sharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);

		// グローバル変数に各環境設定値をロード
		LoadGlobalPreferenceValue(mContext);

		// Entries are scene names and entry values are index strings. With 10 scenes the values
		// run "0" to "9".
		final ListPreference listPreference = (ListPreference) findPreference("Pref_Scene");
		final List<String> SceneNoArray = new ArrayList<String>();
		final List<String> SceneNameArray = new ArrayList<String>();
		MakeSceneListEntries(SceneNameArray, SceneNoArray);
		listPreference.setEntries(SceneNameArray.toArray(new CharSequence[0]));
		listPreference.setEntryValues(SceneNoArray.toArray(new CharSequence[0]));

		// Summary欄をシーン名に設定
		ShowSceneSummary(mSceneNo);

		// With no stored scene the list selects "0", but the summary set just above still shows
		// the no-settings text. The schedule key is written only when the user picks a scene.
		if(mSceneNo != -1) {
			listPreference.setDefaultValue(Integer.toString(mSceneNo));
			listPreference.setValue(Integer.toString(mSceneNo));
			listPreference.setPersistent(true);
		}
		else
		{
			listPreference.setDefaultValue(Integer.toString(0));
			listPreference.setValue(Integer.toString(0));
			listPreference.setPersistent(true);
		}
		// listPreferenceの内容が変更されたらListener関数がコールされる
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// newValue is one of the index strings built above, so parseInt gets a plain number.
			// Returning true lets the list accept the choice.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// シーンが変更された
				int newSceneNo = Integer.parseInt((String)newValue);
				// Summaryに選択したシーン名を設定
				ShowSceneSummary(newSceneNo);

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				// 設定値を保存
				mSceneNo = newSceneNo;
				// For example, schedule 3 with scene 5 commits key_schedule_scene_3 = 5.
				String key = "key_schedule_scene_" + Integer.toString(mScheduleNo);
				sharedPreferences.edit().putInt(key, mSceneNo).commit();

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_scene_", mScheduleNo);
				return true;
			}
		});

		// プリファレンスデータから時刻を取り出す
		Preference timePreference = findPreference("Pref_Time");
		// サマリーをセットする
		timePreference.setSummary(String.format(Locale.US, "%02d:%02d", mHour, mMinute));
		// 時刻設定ダイアログ表示
		timePreference.setOnPreferenceClickListener(onPreferenceClickListener);

		// 繰り返し曜日プリファレンス設定
		final MultiSelectListPreference dayOfTheWeekMultiSelectListPreference2 = (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");

		// 繰り返し曜日サマリーを設定
		ShowDayOfTheWeekSummary(mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
		// 繰り返し曜日をプリファレンスに表示させるための内部エントリ値を生成
		final ArrayList<String> retDayOfTheWeekArray = new ArrayList<String>();
		// Turns the nine flags into the selected entry values. The listener below reads "0" to "6"
		// as Monday to Sunday, "7" as holiday and "8" as except-holiday.
		SceneSwitchLib.MakeDayOfTheWeekPrefValues (retDayOfTheWeekArray, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
		// プリファレンスに内部エントリ値を追加
		final Set<String> values = new HashSet<String>();
		values.addAll(retDayOfTheWeekArray);
		if(dayOfTheWeekMultiSelectListPreference2 != null)
			dayOfTheWeekMultiSelectListPreference2.setValues(values);

		//dayOfTheWeekPreferenceのチェック内容が変更されたらListener関数がコールされる
		dayOfTheWeekMultiSelectListPreference2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Rebuilds all nine flags from the new selection; ss gathers only the values it
			// recognised.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue holds the entry values now ticked in the dialog.
				HashSet<String> hs = (HashSet<String>) newValue;
				Iterator ite = hs.iterator();
				Set<String> ss = new HashSet<String>();

				// Clearing every flag first means any day left unticked ends up false.
				mMon = mTue = mWed = mThu = mFri = mSat = mSun = mHoliday = mExHoliday = false;
				while (ite.hasNext())
				{
					// 繰り返し曜日を解析
					String str = (String)ite.next();
					// Null entries are skipped; numbers outside 0 to 8 fall to the default branch
					// and are ignored.
					if(str == null) continue;
					switch(Integer.parseInt(str))
					{
						case 0:
							mMon = true;
							ss.add(Integer.toString(0));
							break;
						case 1:
							mTue = true;
							ss.add(Integer.toString(1));
							break;
						case 2:
							mWed = true;
							ss.add(Integer.toString(2));
							break;
						case 3:
							mThu = true;
							ss.add(Integer.toString(3));
							break;
						case 4:
							mFri = true;
							ss.add(Integer.toString(4));
							break;
						case 5:
							mSat = true;
							ss.add(Integer.toString(5));
							break;
						case 6:
							mSun = true;
							ss.add(Integer.toString(6));
							break;
						case 7:
							mHoliday = true;
							ss.add(Integer.toString(7));
							break;
						case 8:
							mExHoliday = true;
							ss.add(Integer.toString(8));
							break;
						default:
							break;
					}
				}
				// 祝日と祝日以外が両方指定されたときは、祝日以外を削除
				if(mHoliday && mExHoliday)
				{
					// Holiday and except-holiday together are contradictory, so holiday wins. A
					// selection of {"7","8"} ends as holiday only, with "8" removed from the
					// widget and the user warned.
					mExHoliday = false;
					Toast.makeText(mContext, R.string.msg_Schedule_Set_HolidaysWrong, Toast.LENGTH_LONG).show();
					DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference ((MultiSelectListPreference)preference, hs, ss);
				}
				else
				if(mExHoliday && (mMon == false) &&
						(mTue == false) &&
						(mWed == false) &&
						(mThu == false) &&
						(mFri == false) &&
						(mSat == false) &&
						(mSun == false))
				{
					// Except-holiday with no weekday selected would never match a day, so it is
					// dropped too. A selection of {"8"} ends with all nine flags false.
					mExHoliday = false;
					Toast.makeText(mContext, R.string.msg_Schedule_Set_OnlyExHolidays, Toast.LENGTH_LONG).show();
					DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference ((MultiSelectListPreference)preference, hs, ss);
				}
				// 設定値を保存
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				// All nine flags are committed on every change, each in its own commit, so storage
				// always matches the flags set above.
				String scheduleNo = Integer.toString(mScheduleNo);
				String key;
				key = "key_schedule_mon_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mMon).commit();
				key = "key_schedule_tue_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mTue).commit();
				key = "key_schedule_wed_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mWed).commit();
				key = "key_schedule_thu_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mThu).commit();
				key = "key_schedule_fri_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mFri).commit();
				key = "key_schedule_sat_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mSat).commit();
				key = "key_schedule_sun_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mSun).commit();
				key = "key_schedule_holiday_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mHoliday).commit();
				key = "key_schedule_exholiday_" + scheduleNo;
				sharedPreferences.edit().putBoolean(key, mExHoliday).commit();

				// Summary欄を今の設定曜日に応じた文字列を表示するようセット
				preference.setSummary(SceneSwitchLib.getRepeatDayOfTheWeekString(mContext, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday));

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_mon_", mScheduleNo);

				// Returning true lets the dialog keep the ticked set.
				return true;
			}
		});

		CheckBoxPreference checkBoxPreference;
		// CheckBoxPreference
		checkBoxPreference = (CheckBoxPreference) findPreference("Pref_RingerSwicth");
		// Sets the checkbox from the loaded flag so the screen matches storage.
		if(mRinger == false) {
			checkBoxPreference.setChecked(false);
		}else{
			checkBoxPreference.setChecked(true);
		}
		// newValue is the new checked state as a Boolean. It is committed under
		// key_schedule_ringer_<n> before the change is broadcast.
		checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				boolean enabler = (boolean) newValue;
				String key;
				mRinger = enabler;
				key = "key_schedule_ringer_"+Integer.toString(mScheduleNo);
				sharedPreferences.edit().putBoolean(key, mRinger).commit();

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_ringer_", mScheduleNo);

				return true;
			}
		});

		// The summary is set from the loaded URI before the listener is attached.
		RingtoneDialogPreference ringtonePreference = (RingtoneDialogPreference) findPreference("Pref_RingerSound");
		// プリファレンスデータから音種の内部コードをロードしサマリーに表示
		ShowRingerSoundSummary(mRingerSound);
		// プリファレンスデータから音種のURIをロード
		ringtonePreference.setDefaultValue(Uri.parse(mRingerSound));
		// Mirrors the schedule's sound under the shared "Pref_RingerSound" key, the same key as
		// the preference. This happens each time the screen is built.
		sharedPreferences.edit().putString("Pref_RingerSound", mRingerSound).commit();
		// newValue is the chosen URI string. An empty string shows the silent summary and is
		// stored as is.
		ringtonePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				String ringerSound = (String) newValue;
				String key;
				// プリファレンスデータから選択した音種の内部コードを取り出す
				mRingerSound = ringerSound;

				// Summaryに現在のプリファレンスに登録されている音種を表示
				ShowRingerSoundSummary(mRingerSound);

				// プリファレンスデータに音種内部コードを保存
				key = "key_schedule_ringersound_"+Integer.toString(mScheduleNo);
				sharedPreferences.edit().putString(key,mRingerSound).commit();

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_ringersound_", mScheduleNo);

				return true;
			}
		});

		// The dialog bar runs from 1 to 60 seconds.
		StepSeekBarDialogPreference ringertimeDialogPreference = (StepSeekBarDialogPreference) findPreference("Pref_RingerTimeBar");
		// フォアグラウンドシークバーのスタートとストップ目盛を設定
		ringertimeDialogPreference.setMin(1);
		// Stored times outside the range are clamped in memory only: 0 becomes 1 and 90 becomes
		// 60. The clamped value reaches storage only after a change.
		ringertimeDialogPreference.setMax(60);
		// 設定時間を範囲内に補正
		if(mRingerTime < 1)		mRingerTime = 1;
		else
		if(mRingerTime > 60)	mRingerTime = 60;

		ringertimeDialogPreference.setPersistent(true);
		// Gives the dialog the clamped loaded value as its starting position.
		ringertimeDialogPreference.setDefault(mRingerTime);
		// Summaryに設定時間をセット
		ShowRingerTimeSummary(mRingerTime);
		// 値が変化したらイベントハンドラをコール
		ringertimeDialogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Clamping again keeps the committed value within 1 to 60 whatever the dialog
				// sends; 75 would be saved as 60.
				int ringertime = (int) newValue;
				if(ringertime < 1)
					ringertime = 1;
				else
				if(ringertime > 60)
					ringertime = 60;
				String key;
				// プリファレンスデータから設定時間を取り出す
				mRingerTime = ringertime;
				// サマリーにセットする
				ShowRingerTimeSummary(mRingerTime);

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				// 取り出した時間をプリファレンスデータに書き込む
				key = "key_schedule_ringertime_"+Integer.toString(mScheduleNo);
				sharedPreferences.edit().putInt(key, mRingerTime).commit();

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_ringertime_", mScheduleNo);

				return true;
			}
		});

		// Sets the checkbox from the loaded vibrate flag.
		CheckBoxPreference vibrateCheckBoxPreference = (CheckBoxPreference) findPreference("Pref_VibrateSwicth");
		if(mVibrate) {
			vibrateCheckBoxPreference.setChecked(true);
		}else{
			vibrateCheckBoxPreference.setChecked(false);
		}
		// Same pattern as the ringer switch, committing under key_schedule_vibrate_<n>.
		vibrateCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
				boolean enabler = (boolean) newValue;
				String key;
				mVibrate = enabler;
				key = "key_schedule_vibrate_"+Integer.toString(mScheduleNo);
				sharedPreferences.edit().putBoolean(key, mVibrate).commit();

				// 本プリファレンスを呼び出し元に通知
				SendSettingChangeEvent("key_schedule_vibrate_", mScheduleNo);

				return true;
			}
		});

		// 試聴ボタン
		PreferenceScreen listenPreference = (PreferenceScreen) findPreference("Pref_PlayRingerSound");
		// The preview uses the current field values, which every listener has already committed.
		// onDestroy stops it if it is still running.
		listenPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// 試聴開始
				TimerAlarmBroadcastReceiver.PlaySceneSwitchRingerAndVibrate(mContext, mRinger, mRingerSound, mRingerTime, mVibrate);

				return true;
			}
		});
	}


    /*--------------------------------------------------------------------------------------------*/
    /* 選択値から祝日以外を削除                                                                   */
    private void DeleteExHolidayFromDayOfTheWeekMultiSelectListPreference(
            MultiSelectListPreference prefMultiSelectList,
            HashSet<String> values,
            Set<String>  valueNos
            )
    {
        // "8" is the except-holiday entry value. It is removed only when it was among the accepted
        // values and the preference exists.
        String HolidayNo = Integer.toString(8);
        if((prefMultiSelectList != null) &&
                (valueNos.contains(HolidayNo)))
        {
            // Dropped from the accepted set and from the incoming set, and the accepted set is
            // then pushed back to the widget so the tick disappears.
            valueNos.remove(HolidayNo);
            values.remove(HolidayNo);
            prefMultiSelectList.setValues(valueNos);
        }
        return;
    }
    /*--------------------------------------------------------------------------------------------*/
	/* グローバル変数設定処理                                             */
	private void LoadGlobalPreferenceValue(final Context context)
	{
		// Defaults for missing keys: hour and minute 0, all days false, scene -1, ringer false,
		// sound "", time 2, vibrate false.
		SharedPreferences sharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
		// プリファレンスキー値にアクセスするためのスケジュール番号を文字列にして取得
		String scheduleNo = Integer.toString(mScheduleNo);

		String key;
		key = "key_schedule_hour_" + scheduleNo;
		mHour = sharedPreferences.getInt(key, 0);
		key = "key_schedule_minute_" + scheduleNo;
		mMinute = sharedPreferences.getInt(key, 0);
		key = "key_schedule_mon_" + scheduleNo;
		mMon = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_tue_" + scheduleNo;
		mTue = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_wed_" + scheduleNo;
		mWed = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_thu_" + scheduleNo;
		mThu = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_fri_" + scheduleNo;
		mFri = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_sat_" + scheduleNo;
		mSat = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_sun_" + scheduleNo;
		mSun = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_holiday_" + scheduleNo;
		mHoliday = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_exholiday_" + scheduleNo;
		mExHoliday = sharedPreferences.getBoolean(key, false);

		// 設定内容をチェックする。各種エラー時に既定値に戻す
		if((mHoliday == true) &&
		   (mExHoliday == true))
		{
			// Repairs the same contradictions the day listener rejects, and commits the correction
			// so storage agrees with the fields.
			mExHoliday = false;
			key = "key_schedule_exholiday_" + scheduleNo;
			sharedPreferences.edit().putBoolean(key, false).commit();
		}
		else
		if((mExHoliday == true) &&
			(mMon == false) &&
			(mTue == false) &&
			(mWed == false) &&
			(mThu == false) &&
			(mFri == false) &&
			(mSat == false) &&
			(mSun == false))
		{
			// Except-holiday alone, with no weekday, is cleared in the same way.
			mExHoliday = false;
			key = "key_schedule_exholiday_" + scheduleNo;
			sharedPreferences.edit().putBoolean(key, false).commit();
		}

		// -1 keeps the no-scene meaning used by ShowSceneSummary and CreatePreferenceProc.
		key = "key_schedule_scene_" + scheduleNo;
		// 未登録のときは-1
		mSceneNo = sharedPreferences.getInt(key, -1);
		key = "key_schedule_ringer_" + scheduleNo;
		mRinger = sharedPreferences.getBoolean(key, false);
		key = "key_schedule_ringersound_" + scheduleNo;
		mRingerSound = sharedPreferences.getString(key, "");
		key = "key_schedule_ringertime_" + scheduleNo;
		mRingerTime = sharedPreferences.getInt(key, 2);
		key = "key_schedule_vibrate_" + scheduleNo;
		mVibrate = sharedPreferences.getBoolean(key, false);
		return;
	}

	/*--------------------------------------------------------------------------------------------*/
	/* スケジュール設定クリア通知の受信                                                           */
	private BroadcastReceiver SettingsEventReceiver = new BroadcastReceiver() {
		// Clears aimed at other schedules are ignored. A missing number extra gives -1, which is
		// ignored unless this fragment's number is -1.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getAction();
			if("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CLEARED".equals(message))
			{
				int scheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO", -1);
				if(scheduleNo != mScheduleNo)
					return;

				// プリファレンスの各項目の設定値をクリア
				ClearTimerSettings();
				return;
			}
			return;
		}
	};

	/*--------------------------------------------------------------------------------------------*/
	/* スケジュール設定の各値をスケジュール設定画面からクリア                                     */
	private void ClearTimerSettings()
	{
		// 環境設定値のロード(初期化項目以外は、前回起動時からキャッチアップできる)
		LoadGlobalPreferenceValue(mContext);

		// Summary欄の再設定
		ShowSceneSummary(mSceneNo);
		// ClearTimerSettings re-reads everything from storage first, so any key that is no longer
		// present returns as its load default before the summaries are redrawn.
		ShowTimeSummary(mHour, mMinute);
		ShowDayOfTheWeekSummary(mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
		ShowRingerSoundSummary(mRingerSound);
		ShowRingerTimeSummary(mRingerTime);

		((CheckBoxPreference)findPreference("Pref_RingerSwicth")).setChecked(mRinger);
		((CheckBoxPreference)findPreference("Pref_VibrateSwicth")).setChecked(mVibrate);

		// PreferenceManagerオブジェクトの取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// |Pref_Scene|の再設定
		final ListPreference listPreference = (ListPreference) findPreference("Pref_Scene");
		// Same rule as in CreatePreferenceProc: with no scene the list selects "0" while the
		// summary shows the no-settings text.
		if(mSceneNo != -1) {
			listPreference.setDefaultValue(Integer.toString(mSceneNo));
			listPreference.setValue(Integer.toString(mSceneNo));
			listPreference.setPersistent(true);
		}
		else
		{
			listPreference.setDefaultValue(Integer.toString(0));
			listPreference.setValue(Integer.toString(0));
			listPreference.setPersistent(true);
		}


		// |Pref_dayOfTheWeek|の再設定
		final MultiSelectListPreference dayOfTheWeekMultiSelectListPreference2 = (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");

		final ArrayList<String> retDayOfTheWeekArray = new ArrayList<String>();
		// Re-ticks the day dialog from the reloaded flags, using the same entry values as the
		// first build.
		SceneSwitchLib.MakeDayOfTheWeekPrefValues (retDayOfTheWeekArray, mMon, mTue, mWed, mThu, mFri, mSat, mSun, mHoliday, mExHoliday);
		// プリファレンスに内部エントリ値を追加
		final Set<String> values = new HashSet<String>();
		values.addAll(retDayOfTheWeekArray);
		if(dayOfTheWeekMultiSelectListPreference2 != null)
			dayOfTheWeekMultiSelectListPreference2.setValues(values);


		// |Pref_RingerSound|関連の設定
		RingtoneDialogPreference ringtonePreference = (RingtoneDialogPreference) findPreference("Pref_RingerSound");
		ringtonePreference.setDefaultValue(Uri.parse(mRingerSound));
		// This copy of the sound goes to the default shared preferences, not to "SceneSwitch_Pref"
		// as in CreatePreferenceProc.
		pref.edit().putString("Pref_RingerSound", mRingerSound).commit();

		StepSeekBarDialogPreference ringertimeDialogPreference = (StepSeekBarDialogPreference) findPreference("Pref_RingerTimeBar");
		// The checkboxes were updated above; the ringer time bar is reset here to the reloaded
		// duration.
		ringertimeDialogPreference.setDefault(mRingerTime);

		return;
	}

	/*--------------------------------------------------------------------------------------------*/
	/* シーンリスト生成処理                                                                 */
	/*--------------------------------------------------------------------------------------------*/
	private int MakeSceneListEntries(final List<String> entries, final List<String> values)
	{
		// Adds one name and one index string per scene and returns the count, which equals
		// mScene_Max whenever that is positive.
		int registd = 0;
		for(int i = 0; i < mScene_Max; i++)
		{
			// シーン名の取得(シーンfor-loop)
			String SceneName = SceneSwitchLib.GetSceneName(mContext, i);
			entries.add(SceneName);
			values.add(Integer.toString(i));
			registd++;
		}
		return registd;
	}
	/*--------------------------------------------------------------------------------------------*/
	/* シーンの表示                                                                          */
	private void ShowSceneSummary(int sceneNo)
	{
		// -1 shows the no-settings text; any other number is looked up by scene index.
		String SceneName = "";
		if(sceneNo == -1) {
			// 設定値が登録されていないとき
			SceneName = getResources().getString(R.string.txt_Define_SceneName_NoSettings);
		} else {
			SceneName = SceneSwitchLib.GetSceneName(mContext, sceneNo);
		}
		final ListPreference listPreference = (ListPreference) findPreference("Pref_Scene");
		listPreference.setSummary(SceneName);
		return;
	}

	/*--------------------------------------------------------------------------------------------*/
	/* 時間の表示                                                                                 */
	private void ShowTimeSummary(int hour, int minute)
	{
		Preference timePreference = findPreference("Pref_Time");
		// Locale.US keeps plain digits, so 7 and 5 give "07:05".
		timePreference.setSummary(String.format(Locale.US, "%02d:%02d", hour, minute));
		return;
	}

	/*--------------------------------------------------------------------------------------------*/
	/* 繰り返し曜日の表示表示                                                                     */
	private void ShowDayOfTheWeekSummary(boolean mon, boolean tue, boolean wed, boolean thu, boolean fri,
										 boolean sat, boolean sun, boolean holiday, boolean exholiday)
	{
		// 設定値をもとに繰り返し排他関連と平日のチェックを行ったSummary文字列を取得
		String WeekDaysText = SceneSwitchLib.getRepeatDayOfTheWeekString(mContext, mon, tue, wed, thu, fri,
				sat, sun, holiday, exholiday);

		MultiSelectListPreference dayOfTheWeekMultiSelectListPreference2;
		// Summaryに文字列をセット
		dayOfTheWeekMultiSelectListPreference2 = (MultiSelectListPreference) findPreference("Pref_dayOfTheWeek2");
		// The text comes from SceneSwitchLib, which takes the same nine flags as the stored keys.
		dayOfTheWeekMultiSelectListPreference2.setSummary(WeekDaysText);
	}

	/*--------------------------------------------------------------------------------------------*/
	/* ポリフォン音種の表示                                                                       */
	private void ShowRingerSoundSummary(final String tonetag) {
		String ToneTagString;
		RingtoneDialogPreference ringtonePreference = (RingtoneDialogPreference) findPreference("Pref_RingerSound");

		// An empty URI, or a URI whose title lookup returns "", shows the silent text.
		if (tonetag.equals("")) {
			ringtonePreference.setSummary(R.string.txt_Schedule_Set_Summary_RingerSound_Silent);
		} else {
			ToneTagString = getRingtoneTitle(mContext, tonetag);
			ringtonePreference.setSummary(ToneTagString.equalsIgnoreCase("") ? getString(R.string.txt_Schedule_Set_Summary_RingerSound_Silent) : ToneTagString);
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	/* ポリフォン時間の表示                                                                       */
	private void ShowRingerTimeSummary(int time)
	{
		Preference ringtimetPreference = findPreference("Pref_RingerTimeBar");

		String timeStr = null;

		// 秒数の文字列をSummary欄にセットする
		timeStr = Integer.toString(time) + getResources().getString(R.string.txt_Unit_Second);
		ringtimetPreference.setSummary(timeStr);
	}

	/**
	 * Fires only when the user confirms the picker. It commits hour and minute separately and
	 * broadcasts the hour key prefix for both.
	 */
	private TimePickerDialog.OnTimeSetListener onTimeSetListener=new
			TimePickerDialog.OnTimeSetListener(){

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					// スケジュール設定ダイアログで登録確定のとき
					// 選択されたタイマー設定時間をプリファレンスデータに設定
					mHour = hourOfDay;
					mMinute = minute;
					// Summary欄をタイマーの設定値に設定
					ShowTimeSummary(mHour, mMinute);

					SharedPreferences sharedPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Activity.MODE_PRIVATE);
					// 時刻を設定
					sharedPreferences.edit().putInt("key_schedule_hour_"+Integer.toString(mScheduleNo), mHour).commit();
					sharedPreferences.edit().putInt("key_schedule_minute_"+Integer.toString(mScheduleNo), mMinute).commit();
					// 本プリファレンスを呼び出し元に通知
					SendSettingChangeEvent("key_schedule_hour_", mScheduleNo);

				}

			};

	/**
	 * Opens a 24-hour picker starting at the current time fields. Android N (API 24) gets
	 * TimePickerDialogFixedNougatSpinner with the app's theme; other versions get the platform
	 * dialog with a Material light alert theme.
	 */
	private Preference.OnPreferenceClickListener onPreferenceClickListener=new Preference.OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					// ユーザの選択時間をmHour,mMinuteに保存後、
					// TimePickerDialogを生成する
					if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
						mtimePickerDialog = new TimePickerDialogFixedNougatSpinner(mContext, R.style.TimePickerTheme, onTimeSetListener, mHour, mMinute, true);
					}
					else
					{
						mtimePickerDialog = new TimePickerDialog(mContext, android.R.style.Theme_Material_Light_Dialog_Alert, onTimeSetListener, mHour, mMinute, true);
					}
					// ダイアログを表示する
					mtimePickerDialog.show();

					return true;
				}

			};

	/*--------------------------------------------------------------------------------------------*/
	/* 音種の内部名(uriから取得したコード)から音名をTitle()で取得                                             */
	/*--------------------------------------------------------------------------------------------*/
	static String getRingtoneTitle(Context context, String Uri)
	{
		// Returns "" when the ringtone cannot be resolved or when any exception is thrown, so
		// callers only have to test for the empty string.
		String name = "";
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(context, android.net.Uri.parse(Uri));
			if(ringtone == null)
				return name;

			name = ringtone.getTitle(context);
		} catch(Exception e) {
			return name;
		}
		return name;
	}

	/*--------------------------------------------------------------------------------------------*/
	/* スケジュール設定アクティビティ呼び出し元への設定更新通知                                    */
	/*--------------------------------------------------------------------------------------------*/
	private void SendSettingChangeEvent(String preferenceName, int scheduleNo)
	{
		// Receivers learn which key group changed through PARAM_SCHEDULESETTINGS_NAME and which
		// schedule through PARAM_SCHEDULE_NO. setPackage keeps the broadcast inside this app.
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CHANGED");
		intent.putExtra("PARAM_SCHEDULESETTINGS_NAME", preferenceName);
		intent.putExtra("PARAM_SCHEDULE_NO", scheduleNo);
		mContext.sendBroadcast(intent);
	}
}
