/*
 * Builds the app's options screen from the pref_options XML and keeps each widget in step with the
 * "SceneSwitch_Pref" SharedPreferences file. onCreate loads the XML, registers a broadcast
 * receiver and builds a wait spinner. onCreateView then reads the stored values into checkboxes
 * and list summaries and attaches change listeners, and onDestroy unregisters the receiver. Each
 * change listener commits the new value at once, and some also broadcast a setting-changed event
 * inside the app's package. Sub-settings activities are launched through result launchers while
 * the spinner shows, and the spinner is dismissed when an EVENT_FINISH_WAITSPINNER broadcast
 * arrives.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrefFragment_SceneSwitchOption extends PreferenceFragmentCompat
{
	/**
	 * Host activity, set in onCreate and used as the context by the receiver, every listener and
	 * every broadcast; it stays null until onCreate runs.
	 */
	private Context mContext = null;
	/**
	 * Built once in onCreate and shared by both sub-settings launchers; it is shown before a
	 * launch and dismissed only by the receiver's finish-spinner branch.
	 */
	private ProgressFragment mWaitProgressDialog = null;

	/**
	 * Handles the two actions in the filter built in onCreate: a pause-timer state change re-syncs
	 * the checkbox, and a finish-spinner event dismisses the wait dialog.
	 */
	private BroadcastReceiver SceneSwitchOptionEventReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_STATE_CHANGED".equals(action))
			{
				// Re-reads the stored value rather than using intent extras, so the checkbox
				// always matches what is committed to the preferences file.
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				CheckBoxPreference pref = (CheckBoxPreference) findPreference("preference_pausetimerschedule");

				// Stored as an int, where 1 means checked and any other value, including the
				// missing-key default 0, means unchecked; the checkbox listener writes this same
				// 1/0 mapping.
				int pause_timerschedule = sp.getInt("key_pause_timerschedule", 0);
				if (pause_timerschedule == 1)
					pref.setChecked(true);
				else
					pref.setChecked(false);
			}
			else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(action))
			{
				// Dismisses the spinner shown by StartFlickSwitchSettingsActivity or
				// StartActionButtonsSettingsActivity, or any spinner shown in this fragment's
				// dialog object.
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};

	/**
	 * Left empty because the preference XML is added in onCreate instead.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to run before CreatePreferenceProc, because every findPreference lookup there
		// depends on this XML, and a missing key would return null and fail on the first method
		// call.
		addPreferencesFromResource(R.xml.pref_options);

		mContext = this.getActivity();

		// Sets RESULT_OK with an empty intent on the host activity as soon as the fragment is
		// created, so the caller receives OK however the activity is closed unless something sets
		// the result again.
		Intent result_intent = new Intent();
		getActivity().setResult(Activity.RESULT_OK, result_intent);

		// Both actions must be in the filter for the receiver to see them, and this registration
		// is paired with the unregister call in onDestroy on the same context.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_STATE_CHANGED");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.registerReceiver(SceneSwitchOptionEventReceiver, filter);

		// Created here so the field is set before onCreateView and onPause read it.
		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Runs on every view creation, so summaries and checkboxes are refilled from the stored
		// preferences each time. The finish-spinner broadcast that follows reaches this fragment's
		// own receiver and dismisses any spinner still showing.
		CreatePreferenceProc();
		SendFinishWaitSpinnerIntent();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Must use the same context object as registerReceiver in onCreate; the two calls keep the
		// receiver's lifetime matched to the fragment's create/destroy pair.
		mContext.unregisterReceiver(this.SceneSwitchOptionEventReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// When the spinner is still visible as the fragment pauses, the library's wait helper is
		// called before the pause continues.
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing())
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		super.onPause();
	}

	/**
	 * Only delegates to the base class, so every dialog-based preference gets the library's
	 * standard dialog.
	 */
	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		super.onDisplayPreferenceDialog(preference);
	}

	/**
	 * Sends a broadcast limited to this app's package, carrying the changed key name and an int
	 * extra. Both callers in this class pass -1 as the extra.
	 */
	private static void SendSettingChangeEvent(Context context, String setting_name, int extra_info_int)
	{
		Intent i = new Intent();
		i.setPackage(context.getPackageName());
		i.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
		i.putExtra("PARAM_SETTING_NAME", setting_name);
		i.putExtra("PARAM_EXTRAINFO_INT", extra_info_int);
		context.sendBroadcast(i);
	}

	/**
	 * The broadcast is limited to this app's package and is picked up by the receiver registered
	 * in onCreate, which dismisses mWaitProgressDialog.
	 */
	private void SendFinishWaitSpinnerIntent()
	{
		Intent i = new Intent();
		i.setPackage(mContext.getPackageName());
		i.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(i);
	}

	/**
	 * Shows the spinner first and then launches through the result launcher, whose callback is
	 * empty; the spinner stays up until a finish-spinner broadcast reaches the receiver.
	 */
	private void StartFlickSwitchSettingsActivity(Context context)
	{
		SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

		Intent i = new Intent(context, Activity_FlickSwitchSettings.class);
		LauncherFlickSwitchSettingsActivity.launch(i);
	}

	/**
	 * Same spinner-then-launch order as the flick-switch launcher, and its result callback is also
	 * empty.
	 */
	private void StartActionButtonsSettingsActivity(Context context)
	{
		SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

		Intent i = new Intent(context, Activity_ActionButtonsSettings.class);
		LauncherActionButtonsSettingsActivity.launch(i);
	}

	/**
	 * Fills every preference from storage and attaches its listener. Each list preference keeps
	 * integer codes as strings in a values array that runs in parallel with a labels array. The
	 * stored code is matched to find the label shown as the summary, and a listener stores the
	 * parsed code back.
	 */
	private void CreatePreferenceProc()
	{
		// Captured as a final local so the holiday button's listener can pass the activity context
		// to ShowNationalHolidays, which needs it to build a dialog.
		final Context appContext = mContext;
		final SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		// Optimized batteryの設置 --> バッテリ最適化を無視していること。
		Preference pref_ShowBatteryOptimization = (Preference) this.findPreference("pref_ShowBatteryOptimization");
		// Sets the summary to the current battery-optimization status before the click handler is
		// attached.
		ShowBatteryOptimizationSummary(mContext);
		pref_ShowBatteryOptimization.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the system battery-optimization settings through a chooser. If the launch
				// throws, for example when no activity handles the intent, a long toast is shown
				// instead; returning from settings refreshes the summary through the launcher's
				// callback.
				try {
					Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
					Intent chooser = Intent.createChooser(intent, "");
					LauncherShowBatteryOptimizationActivity.launch(chooser);
				} catch (Exception e) {
					String msg = getResources().getString(R.string.msg_CannotOpenBatteryOptimizationSettings);
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		// Below API 23 the status line is replaced with a fixed message and the item is disabled,
		// which overrides the summary set above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)	// Android 6 以降であればこの処理は実行されない。
		{
			pref_ShowBatteryOptimization.setSummary(R.string.txt_Option_ShowBatteryOptimization_UnderM);
			pref_ShowBatteryOptimization.setEnabled(false);
		}

		//----- OS Version Restrict -----
		boolean os_version_restrict = sp.getBoolean("key_RestrictByOsVersion", true);
		// The checkbox defaults to checked when the key has never been written.
		CheckBoxPreference pref_osversionrestrict = (CheckBoxPreference) findPreference("preference_RestrictByOsVersion");
		pref_osversionrestrict.setChecked(os_version_restrict);
		pref_osversionrestrict.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue)
			{
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

				// For a CheckBoxPreference the new value is a Boolean, so the cast unboxes it;
				// commit writes synchronously, and returning true accepts the change in the widget
				// as well.
				boolean is_checked = (boolean) newValue;

				sp.edit().putBoolean("key_RestrictByOsVersion", is_checked).commit();

				return true;
			}
		});

		//--------------------------------
		// Text Size
		//--------------------------------
		ListPreference pref_popup_textsize = (ListPreference) findPreference("preference_popupmenu_textsize");
		// Text size code, default 2. The loop parses each string in the values array, so every
		// entry there must be a decimal integer or parseInt throws. For stored code 2 with values
		// {"1","2","3"}, index 1 matches and entries[1] becomes the summary. If no value matches,
		// the summary stays empty and no default value is set.
		int text_size_code = sp.getInt("key_popup_textsize_code", 2);
		String entries[] = getResources().getStringArray(R.array.preference_list_textsize_entries);
		String entryvalues[] = getResources().getStringArray(R.array.preference_list_textsize_values);
		String label_textsize = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == text_size_code)
			{
				label_textsize = entries[i];
				pref_popup_textsize.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_textsize.setSummary(label_textsize);
		pref_popup_textsize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value arrives as the selected string from the values array and is parsed
				// back to an int, then matched again to find its label.
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_textsize_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_textsize_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				// A code missing from the list gets an empty summary and is stored as 2; for
				// example, newValue "9" with values {"1","2","3"} commits 2.
				if (label == null)	// 一覧に無い値の場合はDefault値をセットする。
				{
					label = "";
					code = 2;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_textsize_code", code).commit();
				return true;
			}
		});

		//--------------------------------
		// Text Style
		//--------------------------------
		ListPreference pref_popup_textstyle = (ListPreference) findPreference("preference_popupmenu_textstyle");
		// Text style uses the same lookup as text size, with a default code of 0 both here and in
		// the listener's fallback.
		int text_style_code = sp.getInt("key_popup_textstyle_code", 0);
		entries = getResources().getStringArray(R.array.preference_list_textstyle_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_textstyle_values);
		String label_textstyle = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == text_style_code)
			{
				label_textstyle = entries[i];
				pref_popup_textstyle.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_textstyle.setSummary(label_textstyle);
		pref_popup_textstyle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_textstyle_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_textstyle_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 0;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_textstyle_code", code).commit();
				return true;
			}
		});

		//----------------------------------
		// BG Select Color
		//----------------------------------
		ListPreference pref_popup_bgselectcolor = (ListPreference) findPreference("preference_popupmenu_bgcolorselect");
		// Background colour for select buttons: same lookup, default code 0 for a missing key and
		// for an unmatched new value.
		int bg_select_code = sp.getInt("key_popup_bgcolor_select", 0);
		entries = getResources().getStringArray(R.array.preference_list_bgcolorselect_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_bgcolorselect_values);
		String label_bgselect = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == bg_select_code)
			{
				label_bgselect = entries[i];
				pref_popup_bgselectcolor.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_bgselectcolor.setSummary(label_bgselect);
		pref_popup_bgselectcolor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_bgcolorselect_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_bgcolorselect_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 0;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_bgcolor_select", code).commit();
				return true;
			}
		});

		//--------------------------------
		// BG Edit Color
		//--------------------------------
		ListPreference pref_popup_bgeditcolor = (ListPreference) findPreference("preference_popupmenu_bgcoloredit");
		// Background colour for edit buttons defaults to code 6, and the listener's fallback below
		// uses the same 6, so a missing key and an unknown selection end up with the same code.
		int bg_edit_code = sp.getInt("key_popup_bgcolor_edit", 6);
		entries = getResources().getStringArray(R.array.preference_list_bgcoloredit_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_bgcoloredit_values);
		String label_bgedit = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == bg_edit_code)
			{
				label_bgedit = entries[i];
				pref_popup_bgeditcolor.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_bgeditcolor.setSummary(label_bgedit);
		pref_popup_bgeditcolor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_bgcoloredit_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_bgcoloredit_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 6;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_bgcolor_edit", code).commit();
				return true;
			}
		});

		//----------------------------------
		// ポップアップの幅
		//----------------------------------
		ListPreference pref_popup_popupwidth = (ListPreference) findPreference("preference_popupmenu_popupwidth");
		// Popup width defaults to code 3 here and in the listener's fallback.
		int popup_width_code = sp.getInt("key_popup_popupwidth_code", 3);
		entries = getResources().getStringArray(R.array.preference_list_popupwidth_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_popupwidth_values);
		String label_popupwidth = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == popup_width_code)
			{
				label_popupwidth = entries[i];
				pref_popup_popupwidth.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_popupwidth.setSummary(label_popupwidth);
		pref_popup_popupwidth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_popupwidth_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_popupwidth_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 3;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_popupwidth_code", code).commit();
				return true;
			}
		});

		//----------------------------------
		// 選択ボタンの文字色
		//----------------------------------
		ListPreference pref_popup_textcolorselect = (ListPreference) findPreference("preference_popupmenu_textcolorselect");
		// Text colour for select buttons defaults to code 1 in both places.
		int text_color_select_code = sp.getInt("key_popup_textcolor_select", 1);
		entries = getResources().getStringArray(R.array.preference_list_textcolorselect_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_textcolorselect_values);
		String label_textcolor_select = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == text_color_select_code)
			{
				label_textcolor_select = entries[i];
				pref_popup_textcolorselect.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_textcolorselect.setSummary(label_textcolor_select);
		pref_popup_textcolorselect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_textcolorselect_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_textcolorselect_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 1;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_textcolor_select", code).commit();
				return true;
			}
		});

		//----------------------------------
		// 編集ボタンの文字色
		//----------------------------------
		ListPreference pref_popup_textcoloredit = (ListPreference) findPreference("preference_popupmenu_textcoloredit");
		// Text colour for edit buttons defaults to code 1 in both places.
		int text_color_edit_code = sp.getInt("key_popup_textcolor_edit", 1);
		entries = getResources().getStringArray(R.array.preference_list_textcoloredit_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_textcoloredit_values);
		String label_textcolor_edit = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == text_color_edit_code)
			{
				label_textcolor_edit = entries[i];
				pref_popup_textcoloredit.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_textcoloredit.setSummary(label_textcolor_edit);
		pref_popup_textcoloredit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_textcoloredit_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_textcoloredit_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 1;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_textcolor_edit", code).commit();
				return true;
			}
		});

		//----------------------------------
		// Text Effect
		//----------------------------------
		ListPreference pref_popup_texteffect = (ListPreference) findPreference("preference_popupmenu_texteffect");
		// Text effect defaults to code 0 in both places; none of these popup-appearance listeners
		// sends a setting-changed broadcast, they only commit.
		int text_effect_code = sp.getInt("key_popup_texteffect_code", 0);
		entries = getResources().getStringArray(R.array.preference_list_texteffect_entries);
		entryvalues = getResources().getStringArray(R.array.preference_list_texteffect_values);
		String label_texteffect = "";
		for(int i = 0 ; i < entryvalues.length ; i++)
		{
			if (Integer.parseInt(entryvalues[i]) == text_effect_code)
			{
				label_texteffect = entries[i];
				pref_popup_texteffect.setDefaultValue(entryvalues[i]);
				break;
			}
		}
		pref_popup_texteffect.setSummary(label_texteffect);
		pref_popup_texteffect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String entries[] = getResources().getStringArray(R.array.preference_list_texteffect_entries);
				String entryvalues[] = getResources().getStringArray(R.array.preference_list_texteffect_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 0;
				}
				preference.setSummary(label);

				sp.edit().putInt("key_popup_texteffect_code", code).commit();
				return true;
			}
		});

		// The cast requires this key to be a PreferenceScreen in the XML; any other type throws
		// ClassCastException when the view is created.
		PreferenceScreen pref_FlickSwitchSettings = (PreferenceScreen) findPreference("Flick_switch_settings");
		pref_FlickSwitchSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				StartFlickSwitchSettingsActivity(mContext);
				return true;
			}
		});

		// Same PreferenceScreen cast requirement as above; a click opens the action-buttons
		// settings activity with the spinner.
		PreferenceScreen pref_NotificationBarSettings = (PreferenceScreen) findPreference("pref_notificationbar_settings");
		pref_NotificationBarSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				StartActionButtonsSettingsActivity(mContext);
				return true;
			}
		});

		//----------------------------------
		// 3Gコントロールに使用するメソッドの選択
		//----------------------------------
		ListPreference pref_3gnetworkcontrolmethod = (ListPreference) findPreference("preference_3gnetworkcontrolmethod");
		String entries_3g[] = getResources().getStringArray(R.array.pref_list_3gnetworkcontrolmethod_entries);
		String entryvalues_3g[] = getResources().getStringArray(R.array.pref_list_3gnetworkcontrolmethod_values);
		String label_3gnetworkcontrolmethod = "";
		// A value of -1, which is also the default when the key is missing, means no fixed method
		// is set, so the list stays enabled and shows the stored method (default 0).
		int mobile_network_control_fix_setting = sp.getInt("key_work_checkfix3gcontrolmethod", -1);
		if (mobile_network_control_fix_setting == -1)	// 固定設定されていないので、MethodListを展開する。
		{
			pref_3gnetworkcontrolmethod.setEnabled(true);

			int code = sp.getInt("key_3GNetControlMethod", 0);
			for (int i = 0; i < entryvalues_3g.length; i++)
			{
				if (Integer.parseInt(entryvalues_3g[i]) == code)
				{
					label_3gnetworkcontrolmethod = entries_3g[i];
					pref_3gnetworkcontrolmethod.setDefaultValue(entryvalues_3g[i]);
					break;
				}
			}
		}
		else	// コントロール方式が固定設定されている為、固定値のままにする。
		{
			// 固定設定の場合は、設定画面側からの設定変更を認めないこと
			switch (mobile_network_control_fix_setting)
			{
				// A fixed value of 0 or 1 overwrites the stored method with that value, shows the
				// label at the same array index and disables the list, so the user cannot change
				// it here. This relies on the arrays having at least two entries.
				case 0:	sp.edit().putInt("key_3GNetControlMethod", 0).commit();
					label_3gnetworkcontrolmethod = entries_3g[0];
					pref_3gnetworkcontrolmethod.setDefaultValue(entryvalues_3g[0]);
					pref_3gnetworkcontrolmethod.setEnabled(false);
					break;
				case 1:	sp.edit().putInt("key_3GNetControlMethod", 1).commit();
					label_3gnetworkcontrolmethod = entries_3g[1];
					pref_3gnetworkcontrolmethod.setDefaultValue(entryvalues_3g[1]);
					pref_3gnetworkcontrolmethod.setEnabled(false);
					break;
				// Any other fixed value, for example 5, is treated as 0: code 0 is stored and the
				// first entry is shown.
				default:
					sp.edit().putInt("key_3GNetControlMethod", 0).commit();
					label_3gnetworkcontrolmethod = entries_3g[0];
					pref_3gnetworkcontrolmethod.setDefaultValue(entryvalues_3g[0]);
					pref_3gnetworkcontrolmethod.setEnabled(false);
					break;
			}
		}
		pref_3gnetworkcontrolmethod.setSummary(label_3gnetworkcontrolmethod);
		pref_3gnetworkcontrolmethod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue)
			{
				// Runs only while the list is enabled, which is the non-fixed case, and an
				// unmatched code falls back to 0 like the other lists.
				int code = Integer.parseInt((String) newValue);
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

				String entries[] = getResources().getStringArray(R.array.pref_list_3gnetworkcontrolmethod_entries);
				String entryvalues[] = getResources().getStringArray(R.array.pref_list_3gnetworkcontrolmethod_values);
				String label = null;
				for(int i = 0 ; i < entryvalues.length ; i++)
				{
					if (Integer.parseInt(entryvalues[i]) == code)
					{
						label = entries[i];
						break;
					}
				}
				if (label == null)
				{
					label = "";
					code = 0;
				}

				// After committing, a setting-changed broadcast with the key name lets a receiver
				// elsewhere in the app pick up the new control method.
				preference.setSummary(label);
				sp.edit().putInt("key_3GNetControlMethod", code).commit();

				// 母艦へ設定変更を通知。
				SendSettingChangeEvent(mContext, "key_3GNetControlMethod", -1);

				return true;
			}
		});

		//----------------------------------
		// Option設定`--`挙動setting
		//----------------------------------
		int pause_timerschedule = sp.getInt("key_pause_timerschedule", 0);
		// The checkbox is driven by the int 1/0 mapping, and the receiver refreshes it the same
		// way when a pause-timer state broadcast arrives.
		CheckBoxPreference pref_pause_timerschedule = (CheckBoxPreference) findPreference("preference_pausetimerschedule");
		if (pause_timerschedule == 1)
			pref_pause_timerschedule.setChecked(true);
		else
			pref_pause_timerschedule.setChecked(false);
		pref_pause_timerschedule.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue)
			{
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

				// The Boolean is stored as int 1 or 0, not as a boolean, to match the reads in
				// this method and in the receiver.
				boolean isCheck = (boolean) newValue;

				if (isCheck)
					sp.edit().putInt("key_pause_timerschedule", 1).commit();
				else
					sp.edit().putInt("key_pause_timerschedule", 0).commit();

				// 母艦へ設定変更を通知。
				SendSettingChangeEvent(mContext, "key_pause_timerschedule", -1);

				return true;
			}
		});

		//----------------------------------
		// Option設定`--`国民の祝日の国指定
		//----------------------------------
		ListPreference pref_Holidaylocale = (ListPreference) findPreference("preference_option_holidaylocale");
		// The stored holiday country code defaults to the result of getDefaultLocaleCode. Matching
		// ignores case, and on a match setValue selects that entry in the list. The other lists
		// above only call setDefaultValue.
		String label_holidaylocale = "";
		String query_holiday = sp.getString("key_schedule_holidaylocale", getDefaultLocaleCode());
		String entries_holidaylocale[] = getResources().getStringArray(R.array.pref_list_holidaylocale_entries);
		String entryvalues_holidaylocale[] = getResources().getStringArray(R.array.pref_list_holidaylocale_values);
		for (int i = 0; i < entryvalues_holidaylocale.length; i++)
		{
			if (query_holiday.equalsIgnoreCase(entryvalues_holidaylocale[i]))
			{
				label_holidaylocale = entries_holidaylocale[i];
				pref_Holidaylocale.setValue(entryvalues_holidaylocale[i]);
				break;
			}
		}
		pref_Holidaylocale.setSummary(label_holidaylocale);

		pref_Holidaylocale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String locale = (String) newValue;
				SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

				String label_holidaylocale2 = null;
				String entries_holidaylocale2[] = getResources().getStringArray(R.array.pref_list_holidaylocale_entries);
				String entryvalues_holidaylocale2[] = getResources().getStringArray(R.array.pref_list_holidaylocale_values);
				for (int i = 0; i < entryvalues_holidaylocale2.length; i++)
				{
					if (locale.equalsIgnoreCase(entryvalues_holidaylocale2[i]))
					{
						label_holidaylocale2 = entries_holidaylocale2[i];
						break;
					}
				}
				// If the chosen value is not in the values array, the summary is left empty and
				// the device-derived default code is stored instead.
				if (label_holidaylocale2 == null)	// 想定外の場合(locale文字列がoption値に見つからなかった場合)、Default値をセットする。
				{
					label_holidaylocale2 = "";
					locale = getDefaultLocaleCode();
				}

				preference.setSummary(label_holidaylocale2);
				sp.edit().putString("key_schedule_holidaylocale", locale).commit();
				return true;
			}
		});

		//----------------------------------------------------------------
		// Option設定`--`国民の祝日一覧参照Button
		//----------------------------------------------------------------
		PreferenceScreen pref_CheckNationalHoliday = (PreferenceScreen) findPreference("preference_option_showholidays");
		// Shows the holiday dialog using the activity captured in appContext.
		pref_CheckNationalHoliday.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ShowNationalHolidays(appContext);
				return true;
			}
		});
	}

	/**
	 * Maps the library's status code to a summary: 0 maps to No, 1 to Yes, and -1 or any other
	 * value to Unknown. The null check lets the launcher callback call this safely even if the
	 * preference cannot be found.
	 */
	private void ShowBatteryOptimizationSummary(Context context)
	{
		Preference pref_ShowBatteryOptimization = (Preference) this.findPreference("pref_ShowBatteryOptimization");
		int c = SceneSwitchLib.CheckIfIgnoringBatteryOptimizations(context);
		int msg = 0;
		switch(c)
		{
			case 0:	msg = R.string.txt_Option_ShowBatteryOptimization_No; break;
			case 1:	msg = R.string.txt_Option_ShowBatteryOptimization_Yes; break;
			default:
			case -1:
				msg = R.string.txt_Option_ShowBatteryOptimization_Unknown; break;
		}
		if (pref_ShowBatteryOptimization != null)
			pref_ShowBatteryOptimization.setSummary(msg);
	}

	/**
	 * Lists holidays for the current and next year in a scrolling dialog. Stored code "JP" uses
	 * holiday set 0 and "US" uses set 1, matched without regard to case. Any other code changes
	 * the title to the additional-holidays text and leaves both lists empty, so the dialog has no
	 * body text.
	 */
	static void ShowNationalHolidays(Context context)
	{
		String msg = context.getString(R.string.txt_Option_DialogTitle_ShowHolidays);
		String button = context.getString(R.string.txt_Ok);

		// 国民の祝日一覧 を取得。
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);

		SharedPreferences sp = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String query_holiday = sp.getString("key_schedule_holidaylocale", getDefaultLocaleCode());

		List<Calendar> thisyearHolidays_results = new ArrayList<Calendar>();
		List<String> thisyearHolidaysName_results = new ArrayList<String>();
		List<Calendar> nextyearHolidays_results = new ArrayList<Calendar>();
		List<String> nextyearHolidaysName_results = new ArrayList<String>();
		thisyearHolidays_results.clear();
		thisyearHolidaysName_results.clear();
		nextyearHolidays_results.clear();
		nextyearHolidaysName_results.clear();
		if (query_holiday.equalsIgnoreCase("JP"))
		{
			// HolidayList returns the dates and fills the passed name list; the loops below read
			// both lists by the same index, so they must be the same length.
			thisyearHolidays_results = Holidays.HolidayList(context, 0, year, thisyearHolidaysName_results);
			nextyearHolidays_results = Holidays.HolidayList(context, 0, year + 1, nextyearHolidaysName_results);
		}
		else if (query_holiday.equalsIgnoreCase("US"))
		{
			thisyearHolidays_results = Holidays.HolidayList(context, 1, year, thisyearHolidaysName_results);
			nextyearHolidays_results = Holidays.HolidayList(context, 1, year + 1, nextyearHolidaysName_results);
		}
		else
			msg = context.getString(R.string.txt_Option_DialogTitle_ShowAdditionalHolidays);

		String message = "";
		// The next-year block is only built when the current year has entries, so an empty
		// current-year list gives an empty message even if next year has holidays.
		if (thisyearHolidays_results.size() > 0)
		{
			String s = "";
			for (int i = 0; i < thisyearHolidays_results.size(); i++)
			{
				Calendar holiday = thisyearHolidays_results.get(i);
				// Calendar.MONTH is zero-based, so 1 is added; for example, 1 January 2025 is
				// formatted as "2025/01/01". Locale.US keeps the digits ASCII whatever the device
				// locale is.
				String date_str = String.format(Locale.US, "%04d/%02d/%02d", holiday.get(Calendar.YEAR), (holiday.get(Calendar.MONTH) + 1), holiday.get(Calendar.DATE));
				String holiday_name = thisyearHolidaysName_results.get(i);
				s += date_str + " " + holiday_name + "\n";
			}
			message += s;
			message += "----------------------------------------\n";

			s = "";
			for (int i = 0; i < nextyearHolidays_results.size(); i++)
			{
				Calendar holiday = nextyearHolidays_results.get(i);
				String date_str = String.format(Locale.US, "%04d/%02d/%02d", holiday.get(Calendar.YEAR), (holiday.get(Calendar.MONTH) + 1), holiday.get(Calendar.DATE));
				String holiday_name = nextyearHolidaysName_results.get(i);
				s += date_str + " " + holiday_name + "\n";
			}
			message += s;
			message += "----------------------------------------\n";
		}

		// Text Add
		TextView textview = new TextView(context);
		// Text size is given in dip so it scales with screen density; the padding set below is in
		// raw pixels.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		textview.setText(message);

		// ScrollView --> Layout
		ScrollView scrollview = new ScrollView(context);
		scrollview.addView(textview);
		scrollview.setPadding(10, 5, 10, 5);
		scrollview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(msg);
		alertDialogBuilder.setView(scrollview);
		// The OK listener does nothing; pressing the button still closes the dialog, and
		// setCancelable also lets back or an outside tap close it.
		alertDialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) { }
		});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.create().show();
	}

	/**
	 * Returns "JP" only when the default locale's string form is exactly "ja_JP" or "ja", ignoring
	 * case; every other locale, for example "en_GB" or "fr_FR", gives "US".
	 */
	static String getDefaultLocaleCode()
	{
		Locale current = Locale.getDefault();
		if (current.toString().equalsIgnoreCase("ja_JP") || current.toString().equalsIgnoreCase("ja"))
			return "JP";
		else
			return "US";
	}

	// Activity Result Handler
	ActivityResultLauncher<Intent> LauncherFlickSwitchSettingsActivity = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>()
			{
				// The flick-switch settings result is ignored, and the spinner shown before the
				// launch is left for the finish-spinner broadcast to dismiss.
				@Override
				public void onActivityResult(ActivityResult result)
				{
				}
			});

	/**
	 * Launchers are registered in field initializers because registerForActivityResult must be
	 * called before the fragment reaches the created state.
	 */
	ActivityResultLauncher<Intent> LauncherActionButtonsSettingsActivity = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>()
			{
				@Override
				public void onActivityResult(ActivityResult result)
				{
				}
			});

	/**
	 * When the user comes back from the system battery settings, the callback re-reads the status
	 * so the summary shows any change made there.
	 */
	ActivityResultLauncher<Intent> LauncherShowBatteryOptimizationActivity = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					ShowBatteryOptimizationSummary(mContext);
				}
			});
}
