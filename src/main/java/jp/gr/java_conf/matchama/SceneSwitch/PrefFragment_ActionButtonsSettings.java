/*
 * Builds the settings screen where the user picks which scene each of five notification action
 * buttons starts. onCreate loads the preference XML and caches the host activity in mContext.
 * onCreateView then runs CreatePreferenceProc, which fills five list preferences with scene names,
 * reads each button's stored scene number from the "SceneSwitch_Pref" store, and attaches a
 * listener that writes a new choice back and broadcasts a setting-changed event. After that it
 * broadcasts a request to stop the waiting spinner. On destroy it sets RESULT_OK on the host
 * activity.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

public class PrefFragment_ActionButtonsSettings extends PreferenceFragmentCompat {
	/**
	 * Set from getActivity() in onCreate, then used by CreatePreferenceProc, the change listeners,
	 * the summary helper and both broadcast helpers, so it has to be set before onCreateView runs.
	 */
	private Context mContext = null;


	/**
	 * Left empty because the preference hierarchy is added in onCreate through
	 * addPreferencesFromResource.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}


	// onDisplayPreferenceDialog():
    //	Preferenceのダイアログ表示（独自Dialog表示）
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// Both key lists are empty here. The dialog helpers receive them along with the key, and a
		// true result from either means the preference was handled and the default dialog is
		// skipped.
		String[] seekbar_keyname = { };
		String[] stepseekbar_keyname = { };

		final String key = preference.getKey();

		if (CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, key, seekbar_keyname)) {
			return;
		} else if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, stepseekbar_keyname)) {
			return;
		}
		// Reached only when neither helper returned true.
		super.onDisplayPreferenceDialog(preference);
	}


	// =========================================================================
	//	onCreate():
	//	メニュー画面生成
	// =========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before onCreateView, because CreatePreferenceProc looks up the five list
		// preferences by key; without them findPreference returns null and the first setEntries
		// call throws.
		addPreferencesFromResource(R.xml.pref_options_actionbuttonssettings);

		mContext = getActivity();
	}	// End of onCreate()

	// onCreateView():
    // Preferenceの生成完了
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Runs on every view creation, so coming back to the screen rebuilds the entries and
		// re-reads the stored scene numbers.
		CreatePreferenceProc(mContext);

		// Intent'EVENT_FINISH_WAITSPINNER'のsend（起動待ちスピンナーの終了を要求する）
		SendFinishWaitSpinnerIntent();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {

		// プリファレンスの変更を起動元アクティビティに通知するため、結果を設定
		Intent intent = new Intent();
		// The result is set on every destroy with an empty intent, whether or not any button was
		// changed.
		getActivity().setResult(Activity.RESULT_OK, intent);

		super.onDestroy();
	}

	// =========================================================================
	//	SendSettingChangeEvent():
				// private static void SendSettingChangeEvent(context : Context,
				//										 setting_name : String,
				//										 extra_info : int) : void
                //     Intent'EVENT_SETTING_CHANGED'をsend（設定画面の変更を通知する）
	// =========================================================================
	private static void SendSettingChangeEvent(Context context, String setting_name, int extra_info) {
		// setPackage limits delivery to receivers inside this app's own package.
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");

		intent.putExtra("PARAM_SETTING_NAME", setting_name);
		// For the action buttons, setting_name is the full slot key, e.g.
		// "key_directaction_notify_sceneno_2", and extra_info is the newly chosen scene number.
		intent.putExtra("PARAM_EXTRAINFO_INT", extra_info);

		context.sendBroadcast(intent);
	}	// End of SendSettingChangeEvent()

	// =========================================================================
	//	SendFinishWaitSpinnerIntent():
							// private void SendFinishWaitSpinnerIntent() : void
                            //	Intent'EVENT_FINISH_WAITSPINNER'を発行
	// =========================================================================
	private void SendFinishWaitSpinnerIntent() {
		// メイン画面にスピンナー無効化（動作停止）を依頼
		Intent intent = new Intent();
		// Same package restriction as the setting-changed broadcast; only the action string is
		// sent, with no extras.
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}	// End of SendFinishWaitSpinnerIntent()


	// =========================================================================
	//	CreatePreferenceProc():
					// private void CreatePreferenceProc(context : Context) : void
                    //	動的にPreferenceを作成する
	// =========================================================================
	private void CreatePreferenceProc(Context context) {

		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		// Slots 0 to 4 hold buttons 1 to 5. When a slot has never been stored, its default is its
		// own index, so a fresh install shows scenes 0, 1, 2, 3 and 4 on the five buttons.
		int actionbutton_sceneno_1st = pref.getInt("key_directaction_notify_sceneno_"+ Integer.toString(0), 0);
		int actionbutton_sceneno_2nd = pref.getInt("key_directaction_notify_sceneno_"+ Integer.toString(1), 1);
		int actionbutton_sceneno_3rd = pref.getInt("key_directaction_notify_sceneno_"+ Integer.toString(2), 2);
		int actionbutton_sceneno_4th = pref.getInt("key_directaction_notify_sceneno_"+ Integer.toString(3), 3);
		int actionbutton_sceneno_5th = pref.getInt("key_directaction_notify_sceneno_"+ Integer.toString(4), 4);

		// Proバージョンはシーン数が１０→３０に拡張
		int scene_max = 0;
		// Sets how many scenes the lists offer: 30 or 10, depending on this version check.
		if (VersionsLib.isProVersion(context)) {
			scene_max = 30;
		} else {
			scene_max = 10;
		}

		final ArrayList<String> scenelist_desc = new ArrayList<String>();
		final ArrayList<String> scenelist_value = new ArrayList<String>();
		// Entries and values are parallel lists: position i holds scene i's name and the string
		// "i". For example, with 10 scenes the values run "0" to "9", and the listeners parse them
		// back into ints.
		for (int loop = 0; loop < scene_max; loop++) {
			String scene_desc = SceneSwitchLib.GetSceneName(context, loop);

			scenelist_desc.add(scene_desc);
			scenelist_value.add(Integer.toString(loop));
		}

		// --------------------------------------------------
		///	Pref_NotificationButtonActionButton_1
		// --------------------------------------------------
		final ListPreference scenelist1 = (ListPreference) findPreference("Pref_NotificationButtonActionButton_1");
		// Each of the five preferences gets its own array copy of the same two lists.
		scenelist1.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		scenelist1.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		// The summary comes from the stored number before the value is set, so a stored -1 shows
		// the not-selected text.
		ShowActionButtonSummary(scenelist1, actionbutton_sceneno_1st);
		// A stored -1 means unset. In that case the list value falls back to "0", while the
		// summary keeps the text set on the line above.
		if (actionbutton_sceneno_1st != -1) {
			scenelist1.setDefaultValue(Integer.toString(actionbutton_sceneno_1st));
			scenelist1.setValue(Integer.toString(actionbutton_sceneno_1st));
			scenelist1.setPersistent(true);
		} else {
			scenelist1.setDefaultValue(Integer.toString(0));
			scenelist1.setValue(Integer.toString(0));
			scenelist1.setPersistent(true);
		}
		// newValue is always one of the entry-value strings, so parseInt gets a plain scene index.
		// Returning true lets the ListPreference keep the new value.
		scenelist1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int sel_sceneno = Integer.parseInt((String) newValue);

				ShowActionButtonSummary(scenelist1, sel_sceneno);
				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				// The index 0 here has to match the key read into actionbutton_sceneno_1st, or the
				// screen would show one slot and save another.
				String keyname = "key_directaction_notify_sceneno_"+ Integer.toString(0);
				// commit() writes synchronously, so the value is stored before the broadcast below
				// goes out.
				pref.edit().putInt(keyname, sel_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, keyname, sel_sceneno);

				return true;
			}
		});

		// --------------------------------------------------
		///	Pref_NotificationButtonActionButton_2
		// --------------------------------------------------
		final ListPreference scenelist2 = (ListPreference) findPreference("Pref_NotificationButtonActionButton_2");
		// Buttons 2 to 5 repeat the same steps as button 1. Only the preference key and the slot
		// index (1 to 4) change.
		scenelist2.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		scenelist2.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		ShowActionButtonSummary(scenelist2, actionbutton_sceneno_2nd);
		if (actionbutton_sceneno_2nd != -1) {
			scenelist2.setDefaultValue(Integer.toString(actionbutton_sceneno_2nd));
			scenelist2.setValue(Integer.toString(actionbutton_sceneno_2nd));
			scenelist2.setPersistent(true);
		} else {
			scenelist2.setDefaultValue(Integer.toString(0));
			scenelist2.setValue(Integer.toString(0));
			scenelist2.setPersistent(true);
		}
		scenelist2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int sel_sceneno = Integer.parseInt((String) newValue);

				ShowActionButtonSummary(scenelist2, sel_sceneno);
				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				// Slot index 1 pairs with actionbutton_sceneno_2nd.
				String keyname = "key_directaction_notify_sceneno_"+ Integer.toString(1);
				pref.edit().putInt(keyname, sel_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, keyname, sel_sceneno);

				return true;
			}
		});

		// --------------------------------------------------
		///	Pref_NotificationButtonActionButton_3
		// --------------------------------------------------
		final ListPreference scenelist3 = (ListPreference) findPreference("Pref_NotificationButtonActionButton_3");
		scenelist3.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		scenelist3.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		ShowActionButtonSummary(scenelist3, actionbutton_sceneno_3rd);
		if (actionbutton_sceneno_3rd != -1) {
			scenelist3.setDefaultValue(Integer.toString(actionbutton_sceneno_3rd));
			scenelist3.setValue(Integer.toString(actionbutton_sceneno_3rd));
			scenelist3.setPersistent(true);
		} else {
			scenelist3.setDefaultValue(Integer.toString(0));
			scenelist3.setValue(Integer.toString(0));
			scenelist3.setPersistent(true);
		}
		scenelist3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int sel_sceneno = Integer.parseInt((String) newValue);

				ShowActionButtonSummary(scenelist3, sel_sceneno);
				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				// Slot index 2 pairs with actionbutton_sceneno_3rd.
				String keyname = "key_directaction_notify_sceneno_"+ Integer.toString(2);
				pref.edit().putInt(keyname, sel_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, keyname, sel_sceneno);

				return true;
			}
		});

		// --------------------------------------------------
		///	Pref_NotificationButtonActionButton_4
		// --------------------------------------------------
		final ListPreference scenelist4 = (ListPreference) findPreference("Pref_NotificationButtonActionButton_4");
		scenelist4.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		scenelist4.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		ShowActionButtonSummary(scenelist4, actionbutton_sceneno_4th);
		if (actionbutton_sceneno_4th != -1) {
			scenelist4.setDefaultValue(Integer.toString(actionbutton_sceneno_4th));
			scenelist4.setValue(Integer.toString(actionbutton_sceneno_4th));
			scenelist4.setPersistent(true);
		} else {
			scenelist4.setDefaultValue(Integer.toString(0));
			scenelist4.setValue(Integer.toString(0));
			scenelist4.setPersistent(true);
		}
		scenelist4.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int sel_sceneno = Integer.parseInt((String) newValue);

				ShowActionButtonSummary(scenelist4, sel_sceneno);
				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				// Slot index 3 pairs with actionbutton_sceneno_4th.
				String keyname = "key_directaction_notify_sceneno_"+ Integer.toString(3);
				pref.edit().putInt(keyname, sel_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, keyname, sel_sceneno);

				return true;
			}
		});

		// --------------------------------------------------
		///	Pref_NotificationButtonActionButton_5
		// --------------------------------------------------
		final ListPreference scenelist5 = (ListPreference) findPreference("Pref_NotificationButtonActionButton_5");
		scenelist5.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		scenelist5.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		ShowActionButtonSummary(scenelist5, actionbutton_sceneno_5th);
		if (actionbutton_sceneno_5th != -1) {
			scenelist5.setDefaultValue(Integer.toString(actionbutton_sceneno_5th));
			scenelist5.setValue(Integer.toString(actionbutton_sceneno_5th));
			scenelist5.setPersistent(true);
		} else {
			scenelist5.setDefaultValue(Integer.toString(0));
			scenelist5.setValue(Integer.toString(0));
			scenelist5.setPersistent(true);
		}
		scenelist5.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int sel_sceneno = Integer.parseInt((String) newValue);

				ShowActionButtonSummary(scenelist5, sel_sceneno);
				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				// Slot index 4 pairs with actionbutton_sceneno_5th.
				String keyname = "key_directaction_notify_sceneno_"+ Integer.toString(4);
				pref.edit().putInt(keyname, sel_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, keyname, sel_sceneno);

				return true;
			}
		});

	}	// End of CreatePreferenceProc()


	// ---------------------------------------------------
	//	アクションボタンに設定したシーン名をサマリーに表示
	// ---------------------------------------------------
	private void ShowActionButtonSummary(ListPreference ListPref, int selected_sceneno) {
		String scene_name = "";

		// 未設定？ (-1)
		if (selected_sceneno == -1) {
			// Only -1 maps to the not-selected string resource. Any other number goes straight to
			// GetSceneName, with no range check here.
			scene_name = this.getResources().getString(R.string.txt_Option_Msg_ActionButton_NotSelected);
		} else {
			scene_name = SceneSwitchLib.GetSceneName(mContext, selected_sceneno);
		}

		// Only the summary text changes; the preference's value is left alone.
		ListPref.setSummary(scene_name);
	}	// End of ShowActionButtonSummary()

}
