/*
 * Builds the settings screen that picks the scene for a single flick direction, chosen by the
 * launching activity. onCreate loads the XML, sets the scene count to 10 or 30, and reads the
 * direction from the activity intent, clamping it to 1–8. onCreateView titles the category for
 * that direction, fills the one list preference with scene names and the stored choice, and then
 * broadcasts the spinner-stop request. When the user picks a scene, it is committed under
 * key_flickswitch_scenes_<direction> and announced with a setting-changed broadcast that carries
 * the direction number.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

public class PrefFragment_FlickSwitchDirectionSettings extends PreferenceFragmentCompat
{
	private Context				mContext = null;

	/**
	 * Starts at -1, but onCreate always clamps it into 1 to 8 before any key or title uses it.
	 */
	private int					mDirectionNo = -1;
	/**
	 * Holds the number of scenes the list offers. It is reset in onCreate, so the initial 10 is
	 * only a placeholder before that.
	 */
	private int					mScene_Max = 10;


	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}


	// onDisplayPreferenceDialog():
    //	Preferenceのダイアログ表示（独自Dialog表示）
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// Only this step-seekbar key gets the custom dialog; every other preference goes to the
		// default dialog.
		String[] stepseekbar_keyname = { "preference_flickswitch_ssb_temptime" };

		final String key = preference.getKey();

		if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, stepseekbar_keyname)) {
			return;
		}
		super.onDisplayPreferenceDialog(preference);
	}


	// =========================================================================
	//	onCreate():
	//	メニュー画面生成
	// =========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to run before onCreateView, where the category and the list preference are looked up
		// by key.
		addPreferencesFromResource(R.xml.pref_options_flickswitchdirection);

		mContext = getActivity();
		if (VersionsLib.isProVersion(mContext)) {
			mScene_Max = 30;
		} else {
			mScene_Max = 10;
		}

		// ↓ Activity起動時に起動元アクティビティよりBundleで渡されるパラメータをパース
		Intent intent = getActivity().getIntent();
		// A missing extra yields -1, which clamps to 1. For example, 0 becomes 1 and 9 becomes 8.
		mDirectionNo = intent.getIntExtra("PARAM_DIRECTION_NO", -1);
		if (mDirectionNo < 1) {
			mDirectionNo = 1;
		} else if (mDirectionNo > 8) {
			mDirectionNo = 8;
		}

	}	// End of onCreate()

	// onCreateView():
    // Preferenceの生成完了
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// -------------------------------------------------------------------------
		//	Preferenceのタイトル(ここで、方向は確定しているため、方向別のタイトルを設定）
		// -------------------------------------------------------------------------
		int title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_1;

		switch(mDirectionNo)
		{
			// Because of the clamp in onCreate, only 1 to 8 arrive here, so the default branch
			// just shares direction 1's title.
			case 1: default:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_1;
				break;
			case 2:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_2;
				break;
			case 3:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_3;
				break;
			case 4:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_4;
				break;
			case 5:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_5;
				break;
			case 6:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_6;
				break;
			case 7:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_7;
				break;
			case 8:
				title_resid = R.string.txt_Option_Title_FlickSwitch_Scene_8;
				break;
		}

		PreferenceCategory pref_category = (PreferenceCategory) findPreference("preference_flickswitch_direction_title");
		// The null check lets a layout without this category skip the title step.
		if (pref_category != null) {
			pref_category.setTitle(title_resid);
		}

		// Runs after the title is set, and every time the view is created, so the stored choice is
		// re-read each time.
		CreatePreferenceProc();

		// Intent'EVENT_FINISH_WAITSPINNER'のsend（起動待ちスピンナーの終了を要求する）
		SendFinishWaitSpinnerIntent();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {

		// Unlike the action-button screen, no activity result is set here.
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
		Intent intent = new Intent();
		// setPackage keeps the broadcast within this app's package.
		intent.setPackage(context.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");

		intent.putExtra("PARAM_SETTING_NAME", setting_name);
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
		// Sends only the action string, restricted to this package, with no extras.
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}	// End of SendFinishWaitSpinnerIntent()


	// =========================================================================
	//	CreatePreferenceProc():
					// private void CreatePreferenceProc() : void
                    //	動的にPreferenceを作成する（方向ごとのシーンを選択するプリファレンスを定義する）
	// =========================================================================
	private void CreatePreferenceProc() {

		SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		final List<String> scenelist_desc = new ArrayList<String>();
		final List<String> scenelist_value = new ArrayList<String>();

		// The false flag has no effect on the entries built by the current body of
		// MakeSceneListEntries.
		MakeSceneListEntries(scenelist_desc, scenelist_value, false);

		// -------------------------------------------------------------------------
		//	Preferenceのシーン一覧を選択(ListPreference)
		// -------------------------------------------------------------------------
		int sel_sceneno = pref.getInt("key_flickswitch_scenes_"+ Integer.toString(mDirectionNo), -1);

		final ListPreference sceneslistpref = (ListPreference) findPreference("preference_flickswitch_direction");
		sceneslistpref.setEntries(scenelist_desc.toArray(new CharSequence[]{}));
		sceneslistpref.setEntryValues(scenelist_value.toArray(new CharSequence[]{}));
		ShowSceneSummary(sceneslistpref, sel_sceneno);
		// An unset direction shows the no-settings summary, while the list value falls back to
		// "0".
		if (sel_sceneno != -1) {
			sceneslistpref.setDefaultValue(Integer.toString(sel_sceneno));
			sceneslistpref.setValue(Integer.toString(sel_sceneno));
			sceneslistpref.setPersistent(true);
		} else {
			sceneslistpref.setDefaultValue(Integer.toString(0));
			sceneslistpref.setValue(Integer.toString(0));
			sceneslistpref.setPersistent(true);
		}
		sceneslistpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is always one of the "0"..mScene_Max-1 value strings, so parseInt gets
				// a plain index.
				int ret_sceneno = Integer.parseInt((String) newValue);
				ShowSceneSummary(sceneslistpref, ret_sceneno);

				SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
				String keyname = "key_flickswitch_scenes_"+ Integer.toString(mDirectionNo);
				// commit() writes synchronously, so the new value is stored before the broadcast
				// below.
				pref.edit().putInt(keyname, ret_sceneno).commit();

				// SceneSwitchServiceに設定画面の変更を通知（変更イベントをsend）
				SendSettingChangeEvent(mContext, "key_flickswitch_scenes_", mDirectionNo);

				return true;
			}
		});

	}	// end of CreatePreferenceProc()


	// ---------------------------------------------------
	//	設定するシーンを変更したとき、新しいシーン名を表示
	// ---------------------------------------------------
	private void ShowSceneSummary(ListPreference setting_pref, int sceneno) {
		// リストから選択されたシーン番号によって表示を変更
		String name = "";
		// 未設定？ (-1)
		if (sceneno == -1) {
			// 「指定なし」を表示
			name = this.getResources().getString(R.string.txt_Define_SceneName_NoSettings);
		} else {
			// Any number other than -1 goes straight to GetSceneName.
			name = SceneSwitchLib.GetSceneName(mContext, sceneno);
		}
		setting_pref.setSummary(name);
	}	// End of ShowSceneSummary()

	// ---------------------------------------------------
	//	シーン名一覧リストを作成
	// ---------------------------------------------------
	private int MakeSceneListEntries(List<String> descList, List<String> valueList, boolean noneitem_flg) {
		int ret_item_count = 0;

		String scene_desc = "";

		for (int loop = 0; loop < mScene_Max; loop++) {
			scene_desc = SceneSwitchLib.GetSceneName(mContext, loop);

			descList.add(scene_desc);
			valueList.add(Integer.toString(loop));

			ret_item_count++;
		}

		return ret_item_count;
	}	// End of MakeSceneListEntries()

}
