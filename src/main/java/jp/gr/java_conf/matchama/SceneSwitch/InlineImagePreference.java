/*
 * Puts a fixed drawable into the row's view with id iv_inline_image when the layout has one; the
 * image is set again on every bind, so recycled rows show it too.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class InlineImagePreference extends Preference {
	private int mImageResourceId = R.drawable.ic_flickswitch_inlineimage;
	private ImageView mInlineImageView = null;

	public InlineImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		mInlineImageView = (ImageView) holder.itemView.findViewById(R.id.iv_inline_image);

		if (mInlineImageView != null) {
			mInlineImageView.setImageResource(mImageResourceId);
		}
	}
}
