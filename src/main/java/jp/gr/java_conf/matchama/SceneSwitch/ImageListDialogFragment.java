/*
 * Shows the image list preference as an AlertDialog of image rows and stores the value of the
 * tapped row. onPrepareDialogBuilder reads the entries, values, images and current selection from
 * the preference, finds the row to check, and gives the builder an ImageArrayAdapter with this
 * fragment as the listener. A row tap reaches onClick as a non-negative index. That index is
 * mapped to an entry value and passed to onDialogClosed, which asks the preference's change
 * listener and saves the value if the listener accepts it.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ImageListDialogFragment extends PreferenceDialogFragmentCompat {

	private String mStrValue;

	/**
	 * PreferenceDialogFragmentCompat uses the "key" argument to look up its preference, so
	 * getPreference() depends on this bundle.
	 */
	public static ImageListDialogFragment newInstance(String key) {
		ImageListDialogFragment fragment = new ImageListDialogFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("key", key);

		fragment.setArguments(bundle);
		return fragment;
	}

	private ImageListDialogPreference getImageListDialogPreference() {
		return (ImageListDialogPreference) getPreference();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ImageListDialogPreference preference = getImageListDialogPreference();

		int indexSelected = 0;

		CharSequence[] entries = preference.getDialogEntries();
		CharSequence[] entryValues = preference.getDialogEntryValues();

		// Matching ignores case and trims both sides, and the first row stays checked when nothing
		// matches; for example, a stored " Foo" matches the value "foo" at i = 2, so row 2 is
		// checked.
		mStrValue = preference.getmStrSelected().trim();

		if (mStrValue != null) {
			for (int i = 0; i < entryValues.length; i++) {
				String value = entryValues[i].toString().trim();
				if (mStrValue.equalsIgnoreCase(value)) {
					// Found it.
					indexSelected = i;
					break;
				}
			}
		}

		final int layoutId = preference
				.getBigImages() ? R.layout.layout_bigimagelistpreference
				: R.layout.layout_imagelistpreference;

		Drawable[] images = preference.getImages();

		ListAdapter adapter = new ImageArrayAdapter(getContext(),
				layoutId, entries, images, indexSelected);

		builder.setAdapter(adapter, this);
		builder.setNegativeButton(android.R.string.cancel, this);
		builder.setPositiveButton(null, this);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		super.onClick(dialog, which);

		CharSequence[] values = getImageListDialogPreference()
				.getDialogEntryValues();

		// Row taps give indexes 0 to n-1, while button presses give negative constants such as the
		// cancel button's, so buttons never reach this save path.
		if (which >= 0 && which < values.length) {
			CharSequence val = values[which];
			if (val != null) {
				mStrValue = val.toString();
				onDialogClosed(true);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		return (AlertDialog) d;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		ImageListDialogPreference preference = getImageListDialogPreference();
		// The value is stored only when the change listener accepts it; cancelling passes false
		// and leaves the stored value unchanged.
		if (positiveResult && preference.callChangeListener(mStrValue)) {
			preference.saveValueName(mStrValue);
		}
	}
}
