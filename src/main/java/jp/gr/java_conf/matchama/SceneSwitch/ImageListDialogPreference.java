/*
 * Extends ListPreference with one image per entry and a flag that selects the big-image row
 * layout. It keeps its own copies of the entries, the values and the selected string, which the
 * dialog fragment reads. The XML constructor reads the flag and an array of icon names from styled
 * attributes and turns each name into a drawable. The setters copy entries and values into the
 * local arrays. saveValueName persists a new selection and notifies listeners, while setValue only
 * records it in memory.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.ListPreference;

public class ImageListDialogPreference extends ListPreference {
	private boolean mBigImage = false;				//イメージを大きくするならばtrue
	private CharSequence[] mEntries = null;			//表示名配列
	private CharSequence[] mEntryValues = null;		//内部値配列
	private Drawable[] drawables = null;			//画像配列
	private String mStrSelected = "";				//選択中の項目
	/**
	 * The resource-id setters use this to load their arrays and leave the local copies unchanged
	 * while it is still null.
	 */
	private Context mContext;

	@Override
	public void setEntryValues(int entryValuesResId) {
		super.setEntryValues(entryValuesResId);
		if (mContext != null) {
			mEntryValues = mContext.getResources().getStringArray(entryValuesResId);
		}
	}

	@Override
	public void setEntryValues(CharSequence[] entryValues) {
		super.setEntryValues(entryValues);
		if (entryValues != null) {
			mEntryValues = entryValues;
		}
	}

	@Override
	public void setEntries(int entriesResId) {
		super.setEntries(entriesResId);
		if (mContext != null) {
			mEntries = mContext.getResources().getStringArray(entriesResId);
		}
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		if (entries != null) {
			mEntries = entries;
		}
	}


	public ImageListDialogPreference(Context context) {
		super(context);
		mContext = context;
	}

	//XMLで使用するときのコンストラクタ
	public ImageListDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		// Counts the attributes of the styleable: index 0 is the big-image flag, and the last
		// index is the icon array.
		int cntAttr = a.length();
		// The flag is read only when there are at least two attributes, so with a single attribute
		// index 0 is taken as the icon array.
		if (cntAttr > 1) {
			//第0属性入手
			mBigImage = a.getBoolean(0, false);
		}
		if (cntAttr > 0) {
			//第最終属性入手
			int resId = a.getResourceId((cntAttr - 1), -1);
			if (resId != -1) {
				String[] ary = context.getResources().getStringArray(resId);
				int cntIcon = ary.length;
				if (cntIcon > 0) {
					drawables = new Drawable[cntIcon];
					String filename = "";
					int drid = 0;
					for (int i = 0; i < cntIcon; i++) {
						// Keeps the text between the first slash and the last dot, so
						// "res/drawable/icon.png" becomes "drawable/icon", which getIdentifier
						// resolves as type/name in this package.
						filename = ary[i].substring(ary[i].indexOf('/') + 1, ary[i].lastIndexOf('.'));
						drid = context.getResources().getIdentifier(filename, null, context.getPackageName());
						if (drid != 0) {
							drawables[i] = ResourcesCompat.getDrawable(context.getResources(), drid, null);
						} else {
							// The second attempt drops everything up to the first slash and forces
							// the drawable type, so "mipmap/icon" becomes "drawable/icon"; a name
							// with no slash just gets the prefix.
							filename = filename.substring(filename.indexOf('/') + 1);
							filename = "drawable/" + filename;
							drid = context.getResources().getIdentifier(filename, null, context.getPackageName());
							if (drid != 0) {
								drawables[i] = ResourcesCompat.getDrawable(context.getResources(), drid, null);
							} else {
								//no icon
								drawables[i] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_list_icon_none, null);
							}
						}
					}

				}
			}
		}

		a.recycle();

		// Copies the entries and values from the superclass after construction, so the local
		// arrays match them whichever setters ran earlier.
		mEntries  = getEntries();
		mEntryValues = getEntryValues();
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// Without a stored value or an XML default, mStrSelected stays "".
		String value = getPersistedString((String) defaultValue);
		if (value != null) {
			mStrSelected = value;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	public String retrieveValueName() {
		return getPersistedString("");
	}

	/**
	 * Copies the array, so later changes to dr do not reach the dialog; an empty array keeps the
	 * previous images.
	 */
	public void setImages(Drawable[] dr) {
		int cnt = dr.length;
		if (cnt > 0) {
			drawables = new Drawable[cnt];
			System.arraycopy(dr, 0, drawables, 0, cnt);
		}
	}

	public int getEntryCount() {
		return mEntryValues.length;
	}

	/**
	 * Ignores null and skips persisting and notifying when the value equals the current selection.
	 */
	public void saveValueName(String value) {
		if ((value != null) && (!mStrSelected.equals(value))) {
			mStrSelected = value;
			persistString(value);
			notifyChanged();
		}
	}

////////////////////////////////////
public boolean getBigImages() {
	return mBigImage;
}

public void setBigImages(boolean on) {
	if (on) {
		mBigImage = true;
	} else {
		mBigImage = false;
	}
}

public CharSequence[] getDialogEntries() {
	return mEntries;
}

public CharSequence[] getDialogEntryValues() {
	return mEntryValues;
}

public Drawable[] getImages() {
	return drawables;
}

public String getmStrSelected() {
	return mStrSelected;
}

/**
 * Only records the selection in memory, without persisting or notifying, so values chosen in the
 * dialog are saved through saveValueName.
 */
@Override
public void setValue(String value) {
	if (value != null) {
		mStrSelected = value;
	}
}

}
