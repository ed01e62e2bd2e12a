/*
 * Runs the dialog for a StepSeekBarDialogPreference: a seek bar with previous and next buttons
 * that move the value by one. onPrepareDialogBuilder copies the range, starting value and display
 * options from the preference into fields, maps the range onto zero-based progress, and wires up
 * the bar and the buttons. Both buttons change the value only through setProgress, so the bar's
 * listener is the one place that updates mValue and redraws the text through DisplayUpdate. On a
 * positive close that the change listener accepts, the value goes back to the preference through
 * saveValueName.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

//==========================================================================================
// ステップシークバーに改変したダイアログ表示のための    フラグメントシステム対応フラグメント
//==========================================================================================
public class StepSeekBarDialogFragment extends PreferenceDialogFragmentCompat {

    private int mMaxValue;
    private int mMinValue;
    private int mValue;
    private String mStrSuffix;
    private boolean mbShowEntryString = false;
    private String[] mStrEntryStrings = null;
    private String[] mStrValueStrings = null;
    private boolean mbMinSecShow = false;
    private boolean mbMinHourShow = false;
    private String mStrHourUnit = "°";
    private String mStrMinUnit = "'";
    private String mStrSecUnit = "\"";

    private TextView mTv_ValueText = null;
    private SeekBar mSeekBar;

    /**
     * Stores the key under the name PreferenceDialogFragmentCompat uses to look up the preference.
     */
    public static StepSeekBarDialogFragment newInstance(String key) {
        final StepSeekBarDialogFragment fragment = new StepSeekBarDialogFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }
    private StepSeekBarDialogPreference getStepSeekBarDialogPreference() {
        return (StepSeekBarDialogPreference) getPreference();
    }


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder){

        final StepSeekBarDialogPreference preference = getStepSeekBarDialogPreference();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_preference_dialog_stepseekbar, null);
        // Without the layout the base builder is used, and neither the bar nor the buttons get
        // wired.
        if( view == null ) {
            super.onPrepareDialogBuilder(builder);
            return;
        }

        TextView tvSeekBarTitle = view.findViewById(R.id.seekbar_title);
        String strStrignToDisp = preference.getmDialogMessage();
        int iDialogMsgColor = preference.getmDialogMessageColor();
        int iDialogMsgGravity = preference.getmDialogMessageGravity();

        if( tvSeekBarTitle != null ){
            tvSeekBarTitle.setTextColor(iDialogMsgColor);
            // Only a positive gravity is applied; 0 leaves the layout's own setting.
            if( iDialogMsgGravity > 0 ){
                tvSeekBarTitle.setGravity( iDialogMsgGravity );
            }
            if( strStrignToDisp != null )
                tvSeekBarTitle.setText(strStrignToDisp);
        }

        // The values are copied once, and the dialog works on these fields rather than on the
        // preference.
        mMaxValue = preference.getMax();
        mMinValue = preference.getMin();
        mValue = preference.getDefault();
        mbShowEntryString = preference.getShowEntryString();
        mStrEntryStrings = preference.getEntryArray();
        mStrValueStrings = preference.getValueArray();
        mbMinSecShow = preference.getMinSecShow();
        mbMinHourShow = preference.getHourMinShow();
        mStrSuffix = preference.getSuffix();
        mStrHourUnit = preference.getHourUnitText();
        mStrMinUnit = preference.getMinUnitText();
        mStrSecUnit = preference.getSecUnitText();

        mSeekBar = view.findViewById(R.id.seekbar);
        mTv_ValueText = view.findViewById(R.id.seekbar_value);

        if( mTv_ValueText != null ) {
            mTv_ValueText.setGravity(Gravity.CENTER_HORIZONTAL);
            mTv_ValueText.setTextSize( 32 );
            if(mSeekBar != null ){
                // Progress is zero-based, so min 1, max 10 and value 4 give a bar max of 9 and a
                // progress of 3.
                mSeekBar.setMax(mMaxValue - mMinValue);
                mSeekBar.setProgress(mValue - mMinValue);
            }
            // Needed because the listener is attached only below, so the setProgress call above
            // draws nothing.
            DisplayUpdate();
        }

        if( mSeekBar != null ) {
            mSeekBar.setOnSeekBarChangeListener(MySeekbarChangeListner);
        }

        // The layout must contain both buttons and the seek bar, since the handlers use them
        // without null checks.
        ImageButton ibPrevButton = view.findViewById( R.id.button_prev );
        ibPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at mMinValue. The new progress fires onProgressChanged, which recomputes
                // the same mValue from it and redraws. For example, min 1 and value 4 give value
                // 3, progress 2, and back to value 3.
                if(mValue > mMinValue )  {
                    mValue--;
                    mSeekBar.setProgress(mValue - mMinValue);
                }
            }
        });

        ImageButton ibNextButton = view.findViewById( R.id.button_next );
        ibNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous button and stops at mMaxValue.
                if(mValue < mMaxValue )  {
                    mValue++;
                    mSeekBar.setProgress(mValue - mMinValue);
                }
            }
        });

        builder.setView(view);
        super.onPrepareDialogBuilder(builder);
    }



    /**
     * Modes are tried in order: entry labels, then minutes and seconds, then hours and minutes,
     * then the plain number with its suffix, so an earlier flag hides a later one. Entry values
     * must parse as decimal integers, or NumberFormatException is thrown.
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
        } else if (mbMinSecShow == true) {
            String TextMsg;
            // The value counts seconds here. With the preference's units left at their initial
            // values, 125 gives 2'5" and 45 gives 45"; seconds are not zero-padded.
            int iMin = mValue / 60;
            int iSec = mValue - iMin * 60;
            if( iMin > 0 ) {
                TextMsg = String.valueOf(iMin) + mStrMinUnit + String.valueOf(iSec) + mStrSecUnit;
            }  else {
                TextMsg = String.valueOf(iSec) + mStrSecUnit;
            }

            if( mTv_ValueText != null )
                mTv_ValueText.setText(TextMsg);

        } else if ( mbMinHourShow == true ) {
            String TextMsg;
            // The value counts minutes here. With the initial units, 90 gives 1°30', 120 drops the
            // zero part to 2°, and 45 gives 45'.
            int iMin = mValue / 60;
            int iSec = mValue - iMin * 60;
            if( iMin > 0 ) {
                if( iSec > 0 )
                    TextMsg = String.valueOf(iMin) + mStrHourUnit + String.valueOf(iSec) + mStrMinUnit;
                else
                    TextMsg = String.valueOf(iMin) + mStrHourUnit;
            }  else {
                TextMsg = String.valueOf(iSec) + mStrMinUnit;
            }

            if( mTv_ValueText != null )
                mTv_ValueText.setText(TextMsg);

        }
        else {
            String TextMsg = String.valueOf(mValue);
            if( mTv_ValueText != null)
                mTv_ValueText.setText(mStrSuffix != null ? TextMsg.concat(mStrSuffix) : TextMsg);
        }
    }

    public SeekBar.OnSeekBarChangeListener MySeekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar arg0, int iProgress, boolean arg2) {
            // Every value change, from a drag or a button, passes through here; progress 2 with
            // min 1 becomes the value 3.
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
        final StepSeekBarDialogPreference
                preference = getStepSeekBarDialogPreference();

        // A cancelled or rejected value is dropped; otherwise the preference decides whether the
        // accepted value is stored.
        if (positiveResult && preference.callChangeListener(mValue)) {
            preference.saveValueName(mValue);
        }
    }

}
