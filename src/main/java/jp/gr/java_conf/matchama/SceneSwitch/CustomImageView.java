/*
 * An AppCompatImageView whose performClick runs the normal click handling but always reports the
 * click as handled.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView
{
    public CustomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean performClick()
    {
        super.performClick();
        return true;
    }
}
