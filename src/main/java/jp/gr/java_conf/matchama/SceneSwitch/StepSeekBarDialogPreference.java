package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.preference.DialogPreference;

/** Dialog preference with a step seek bar. Its attributes are read from two xml name spaces: <p> android namespace:
 * 	xmlns:android="http://schemas.android.com/apk/res/android" and <p> application name space:
 * 	xmlns:dm="http://schemas.android.com/apk/res-auto" */
public class StepSeekBarDialogPreference extends DialogPreference
{
	/**
	 * Two namespaces are read: dialogMessage, text and max from the android one, and min from
	 * res-auto.
	 */
	private static final String	androidns		= "http://schemas.android.com/apk/res/android";
	private static final String	appattr			= "http://schemas.android.com/apk/res-auto";

	private int mDefault;
	private int mTextGravity = 0;
	private int mTextColor;
	private int mMin;
	private int mMax;

	private String[] mEntries	= null;
	private String[] mValues	= null;

	private String	mSuffix;
	private String mDialogMessage;

	private boolean	mbShowEntry		= false;
	private boolean	mbMinSecShow	= false;
	private boolean	mbHourMinShow	= false;

	private String mStrHourUnit = "°";
	private String mStrMinUnit = "'";
	private String mStrSecUnit = "\"";

	// for spin(prev, next button)
	private ImageButton mButtonPrev = null;
	private ImageButton mButtonNext = null;


	public StepSeekBarDialogPreference(Context context, AttributeSet attrs)
	{
		super(context,attrs);

		// dialog message
		int min_id = attrs.getAttributeResourceValue(androidns, "dialogMessage", 0);
		// A resource reference wins. Otherwise the literal attribute text is used, which is null
		// when the attribute is absent.
		if (min_id != 0)
			mDialogMessage =context.getString(min_id);
		else
			mDialogMessage =attrs.getAttributeValue(androidns, "dialogMessage");

		// suffix
		int now_id = attrs.getAttributeResourceValue(androidns, "text", 0);
		if (now_id != 0)
			mSuffix =context.getString(now_id);
		else
			mSuffix =attrs.getAttributeValue(androidns, "text");

		// min
		mMin = attrs.getAttributeIntValue(appattr, "min", 0);

		// max
		mMax = attrs.getAttributeIntValue(androidns, "max", 100);

		// Only the text colour comes from this styled array, and it is black when unset.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		mTextColor = a.getColor(6, Color.BLACK);
		setDialogLayoutResource(R.layout.layout_preference_dialog_stepseekbar);
		// Recycle only after every value is read, because a recycled TypedArray must not be
		// accessed again.
		a.recycle();
	}

	/**
	 * This constructor reads no attributes. Min, max and colour stay 0 and no dialog layout is set
	 * until setters are called.
	 */
	public StepSeekBarDialogPreference(Context context)
	{
		super(context);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Yields -1 when the preference declares no default value.
		return a.getInt(index, -1);
	}

	@Override
	public void setDialogMessage(CharSequence dialogMessage)
	{
		// Callers must pass a String, because the cast throws ClassCastException for any other
		// CharSequence.
		mDialogMessage =(String)dialogMessage;
		super.setDialogMessage(dialogMessage);
	}


	public void saveValueName(int value)
	{
		// It persists and notifies only on change, so saving the current value writes nothing and
		// refreshes nothing. Since mDefault starts at 0, a first save of 0 is also skipped unless
		// setDefault ran before.
		if (mDefault != value)
		{
			mDefault		= value;
			persistInt(mDefault);
			notifyChanged();
		}
	}

	public int getDefault(){ return mDefault; }

	public String[] getEntryArray()
	{
		return mEntries;
	}

	public boolean getHourMinShow(){ return mbHourMinShow; }
	public String getHourUnitText(){ return mStrHourUnit; }
	public int getMax()
	{
		return mMax;
	}

	public int getMin()
	{
		return mMin;
	}

	public boolean getMinSecShow(){ return mbMinSecShow; }
	public String getMinUnitText(){ return mStrMinUnit; }
	public String getSecUnitText(){ return mStrSecUnit; }

	public boolean getShowEntryString(){ return mbShowEntry; }

	public String getSuffix(){ return mSuffix; }

	public String[] getValueArray(){ return mValues; }

	String getmDialogMessage(){ return mDialogMessage; }	// get Dialog Message String
	int getmDialogMessageColor(){ return mTextColor; }		// get Dialog Message Color
	int getmDialogMessageGravity(){ return mTextGravity; }	// get Dialog Message Location

	/**
	 * Updates the cached value only, with no persist and no notify. saveValueName compares against
	 * it.
	 */
	public void setDefault(int aDef){ mDefault = aDef; }

	public void setEntryAndValueArray(String[] entries, String[] values)
	{
		mEntries = entries;
		mValues = values;
	}

	/** set dialog message text gravity */
	public void setGravity(int gravity)
	{
		mTextGravity = gravity;
	}

	/** set true if you need hour and minute from minute
	 * @param show */
	public void setHourMinShow(boolean show)
	{
		mbHourMinShow = show;
	}

	/** set Max Value */
	public void setMax(int maxval)
	{
		mMax = maxval;
	}

	/** set Minimum Value */
	public void setMin(int minval)
	{
		mMin = minval;
	}

	/**
	 * This and setMinSecUnitText both write mStrMinUnit, so whichever runs last sets the minute
	 * unit.
	 */
	public void setMinHourUnitText(String hoursign, String minsign)
	{
		mStrHourUnit = hoursign;
		mStrMinUnit = minsign;
	}

	/** set true if you need minute and second from second
	 * @param show */
	public void setMinSecShow(boolean show)
	{
		mbMinSecShow = show;
	}

	/** set unit string for seekbar text */
	public void setMinSecUnitText(String min, String sec)
	{
		mStrMinUnit = min;
		mStrSecUnit = sec;
	}

	/** set entrystring(when true, show entrystring on TextView) */
	public void setShowEntryString(boolean show)
	{
		mbShowEntry = show;
	}

	public void setSuffix(String suffix){ mSuffix = suffix; }

	/** set dialog message text color */
	public void setTextColor(int color){ mTextColor = color; }

}
