/*
 * Fills a single-choice list where each row shows an image beside a label, and checks the row at
 * the stored index. The dialog fragment creates it with the index of the current value, and
 * getIndex and setIndex read or move that mark.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	/**
	 * The array is read by row position, so it needs at least as many entries as there are labels.
	 */
	private Drawable[] drawables = null;
	private int index;
	private int resource;

	public ImageArrayAdapter(Context context, int resource,
			CharSequence[] objects, Drawable[] drawables, int index) {
		super(context, resource, objects);
		this.index = index;
		this.drawables = drawables;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		// Each call inflates a fresh row, so every row starts unchecked and only the row equal to
		// index gets checked; the layout must contain the ids image and check.
		View view = inflater.inflate(resource, parent, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageDrawable(drawables[position]);

		CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.check);
		textView.setText(getItem(position));

		if (position == index) textView.setChecked(true);

		return view;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
