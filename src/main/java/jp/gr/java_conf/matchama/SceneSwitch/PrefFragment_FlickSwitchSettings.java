/*
 * Builds and runs the flick panel settings screen. It fills each preference from the
 * "SceneSwitch_Pref" store and wires change listeners that clamp the new value, save it with
 * commit, update the summary and broadcast EVENT_SETTING_CHANGED with the setting name. The show
 * switch and the trigger choice also enable or grey out the disappear-time and shake-level
 * sliders. Tapping one of the eight direction entries shows a wait spinner and launches the
 * direction activity. A receiver registered in onCreate dismisses that spinner and refreshes a
 * direction summary when its scene changes; onCreate must run before onCreateView because mContext
 * and the spinner are set there.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PrefFragment_FlickSwitchSettings extends PreferenceFragmentCompat {

    /**
     * Set from getActivity() in onCreate, and used by every listener, the receiver and the
     * unregister call in onDestroy.
     */
    private Context mContext = null;
    /**
     * Created once in onCreate, shown before the direction activity is launched, and dismissed by
     * the receiver when EVENT_FINISH_WAITSPINNER arrives.
     */
    private ProgressFragment mWaitProgressDialog = null;

    // ブロードキャストレシーバ(フリックパネル設定)
    private BroadcastReceiver FlickSwitchSettingsEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(action) ) {
                SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
            }
            else if ( "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED".equals(action) ) {
                String changedsettingname = intent.getStringExtra("PARAM_SETTING_NAME");
                // The sender passes the base key "key_flickswitch_scenes_" and the direction in
                // PARAM_EXTRAINFO_INT; for example keyInt 3 reads "key_flickswitch_scenes_3" and
                // updates the summary of "preference_flickswitch_main_direction_3".
                if ( changedsettingname.equalsIgnoreCase("key_flickswitch_scenes_") ) {
                    int keyInt = intent.getIntExtra("PARAM_EXTRAINFO_INT", -1);
                    // Only directions 1 to 8 have entries, matching the loop in
                    // CreatePreferenceProc; the default -1 and any other value are dropped.
                    if (keyInt > 0 && keyInt <= 8) {
                        int sceneNo;
                        String scenename;

                        // 現在登録されているシーンNoを取得
                        SharedPreferences pref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                        sceneNo = pref.getInt("key_flickswitch_scenes_" + Integer.toString(keyInt), -1);
                        // A stored -1 means no scene has been assigned to this direction, so the
                        // "no settings" text is shown instead of a scene name.
                        if (sceneNo == -1) {
                            scenename = getResources().getString(R.string.txt_Define_SceneName_NoSettings);
                        } else {
                            scenename = SceneSwitchLib.GetSceneName(context, sceneNo);
                        }
                        String divKey = "preference_flickswitch_main_direction_" + Integer.toString(keyInt);
                        PreferenceScreen pspref = findPreference(divKey);
                        pspref.setSummary(scenename);
                    }
                }
            }
        }
    };

    // 選択結果を受け取るコールバック
    ActivityResultLauncher<Intent> LauncherFlickSwitchDirectionActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // SeekBar系
        final String[] KeyStringList1 = {
                "preference_flickswitch_shakelevel",
                "preference_flickswitchtransparency"
        };
        // StepSeekBar系
        final String[] KeyStringList2 = {
                "preference_showflickswitch_timetodisappear_ssb"
        };

        String key = preference.getKey();

        // CustomDialogLib
        if ( CustomDialogLib.DisplaySeekBarDialogFragment(this, preference, key, KeyStringList1) == true ) {
            return;
        }

        if (CustomDialogLib.DisplayStepSeekBarDialogFragment(this, preference, key, KeyStringList2) == true) {
            return;
        }

        // これ以外の場合、親クラスのメソッドを呼ぶ
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // xmlからPreferenceFragmentのレイアウトを取得
        addPreferencesFromResource(R.xml.pref_options_flickswitch);

        // Contextを保持
        mContext = getActivity();

        // ブロードキャストレシーバを登録(フリックパネル設定)
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
        filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
        // The receiver is registered on the activity context, so onDestroy must unregister it
        // through the same mContext.
        mContext.registerReceiver(FlickSwitchSettingsEventReceiver, filter);

        // スピナーダイアログ
        mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are filled before the base view is built. The finish broadcast is then sent
        // so that any wait spinner listening for it, this fragment's own included, is dismissed
        // once the screen is ready.
        CreatePreferenceProc(mContext); // Preferenceの生成を行う

        // 終了通知を送信
        SendFinishWaitSpinnerIntent();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // ブロードキャストレシーバを登録解除(フリックパネル設定)
        mContext.unregisterReceiver(FlickSwitchSettingsEventReceiver);

        Intent data = new Intent();
        getActivity().setResult(Activity.RESULT_OK, data);

        super.onDestroy();
    }

    @Override
    public void onPause () {
        if ( mWaitProgressDialog != null ) { // 念のため
            if (mWaitProgressDialog.isShowing() == true) {
                // 該当のダイアログが表示されている場合、一定時間待機
                SceneSwitchLib.WaitForAWhileForWaitDialog();
            }
        }
        super.onPause();
    }

    /**
     * 設定変更を通知
     * @param context
     * @param settingname
     * @param keyint
     */
    private static void SendSettingChangeEvent(Context context, String settingname, int keyint) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
        intent.putExtra("PARAM_SETTING_NAME", settingname);
        intent.putExtra("PARAM_EXTRAINFO_INT", keyint);
        context.sendBroadcast(intent);
        return;
    }

    /**
     * 終了通知を送信
     */
    private void SendFinishWaitSpinnerIntent() {
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(intent);
        return;
    }

    // フリックパネル設定
    private void StartFlickSwitchDirectionSettingsActivity(Context context, int directionNo) {
        // 待機ダイアログ表示
        SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity)getActivity(), mWaitProgressDialog);

        Intent intent = new Intent(context, Activity_FlickSwitchDirectionSettings.class);
        intent.putExtra("PARAM_DIRECTION_NO", directionNo);
        LauncherFlickSwitchDirectionActivity.launch(intent);
    }

    /**
     * Preference生成処理
     * @param context
     */
    private void CreatePreferenceProc(final Context context) {
        SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
        int showflickswitch = sp.getInt("key_show_flickswitch", 0);
        int triggerofshowing = sp.getInt("key_flickswitch_trigger", 0);
        int sceneno;

        // パネル切替を表示する 設定
        CheckBoxPreference cbpref = (CheckBoxPreference) findPreference("preference_showflickswitch");
        // The show setting is stored as an int (1 shown, anything else hidden), not as a boolean,
        // so it is mapped to the checkbox by hand.
        if ( showflickswitch == 1 ) {
            cbpref.setChecked(true);
        }
        else {
            cbpref.setChecked(false);
        }
        cbpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                StepSeekBarDialogPreference preference1 = (StepSeekBarDialogPreference) findPreference("preference_showflickswitch_timetodisappear_ssb");
                SeekBarDialogPreference preference2 = (SeekBarDialogPreference)findPreference("preference_flickswitch_shakelevel");
                SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                // When turned on, the sliders come back according to the stored trigger. Trigger 1
                // enables only the disappear-time slider, trigger 2 enables both, and trigger 0
                // leaves both disabled. Turning it off greys out both.
                if ((boolean)newValue == true) {
                    sp.edit().putInt("key_show_flickswitch", 1).commit();
                    SendSettingChangeEvent(mContext, "key_show_flickswitch", -1);
                    int ti = sp.getInt("key_flickswitch_trigger", 0);
                    if ( ti != 0 ) {
                        preference1.setEnabled(true);
                    }
                    if ( ti == 2 ) {
                        preference2.setEnabled(true);
                    }
                } else {
                    sp.edit().putInt("key_show_flickswitch", 0).commit();
                    SendSettingChangeEvent(mContext, "key_show_flickswitch", -1);
                    preference1.setEnabled(false);
                    preference2.setEnabled(false);
                }
                return true;
            }
        });

        // パネル切替を表示するタイミング 設定
        ListPreference ltpref = (ListPreference) findPreference("preference_showflickswitch_triggerofshowing");
        // Maps the stored trigger number to its display text by matching against the values array.
        // If nothing matches, the summary stays empty and no default value is set.
        int defindex = triggerofshowing;
        String entrieskey = "";
        String[] summaryinfos = getResources().getStringArray(R.array.preference_list_flickswitch_triggerofshowing_entries);
        String[] keyinfos = getResources().getStringArray(R.array.preference_list_flickswitch_triggerofshowing_values);
        for ( int i = 0; i < keyinfos.length; i++ ) {
            if ( Integer.parseInt(keyinfos[i]) == defindex ) {
                entrieskey = summaryinfos[i];
                ltpref.setDefaultValue(keyinfos[i]);
                break;
            }
        }
        ltpref.setSummary(entrieskey);
        ltpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                StepSeekBarDialogPreference preference1 = (StepSeekBarDialogPreference) findPreference("preference_showflickswitch_timetodisappear_ssb");
                SeekBarDialogPreference preference2 = (SeekBarDialogPreference)findPreference("preference_flickswitch_shakelevel");
                String entrieskey = "";
                // newValue is the selected string from the values array, so it is parsed back to
                // the integer that is stored.
                int defindex = Integer.parseInt((String) newValue);
                SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                String[] summaryinfos = getResources().getStringArray(R.array.preference_list_flickswitch_triggerofshowing_entries);
                String[] keyinfos = getResources().getStringArray(R.array.preference_list_flickswitch_triggerofshowing_values);
                boolean found = false;
                for ( int i = 0; i < keyinfos.length; i++ ) {
                    if ( Integer.parseInt(keyinfos[i]) == defindex ) {
                        entrieskey = summaryinfos[i];
                        found = true;
                        break;
                    }
                }
                // 一致する値が無い場合は 0 として扱う
                if ( !found ) {
                    defindex = 0;
                }
                preference.setSummary(entrieskey);
                sp.edit().putInt("key_flickswitch_trigger", defindex).commit();
                SendSettingChangeEvent(mContext, "key_flickswitch_trigger", -1);
                // Trigger 0, or any unmatched value, greys out both sliders; 1 enables only the
                // disappear time; 2 (shake) enables both.
                switch ( defindex ) {
                    case 0:
                    default:
                        preference1.setEnabled(false);
                        preference2.setEnabled(false);
                        break;
                    case 1:
                        preference1.setEnabled(true);
                        preference2.setEnabled(false);
                        break;
                    case 2:
                        preference1.setEnabled(true);
                        preference2.setEnabled(true);
                        break;
                }
                return true;
            }
        });

        // パネル切替を表示しておく時間 設定
        int timedisappear = sp.getInt("key_flickswitch_timedisappear", 5);
        if ( timedisappear < 1 ) {
            timedisappear = 1;
        }
        else if ( timedisappear > 60 ) {
            timedisappear = 60;
        }
        StepSeekBarDialogPreference ssbpref  = (StepSeekBarDialogPreference) findPreference("preference_showflickswitch_timetodisappear_ssb");
        ssbpref.setMin(1);
        ssbpref.setMax(60);
        ssbpref.setSummary(Integer.toString(timedisappear) + getString(R.string.txt_Unit_Second));
        ssbpref.setDefault(timedisappear);
        ssbpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The slider delivers a boxed Integer. It is clamped again so that the stored
                // value always stays within 1–60.
                int iNewValue = (int) newValue;
                if ( iNewValue < 1 ) {
                    iNewValue = 1;
                }
                else if ( iNewValue > 60 ) {
                    iNewValue = 60;
                }
                preference.setSummary(Integer.toString(iNewValue) + getString(R.string.txt_Unit_Second));
                SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                sp.edit().putInt("key_flickswitch_timedisappear", iNewValue).commit();
                SendSettingChangeEvent(mContext, "key_flickswitch_timedisappear", -1);
                return true;
            }
        });
        // パネル切替を表示する が無効、もしくは 表示タイミングが無効のとき グレーアウトさせる
        if ( showflickswitch != 1 ) {
            ssbpref.setEnabled(false);
        }
        else if ( triggerofshowing == 0 ) {
            ssbpref.setEnabled(false);
        }
        else {
            ssbpref.setEnabled(true);
        }

        // シェイクレベル 設定
        int shakelevel = sp.getInt("key_flickswitch_shakelevel", 5);
        if (shakelevel < 1) {
            shakelevel = 1;
        } else if (shakelevel > 10) {
            shakelevel = 10;
        }
        SeekBarDialogPreference sbdpref = (SeekBarDialogPreference) findPreference("preference_flickswitch_shakelevel");
        sbdpref.setMin(1);
        sbdpref.setMax(10);
        sbdpref.setSummary(Integer.toString(shakelevel));
        sbdpref.setDefault(shakelevel);
        sbdpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iNewValue = (int)newValue;
                if ( iNewValue < 1 ) {
                    iNewValue = 1;
                }
                else if ( iNewValue > 10 ) {
                    iNewValue = 10;
                }
                preference.setSummary(Integer.toString(iNewValue));
                SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                sp.edit().putInt("key_flickswitch_shakelevel", iNewValue).commit();
                SendSettingChangeEvent(mContext, "key_flickswitch_shakelevel", -1);
                return true;
            }
        });
        // パネル切替を表示する が無効、もしくは 表示タイミングがシェイク以外のとき グレーアウトさせる
        if ( showflickswitch != 1 ) {
            sbdpref.setEnabled(false);
        }
        else if ( triggerofshowing != 2 ) {
            sbdpref.setEnabled(false);
        }
        else {
            sbdpref.setEnabled(true);
        }

        // パネル切替の透明度 設定
        int trans = sp.getInt("key_flickswitch_trans", 50);
        if ( trans < 0 ) {
            trans = 0;
        }
        else if ( trans > 99 ) {
            trans = 99;
        }
        SeekBarDialogPreference sbpref = (SeekBarDialogPreference)findPreference("preference_flickswitchtransparency");
        sbpref.setMin(0);
        sbpref.setMax(99);
        String str = Integer.toString(trans);
        sbpref.setSummary(getResources().getString(R.string.txt_Option_Summary_Transparency_Pre) + str + getResources().getString(R.string.txt_Option_Summary_Transparency_Post));
        sbpref.setDefault(trans);
        sbpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int iNewValue = (int)newValue;
                if ( iNewValue < 0 ) {
                    iNewValue = 0;
                }
                else if ( iNewValue > 99 ) {
                    iNewValue = 99;
                }
                preference.setSummary(getResources().getString(R.string.txt_Option_Summary_Transparency_Pre) + Integer.toString(iNewValue) + getResources().getString(R.string.txt_Option_Summary_Transparency_Post));
                SharedPreferences sp = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
                sp.edit().putInt("key_flickswitch_trans", iNewValue).commit();
                SendSettingChangeEvent(mContext, "key_flickswitch_trans", -1);
                return true;
            }
        });

        // 設定済みのシーンを表示
        for ( int i = 0; i < 8; i++ ) {
            String scenename;
            String divKey;
            sceneno = sp.getInt("key_flickswitch_scenes_" + Integer.toString(i + 1), -1);
            if ( sceneno == -1 ) {
                scenename = getResources().getString(R.string.txt_Define_SceneName_NoSettings);
            }
            else {
                scenename = SceneSwitchLib.GetSceneName(context, sceneno);
            }
            // A final copy is needed so that the anonymous click listener can capture this loop's
            // direction number.
            final int iDirectionNo = i + 1;
            divKey = "preference_flickswitch_main_direction_" + Integer.toString(iDirectionNo);
            PreferenceScreen pspref = findPreference(divKey);
            pspref.setSummary(scenename);
            pspref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // フリックパネル設定
                    StartFlickSwitchDirectionSettingsActivity(mContext, iDirectionNo);
                    return true;
                }
            });
        }

        return;
    }
}
