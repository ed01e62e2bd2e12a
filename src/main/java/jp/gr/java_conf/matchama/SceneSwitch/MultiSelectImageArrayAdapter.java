/*
 * Fills a multi-select list in which each row shows an image and a label, with an orange
 * background for selected rows and white for the rest. Selection is held in the Boolean array
 * passed in. selectIndex and unselectIndex change that array in place, so the caller's array holds
 * the same marks the rows are drawn from.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MultiSelectImageArrayAdapter extends ArrayAdapter<CharSequence> {

	private Drawable[] drawables = null;
	/**
	 * Held by reference and may be shorter than the list; indexes past its end count as unselected
	 * when drawing and are ignored by the setters.
	 */
	private Boolean[] selecteds = null;

	private int mSelectedBackColor = Color.rgb(252, 189, 59); //強調用オレンジ
	private int mNormalBackColor = Color.WHITE;
	private int mTextColor = Color.BLACK;

	public MultiSelectImageArrayAdapter(
			Context context, int resource, CharSequence[] objects,
			Drawable[] drawables,
			Boolean[] selecteds) {
		super(context, resource, objects);

		this.drawables = drawables;
		this.selecteds = selecteds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_multiselectlist, parent, false);

		//Image
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageDrawable(drawables[position]);

		//Text
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(getItem(position));
		//set color
		textView.setTextColor(mTextColor);

		boolean selected = false;
		// Positions past the end of the array are drawn unselected; for example, 5 labels with a
		// 3-element array leave rows 3 and 4 white.
		if (position < selecteds.length) {
			selected = selecteds[position];
		}

		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		if (selected) {
			layout.setBackgroundColor(mSelectedBackColor);
		} else {
			layout.setBackgroundColor(mNormalBackColor);
		}

		return view;
	}

	public void selectIndex(int index) {
		if (index < selecteds.length) {
			selecteds[index] = true;
		}
	}

	public void unselectIndex(int index) {
		if (index < selecteds.length) {
			selecteds[index] = false;
		}
	}

}
