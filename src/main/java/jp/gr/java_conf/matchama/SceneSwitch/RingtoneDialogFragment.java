/*
 * Opens the system ringtone picker for a RingtoneDialogPreference instead of showing a dialog body
 * of its own. onPrepareDialogBuilder copies the current value, type and the silent and default
 * flags from the preference, then launches the picker once. When the result arrives, the picked
 * URI string, or an empty string for none, goes into mRingtone, and onDialogClosed(true) passes it
 * to the change listener and saves it. The launch guard is set from savedInstanceState, so a
 * recreated fragment does not open the picker a second time.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class RingtoneDialogFragment extends PreferenceDialogFragmentCompat {

    // フィールドにキャッシュ
    String mRingtone = "";
    /**
     * Filled from the preference in onPrepareDialogBuilder before the picker is launched, and used
     * to build the picker intent.
     */
    int mRingtoneType = RingtoneManager.TYPE_ALL;
    boolean mbShowSilent = false;
    boolean mbShowDefault = false;
    /**
     * Once true, onPrepareDialogBuilder skips launching the picker.
     */
    boolean mbPickerLaunched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment is being recreated after the picker was
        // already launched.
        mbPickerLaunched = savedInstanceState != null;
    }

    /**
     * 選択ダイアログを呼び出し、選択完了を受け付ける
     */
    ActivityResultLauncher<Intent> LauncherRingtoneSelectActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // When the result has no data, nothing is saved and onDialogClosed is not
                    // called.
                    Intent intent = result.getData();
                    if ( intent != null ) {
                        Uri uri =  SceneSwitchLib.GetIntentUri(intent, RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // A null URI (silent) is stored as an empty string.
                        if ( uri != null ) {
                            RingtoneDialogFragment.this.SetRingtonPreferenceValue(uri.toString());
                            RingtoneDialogFragment.this.onDialogClosed(true);
                        }
                        else {
                            RingtoneDialogFragment.this.SetRingtonPreferenceValue("");
                            RingtoneDialogFragment.this.onDialogClosed(true);
                        }
                    }
                }
            });

    /**
     * getPreferenceKeyがbundleに格納されているpreferenceを引数にしてReturnする
     */
    public static RingtoneDialogFragment newInstance(String key) {
        RingtoneDialogFragment fragment = new RingtoneDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * RingtoneDialogPreferenceのインスタンスを取得
     */
    private RingtoneDialogPreference getRingtoneDialogPreference() {
        return (RingtoneDialogPreference) getPreference();
    }

    /**
     * Dialog生成時に呼ばれる
     * Closeボタンなどの表示はここで行う
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Values are copied into fields here, before the picker launch, because
        // CallRingToneSelectionActivity reads only the fields.
        RingtoneDialogPreference preference = getRingtoneDialogPreference();

        // フィールドにキャッシュ
        mRingtone = preference.getRingtoneValue(); // 現在の設定を取得
        mRingtoneType = preference.getRingtoneType();
        mbShowSilent = preference.getShowSilent();
        mbShowDefault = preference.getShowDefault();

        // 選択アクティビティを呼ぶ
        if (!mbPickerLaunched) {
            mbPickerLaunched = true;
            CallRingToneSelectionActivity();
        }

        // Null labels give the dialog no visible buttons; closing happens through the picker
        // result.
        builder.setNegativeButton(null, this);
        builder.setPositiveButton(null, this);

        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Ringtone選択ダイアログClose後の処理
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        RingtoneDialogPreference preference = getRingtoneDialogPreference();

        if (positiveResult && preference.callChangeListener(mRingtone)) {
            preference.saveValueName(mRingtone);
        }
        dismiss();
    }

    /**
     * Ringtoneの選択ダイアログ呼び出し
     */
    private void CallRingToneSelectionActivity() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, mbShowDefault);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, mbShowSilent);

        // A null value preselects the default notification sound, an empty string preselects none
        // (silent), and anything else is parsed as the existing URI.
        if (mRingtone != null) {
            if (mRingtone.length() == 0) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingtone));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        LauncherRingtoneSelectActivity.launch(intent);
    }

    /**
     * Ringtoneの設定値を取得
     */
    private String GetRingtonePreferenceValue() {
        return mRingtone;
    }

    /**
     * Ringtoneの設定値を更新
     */
    private void SetRingtonPreferenceValue(final String value) {
        mRingtone = value;
    }
}
