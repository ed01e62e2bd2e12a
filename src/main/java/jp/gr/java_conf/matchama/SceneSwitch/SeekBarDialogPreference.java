/*
 * Holds the range, current value and display options for a seek-bar dialog, and persists the
 * chosen value as an int. The constructor reads the message, suffix, range and text color from XML
 * attributes, and code can override them through the setters before the dialog opens.
 * SeekBarDialogFragment reads everything through the getters when it builds its view, and calls
 * saveValueName with the result when the dialog is accepted.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/*==========================================================================================
 * 設定画面改変のために新    シークバーダイアログ
 *==========================================================================================*/
public class SeekBarDialogPreference extends DialogPreference {

    /**
     * Range bounds read by the dialog; the seek bar covers mMax minus mMin steps.
     */
    private int mMin;
    private int mMax;
    /**
     * The value shown when the dialog opens, also compared against in saveValueName. It is 0 until
     * setDefault or saveValueName sets it.
     */
    private int mDefault;
    private String mDialogMessage;
    private String mSuffix;
    private int mTextColor;
    private int mTextGravity = 0;
    /**
     * Parallel arrays in which mValues[i] is an integer in text form, labelled by mEntries[i]. The
     * dialog uses them only when mbShowEntry is true.
     */
    private String[] mEntries = null;
    private String[] mValues = null;
    private boolean mbShowEntry = false;
    private boolean mbMinSecShow = false;
    private String mStrMinUnit  = "'";
    private String mStrSecUnit = "\"";


    /**
     * Attribute namespaces: dialogMessage, text and max come from the platform namespace, min from
     * the app-local one.
     */
    private static final String androidns="http://schemas.android.com/apk/res/android";
    private static final String appattr = "http://schemas.android.com/apk/res-auto";

    public SeekBarDialogPreference(
            Context context, AttributeSet attrs) {
        super(context, attrs);

        int iIdToGet;
        // A resource reference is resolved to its string. Otherwise the literal attribute text is
        // taken, which is null if the attribute is absent.
        iIdToGet = attrs.getAttributeResourceValue( androidns,"dialogMessage", 0 );
        if( iIdToGet != 0 )
            mDialogMessage = context.getString(iIdToGet);
        else
            mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");

        iIdToGet = attrs.getAttributeResourceValue( androidns, "text", 0 );
        if( iIdToGet != 0 )
            mSuffix = context.getString(iIdToGet);
        else
            mSuffix = attrs.getAttributeValue(androidns, "text");

        // When these attributes are missing, min is 0 and max is 100.
        mMin = attrs.getAttributeIntValue(appattr, "min", 0);
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        // Reads the color at index 6 of the styled array, or opaque black if it is unset. The
        // array is recycled right after and must not be used later.
        mTextColor = a.getColor(6, 0xFF000000);
        setDialogLayoutResource(R.layout.layout_preference_dialog_seekbar);
        a.recycle();
    }


    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Reports -1 when the default-value attribute has no integer.
        return ta.getInt(index, -1);
    }


    @Override
    public void setDialogMessage(CharSequence dialogMessage) {
        // Keeps the dialog's own copy in step with the base class. The cast requires a String, so
        // any other CharSequence type throws ClassCastException.
        mDialogMessage = (String)dialogMessage;
        super.setDialogMessage(dialogMessage);
    }


    public void saveValueName( int iValue ) {
        // An unchanged value causes no write and no refresh. A new value updates the cached value,
        // stores it and notifies listeners so the shown preference can be rebuilt.
        if (mDefault!= iValue) {
            mDefault = iValue;
            persistInt(iValue);
            notifyChanged();
        }
    }

    public int getDefault(){
        return mDefault;
    }

    public String[] getEntryArray(){
        return mEntries;
    }

    public int getMax() {
        return mMax;
    }

    public int getMin(){
        return mMin;
    }

    public boolean getMinSecShow(){ return mbMinSecShow; }


    public String getMinUnitText() { return mStrMinUnit; }
    public String getSecUnitText() { return mStrSecUnit; }

    public boolean getShowEntryString(){ return mbShowEntry; }

    public String getSuffix(){
        return mSuffix;
    }

    public String[] getValueArray(){
        return mValues;
    }

    String getmDialogMessage(){
        return mDialogMessage;
    }

    int getmDialogMessageColor(){
        return mTextColor;
    }

    int getmDialogMessageGravity(){ return mTextGravity; }


    public void setDefault( int iDefault ){
        mDefault = iDefault;
    }

    /**
     * Stores the caller's arrays themselves, not copies. The entry array must be at least as long
     * as the value array, since the dialog indexes it with positions found in the value array.
     */
    public void setEntryAndValueArray( String[] entries, String[] values ){
        mEntries = entries;
        mValues = values;
    }

    public void setGravity( int iGravity ){
        mTextGravity = iGravity;
    }

    public void setMax( int iMax ){
        mMax = iMax;
    }

    public void setMin( int iMin ){
        mMin = iMin;
    }

    public void setMinSecShow( boolean bShow ){ mbMinSecShow = bShow; }
    public void setMinSecUnitText(String strMin, String strSec ){
        mStrMinUnit = strMin;
        mStrSecUnit = strSec;
    }


    public void setShowEntryString( boolean bShow ){
        mbShowEntry = bShow;
    }

    public void setSuffix( String strSuffix ){
        mSuffix = strSuffix;
    }

    public void setTextColor(int iColor ){
        mTextColor = iColor;
    }


}
