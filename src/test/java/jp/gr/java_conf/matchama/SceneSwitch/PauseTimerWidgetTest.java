/*
 * Checks the pause-schedule widget through a shadowed widget host. The widget is placed while the
 * schedules are paused, and the service start this triggers is run so the image is painted. Two
 * taps then toggle the pause flag and the image back and forth. The first tap's state-changed
 * broadcast is counted.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pause widget shows whether the schedules are paused; a tap pauses or resumes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneKit.WidgetShadow.class)
public class PauseTimerWidgetTest
{
	@Test
	public void tapPausesAndResumesAndTheImageShowsIt() throws Exception
	{
		prefs().edit().putInt("key_pause_timerschedule", 1).commit();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app());
		// placing the widget updates it, which starts the service with trigger 7 to paint it
		int id = shadowOf(widgets).createWidget(AppWidget_PauseTimerSchedule.class, R.layout.layout_pausetimerscheduleappwidget);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(7, start.getIntExtra("ServiceTrigger", -1));
		// The captured start is run so the widget is painted before the first image check.
		startService(start);
		assertEquals(R.drawable.ic_widget_pausetimerschedule_paused, image(widgets, id));

		// Each tap clicks the image view itself and then idles so the flag and the repaint have
		// settled.
		tap(widgets, id);
		assertEquals(0, prefs().getInt("key_pause_timerschedule", -1));
		assertEquals(R.drawable.ic_widget_pausetimerschedule_running, image(widgets, id));
		assertEquals(1, sent(SVC + "EVENT_PAUSETIMER_STATE_CHANGED").size());

		tap(widgets, id);
		assertEquals(1, prefs().getInt("key_pause_timerschedule", -1));
		assertEquals(R.drawable.ic_widget_pausetimerschedule_paused, image(widgets, id));
	}

	private static ImageView view(AppWidgetManager widgets, int id)
	{
		return shadowOf(widgets).getViewFor(id).findViewById(R.id.PauseTimerScheduleImage);
	}

	private static void tap(AppWidgetManager widgets, int id)
	{
		view(widgets, id).performClick();
		idle();
	}

	private static int image(AppWidgetManager widgets, int id)
	{
		// The drawable's shadow records the resource it was made from, so images are compared by
		// resource id.
		return shadowOf(view(widgets, id).getDrawable()).getCreatedFromResId();
	}
}
