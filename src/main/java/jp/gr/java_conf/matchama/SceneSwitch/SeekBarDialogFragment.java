/*
 * Builds and runs the dialog for a SeekBarDialogPreference. onPrepareDialogBuilder inflates the
 * seek-bar layout, copies the range, starting value and display options from the preference into
 * fields, and maps the value range onto the seek bar's zero-based progress. The listener turns
 * each progress change back into a value, and DisplayUpdate redraws the text as a matching entry
 * label, as minutes and seconds, or as a number with an optional suffix. When the dialog closes
 * with a positive result and the preference's change listener accepts the value, the preference
 * persists it.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

/*==========================================================================================
 * シークバーダイアログ表示のための新システム対応フラグメント
 *==========================================================================================*/
public class SeekBarDialogFragment extends PreferenceDialogFragmentCompat {

    private int mMaxValue;
    private int mMinValue;
    private int mValue;
    private String mStrSuffix;
    private boolean mbShowEntryString = false;
    private String[] mStrEntryStrings = null;
    private String[] mStrValueStrings = null;
    private boolean mbMinSecShow = false;
    private String mStrMinUnit = "'";
    private String mStrSecUnit = "\"";


    private TextView mTv_ValueText = null;

    /**
     * The argument name "key" is the one PreferenceDialogFragmentCompat reads to find its
     * preference, which is what lets getPreference resolve the SeekBarDialogPreference.
     */
    public static SeekBarDialogFragment newInstance(String key) {
        final SeekBarDialogFragment fragment = new SeekBarDialogFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    private SeekBarDialogPreference getSeekBarDialogPreference() {
        return (SeekBarDialogPreference) getPreference();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder){

        final SeekBarDialogPreference preference = getSeekBarDialogPreference();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_preference_dialog_seekbar, null);
        // Without the custom layout the dialog falls back to the base builder, and the fields
        // below keep their initial values.
        if( view == null ) {
            super.onPrepareDialogBuilder(builder);
            return;
        }

        TextView tvSeekBarTitle = view.findViewById(R.id.seekbar_title);
        String strDialogMsg = preference.getmDialogMessage();
        int iDialogMsgColor = preference.getmDialogMessageColor();
        int iDialogMsgGravity = preference.getmDialogMessageGravity();

        if( tvSeekBarTitle != null ){
            tvSeekBarTitle.setTextColor(iDialogMsgColor);
            // Gravity 0, the preference's initial value, keeps the gravity set in the layout.
            if( iDialogMsgGravity > 0 ){
                tvSeekBarTitle.setGravity( iDialogMsgGravity );
            }
            if( strDialogMsg != null )
                tvSeekBarTitle.setText(strDialogMsg);
        }

        // These fields are a snapshot of the preference's settings, so later changes to the
        // preference do not reach an open dialog.
        mMaxValue = preference.getMax();
        mMinValue = preference.getMin();
        mValue = preference.getDefault();
        mbShowEntryString = preference.getShowEntryString();
        mStrEntryStrings = preference.getEntryArray();
        mStrValueStrings = preference.getValueArray();
        mbMinSecShow = preference.getMinSecShow();
        mStrSuffix = preference.getSuffix();
        mStrMinUnit = preference.getMinUnitText();
        mStrSecUnit = preference.getSecUnitText();

        SeekBar seekbar = view.findViewById(R.id.seekbar);
        mTv_ValueText = view.findViewById(R.id.seekbar_value);

        if( mTv_ValueText != null ) {
            mTv_ValueText.setGravity(Gravity.CENTER_HORIZONTAL);
            mTv_ValueText.setTextSize( 32 );
            if(seekbar != null ){
                // The seek bar starts at 0, so progress is value minus min. With min 5, max 60 and
                // value 20, the bar max becomes 55 and the progress 15.
                seekbar.setMax(mMaxValue - mMinValue);
                seekbar.setProgress(mValue - mMinValue);
            }
            // Called once here because the listener is attached only afterwards, so the
            // setProgress call above does not redraw the text.
            DisplayUpdate();
        }

        if( seekbar != null ) {
            seekbar.setOnSeekBarChangeListener(MySeekbarChangeListner);
        }

        builder.setView(view);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Picks the text by mode. Entry mode needs both arrays as parallel lists whose values parse as
     * decimal integers; a non-numeric value throws NumberFormatException. A value with no matching
     * entry falls back to the number plus suffix.
     */
    void DisplayUpdate(){
        if (mbShowEntryString == true && mStrEntryStrings != null && mStrValueStrings != null) {
            String TextMsg = "";
            boolean isFound = false;
            for (int i = 0; i < mStrValueStrings.length; i++) {
                int ivalue = Integer.parseInt(mStrValueStrings[i]);
                if (ivalue == mValue) {
                    TextMsg = mStrEntryStrings[i];
                    isFound = true;
                    break;
                }
            }
            if( isFound == true ) {
                if( mTv_ValueText != null )
                    mTv_ValueText.setText(TextMsg);
            } else {
                TextMsg = String.valueOf(mValue);
                if( mTv_ValueText != null)
                    mTv_ValueText.setText(mStrSuffix != null ? TextMsg.concat(mStrSuffix) : TextMsg);
            }
        } else if ( mbMinSecShow == false ) {
            String TextMsg = String.valueOf(mValue);
            if( mTv_ValueText != null)
                mTv_ValueText.setText(mStrSuffix != null ? TextMsg.concat(mStrSuffix) : TextMsg);
        } else {
            // Minutes-and-seconds mode does not pad the seconds and drops the minute part below
            // 60. With the initial units, 125 shows 2'5" and 45 shows 45".
            String TextMsg;
            int iMin = mValue / 60;
            int iSec = mValue - iMin * 60;
            if( iMin > 0 ) {
                TextMsg = String.valueOf(iMin) + mStrMinUnit + String.valueOf(iSec) + mStrSecUnit;
            }  else {
                TextMsg = String.valueOf(iSec) + mStrSecUnit;
            }

            if( mTv_ValueText != null )
                mTv_ValueText.setText(TextMsg);
        }
    }


    public SeekBar.OnSeekBarChangeListener MySeekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar arg0, int iProgress, boolean arg2) {
            // Reverses the mapping in onPrepareDialogBuilder, so progress 30 with min 5 gives the
            // value 35.
            mValue = iProgress + mMinValue;
            DisplayUpdate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    };


    @Override
    public void onDialogClosed(boolean positiveResult) {
        final SeekBarDialogPreference
                preference = getSeekBarDialogPreference();

        // A cancelled dialog or a value rejected by the change listener is dropped. Otherwise
        // mValue goes to the preference, which writes it only if it differs from its stored value.
        if (positiveResult && preference.callChangeListener(mValue)) {
            preference.saveValueName(mValue);
        }
    }

}
