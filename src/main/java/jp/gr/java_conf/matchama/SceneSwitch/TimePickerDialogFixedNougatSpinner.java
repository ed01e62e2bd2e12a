/*
 * Builds a TimePickerDialog and, when the theme's time picker mode reads as spinner, swaps the
 * picker's internal delegate for a newly built one through reflection. The constructor lets the
 * superclass build the dialog, then fixSpinner reads the mode through internal styleable ids and
 * finds the picker and its delegate field with findField. After the swap it reapplies the 24-hour
 * flag, the hour and minute, and the dialog as time-change listener. Any reflection failure is
 * rethrown as a RuntimeException.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** TimePickerDialog that replaces the picker's delegate with the spinner delegate when the theme asks for spinner mode */
public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog
{
	public TimePickerDialogFixedNougatSpinner(Context context,
	                             int themeResId,
	                             OnTimeSetListener listener,
	                             int hourOfDay, int minute,
								 boolean is24HourView)
	{
		super(context, themeResId, listener, hourOfDay, minute, is24HourView);
		// Runs after super, which creates the picker that fixSpinner reads back from the
		// mTimePicker field.
		fixSpinner(context, hourOfDay, minute, is24HourView);
	}

	private void fixSpinner(Context context,
			int hourOfDay, int minute,
			boolean is24HourView)
	{
		// Read the timePickerMode of the theme and switch to the spinner delegate if needed

		try {
			Class<?> idClass = Class.forName("com.android.internal.R$styleable");
			Field timePickerStyleableField
					= idClass.getField("TimePicker");
			int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
			final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
			Field timePickerModeStyleableField = idClass.getField("TimePicker_timePickerMode");
			int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
			// Mode 1 is treated as spinner, and it is also the value used when the theme sets no
			// mode.
			final int mode = a.getInt(timePickerModeStyleable, 1);
			a.recycle();

			// 1: spinner mode
			if (mode == 1) {
				TimePicker timePicker = (TimePicker) findField(TimePickerDialog.class, TimePicker.class, "mTimePicker").get(this);
				Field field = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
				Object delegate = field.get(timePicker);
				Class<?> spinnerDelegateClass;
				// On Lollipop the class named TimePickerClockDelegate is the target, and every
				// other version uses TimePickerSpinnerDelegate.
				if(Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP){
					spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
				} else {
					spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
				}

				// Nothing is rebuilt when the delegate already has the target class. Otherwise the
				// old delegate is cleared and the picker's child views removed before the new one
				// is built from the picker, the context and the timePickerStyle attribute.
				if (delegate.getClass() != spinnerDelegateClass) {
					field.set(timePicker, null);
					timePicker.removeAllViews();
					Constructor spinnerDelegateConstructor
							= spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
					spinnerDelegateConstructor.setAccessible(true);
					delegate = spinnerDelegateConstructor.newInstance(timePicker, context, null, android.R.attr.timePickerStyle, 0);
					field.set(timePicker, delegate);
					// The new delegate is not given the constructor's values, so the 24-hour flag,
					// the time and the listener are applied again here.
					timePicker.setIs24HourView(is24HourView);
					// setHour and setMinute exist from API 23 (M), and earlier versions use
					// setCurrentHour and setCurrentMinute.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						SetHourMinutes_OverM(timePicker, hourOfDay, minute);
					}else{
						SetHourMinutes_UnderM(timePicker, hourOfDay, minute);
					}
					timePicker.setOnTimeChangedListener(this);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void SetHourMinutes_OverM(TimePicker picker, int hourOfDay, int minute) {
		picker.setHour(hourOfDay);
		picker.setMinute(minute);
	}

	private void SetHourMinutes_UnderM(TimePicker picker, int hourOfDay, int minute)  {
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
	}
	/**
	 * Tries expectedName first. If that name is absent, it falls back to the first declared field
	 * whose type is exactly fieldClass, and returns null when neither matches. Only fields
	 * declared on objectClass itself are searched.
	 */
	private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
		try {
			Field field = objectClass.getDeclaredField(expectedName);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		// search for it if it wasn't found under the expected ivar name
		for (Field searchField : objectClass.getDeclaredFields()) {
			if (searchField.getType() == fieldClass) {
				searchField.setAccessible(true);
				return searchField;
			}
		}
		return null;
	}
}
