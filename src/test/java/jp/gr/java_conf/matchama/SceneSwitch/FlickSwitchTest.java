/*
 * Robolectric tests that drive the flick switch end to end. Preferences are set either directly or
 * by tapping through the options, flick settings and direction screens. The scene service is then
 * started, and the overlay it adds to the window manager is found, touched and checked. Results
 * are read from stored preferences, the window layout params, the selection broadcasts sent to the
 * service, toasts, and the shadowed keyguard, alarm and sensor services. The helpers for the app,
 * preferences, service start, waiting and screen navigation come from SceneKit and
 * OptionScreenTest.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.choose;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.open;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.screen;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.slide;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.startedFrom;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.tap;
import static jp.gr.java_conf.matchama.SceneSwitch.OptionScreenTest.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The flick switch: its settings and direction screens (reached from the options screen), and the
 * overlay the service shows as its trigger says, which switches scenes by flicks.
 */
@RunWith(RobolectricTestRunner.class)
public class FlickSwitchTest
{
	/** The flick switch overlay the service added to the window manager (the popup's floating menu is the other overlay). */
	static View overlay()
	{
		// Overlays that contain img_option belong to the popup's floating menu, so the first
		// overlay without it is the switch. If there is none, the test fails.
		for (View v : windowViews())
		{
			int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
			if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && v.findViewById(R.id.img_option) == null) return v;
		}
		throw new AssertionError("no flick switch overlay");
	}

	static boolean shown()
	{
		// Idles first so that pending show or hide work runs before visibility is read.
		idle();
		return overlay().getVisibility() == View.VISIBLE;
	}

	static int backgroundWidth(View v)
	{
		Drawable d = v.getBackground();
		// Returns -1 when the background is not a bitmap, and no real width equals -1.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		// Reads the hour in the default time zone, which is how the schedule hours 7 and 9 are
		// meant.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.getTriggerAtMs());
		return c.get(Calendar.HOUR_OF_DAY);
	}

	/** A finger put on the overlay and moved by (dx, dy) pixels. */
	static void flick(View overlay, int dx, int dy)
	{
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
		// Starts 10 px inside the overlay's window position. All three events share one down time,
		// with event times 50 and 60 ms later.
		float x = lp.x + 10, y = lp.y + 10;
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	static int lastSelectedScene()
	{
		// Returns -1 while no selection broadcast has been sent.
		Intent i = lastBroadcast(SVC + "EVENT_TO_SERVICE_SELECTED");
		return i == null ? -1 : i.getIntExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", -1);
	}

	/** The flick switch settings screen, opened from the options screen. */
	static Activity openFlickSettings() throws Exception
	{
		// Starts from the options screen, so the navigation tap and its wait spinner are covered
		// too.
		Activity options = open(new Intent(app(), Activity_SceneSwitchOption.class));
		tap(screen(options), "Flick_switch_settings");
		Activity flickSettings = open(startedFrom(options, Activity_FlickSwitchSettings.class));
		// The spinner tagged ProgressFragment must be gone once the settings screen has opened.
		assertNull("wait spinner left open", ((AppCompatActivity) options).getSupportFragmentManager().findFragmentByTag("ProgressFragment"));
		return flickSettings;
	}

	@Test
	public void settingsShowOverlayAndAFlickSwitchesToTheDirectionsScene() throws Exception
	{
		scene(0, "Home");
		scene(1, "Office");
		scene(2, "Night");
		prefs().edit().putInt("key_selected_scene", 0).commit();
		// The service runs with the switch turned off, so the overlay exists but is hidden.
		startService(execute());
		assertFalse(shown());

		Activity flickSettings = openFlickSettings();
		PreferenceFragmentCompat screen = screen(flickSettings);
		// Turning the switch on with trigger 0 shows it at once, and a transparency of 30 gives
		// window alpha (100 - 30) / 100 = 0.7.
		tap(screen, "preference_showflickswitch");
		choose(screen, "preference_showflickswitch_triggerofshowing", "0");
		slide(screen, "preference_flickswitchtransparency", 30);
		assertEquals(1, prefs().getInt("key_show_flickswitch", -1));
		assertEquals(30, prefs().getInt("key_flickswitch_trans", -1));
		assertTrue(shown());
		assertEquals(0.7f, ((WindowManager.LayoutParams) overlay().getLayoutParams()).alpha, 0.001f);

		// Direction 2's row starts the direction screen with PARAM_DIRECTION_NO 2, and that screen
		// shows the direction's title.
		tap(screen, "preference_flickswitch_main_direction_2");
		Intent direction = startedFrom(flickSettings, Activity_FlickSwitchDirectionSettings.class);
		assertEquals(2, direction.getIntExtra("PARAM_DIRECTION_NO", -1));
		Activity directionSettings = open(direction);
		assertEquals(app().getString(R.string.txt_Option_Title_FlickSwitch_Scene_2),
				screen(directionSettings).findPreference("preference_flickswitch_direction_title").getTitle().toString());
		// Choosing scene 2 stores key_flickswitch_scenes_2, and the main screen's summary then
		// shows that scene's name, Night.
		choose(screen(directionSettings), "preference_flickswitch_direction", "2");
		assertEquals(2, prefs().getInt("key_flickswitch_scenes_2", -1));
		assertEquals("Night", screen.findPreference("preference_flickswitch_main_direction_2").getSummary().toString());

		// A 100 px move to the right is direction 2, so the service receives scene 2 with trigger
		// 6.
		flick(overlay(), 100, 0);
		Intent selected = lastBroadcast(SVC + "EVENT_TO_SERVICE_SELECTED");
		assertNotNull("the flick switched no scene", selected);
		assertEquals(2, selected.getIntExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", -1));
		assertEquals(6, selected.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
		assertEquals(2, prefs().getInt("key_work_selected_current_scene", -1));
	}

	@Test
	public void screenOnShowsOverlayForItsTimeAndSkipsLockScreenScreenOffRelocksTimeChangeReArmsSchedules() throws Exception
	{
		// Switch on with trigger 1 and a disappear time of 1, lock skipping on, and schedule 0
		// enabled at hour 7.
		prefs().edit().putInt("key_show_flickswitch", 1).putInt("key_flickswitch_trigger", 1)
				.putInt("key_flickswitch_timedisappear", 1).putBoolean("key_last_skipslidelock", true)
				.putBoolean("key_schedule_onoff_0", true).putInt("key_schedule_hour_0", 7).commit();
		// A widget must exist so that the widget update broadcast sent on screen-on can be
		// checked.
		shadowOf(AppWidgetManager.getInstance(app())).createWidget(SceneSwitch.class, R.layout.layout_main);
		KeyguardManager keyguard = app().getSystemService(KeyguardManager.class);
		// The keyguard lock that the service takes is read through its shadow, to see whether it
		// is disabled.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
		startService(execute());
		assertFalse(shown());
		assertTrue(lock.isEnabled());

		// Screen-on shows the overlay, disables the lock, and sends SceneSwitch a widget update
		// flagged with UpdateTrigger.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(shown());
		assertFalse(lock.isEnabled());
		boolean widgetUpdated = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
		{
			widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
					&& i.getBooleanExtra("UpdateTrigger", false)
					&& SceneSwitch.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(widgetUpdated);
		// A disappear time of 1 must hide the overlay again within the 3 s wait.
		assertTrue("not hidden after its time", within(3000, () -> !shown()));

		// Screen-off turns the keyguard lock back on.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(lock.isEnabled());

		// Schedule 0 was armed at the start for 07:00; the clock change re-arms it from the
		// stored time.
		assertTrue(within(3000, () -> !alarms.getScheduledAlarms().isEmpty()));
		assertEquals(7, hourOf(alarms.getScheduledAlarms().get(0)));
		// The stored hour changes before ACTION_TIME_CHANGED. The alarm is then rebuilt from
		// preferences and replaced rather than added: there is still one alarm, now at 9.
		prefs().edit().putInt("key_schedule_hour_0", 9).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(9, hourOf(alarms.getScheduledAlarms().get(0)));
	}

	@Test
	public void onShakeTheOverlayShows() throws Exception
	{
		SensorManager sensors = app().getSystemService(SensorManager.class);
		// The accelerometer is added before the service starts, so the service can register its
		// listener on it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startService(execute());
		Activity flickSettings = openFlickSettings();
		PreferenceFragmentCompat screen = screen(flickSettings);
		tap(screen, "preference_showflickswitch");
		// Trigger 2 shows the switch on a shake, at shake level 10 and with a disappear time of 1,
		// so nothing shows before the shake.
		choose(screen, "preference_showflickswitch_triggerofshowing", "2");
		slide(screen, "preference_flickswitch_shakelevel", 10);
		slide(screen, "preference_showflickswitch_timetodisappear_ssb", 1);
		assertEquals(2, prefs().getInt("key_flickswitch_trigger", -1));
		assertEquals(10, prefs().getInt("key_flickswitch_shakelevel", -1));
		assertEquals(1, prefs().getInt("key_flickswitch_timedisappear", -1));
		assertFalse(shown());

		// A light shake, felt only at the most sensitive level.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 5f}).build());
		// One event of 5 on the z axis alone is enough at level 10.
		assertTrue(shown());
		assertTrue("not hidden after its time", within(3000, () -> !shown()));
	}

	@Test
	public void eachDirectionHasItsSceneShortMovesDoNotFlickAndALongPressMovesTheSwitch() throws Exception
	{
		SharedPreferences.Editor edit = prefs().edit().putInt("key_selected_scene", 0).putInt("key_show_flickswitch", 1);
		// Directions 1 to 7 each map to the scene with the same number, so the selected scene
		// equals the direction.
		for (int d = 1; d <= 7; d++) edit.putInt("key_flickswitch_scenes_" + d, d);
		edit.commit();
		ServiceController<SceneSwitchService> service = startService(execute());
		View o = overlay();
		assertTrue(shown());
		// moves[d-1] is the finger motion for direction d: 1 up, 2 right, 3 down, 4 left, 5
		// up-right, 6 down-right, 7 down-left. Screen y grows downward.
		int[][] moves = {{0, -100}, {100, 0}, {0, 100}, {-100, 0}, {80, -80}, {80, 80}, {-80, 80}};
		for (int d = 1; d <= 7; d++)
		{
			flick(o, moves[d - 1][0], moves[d - 1][1]);
			assertEquals("direction " + d, d, lastSelectedScene());
		}
		int sent = shadowOf(app()).getBroadcastIntents().size();
		// A 40 px diagonal is too short to flick, so not a single broadcast is sent.
		flick(o, 40, -40);
		assertEquals(sent, shadowOf(app()).getBroadcastIntents().size());
		// Up-left has no scene stored for its direction, so it shows the no-scene toast and
		// selects nothing.
		flick(o, -80, -80);
		assertEquals(app().getString(R.string.msg_FlickSwitch_Direction_NoScene), ShadowToast.getTextOfLatestToast());
		assertEquals(7, lastSelectedScene());

		// Held still, the switch enlarges; then it follows the finger and keeps its new place.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) o.getLayoutParams();
		int x = lp.x, y = lp.y;
		// The enlarged width is size_FlickSwitch times 1.5, truncated to an int.
		int enlarged = (int) (app().getResources().getDimension(R.dimen.size_FlickSwitch) * 1.5f);
		long t = SystemClock.uptimeMillis();
		o.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 10, y + 10, 0));
		assertTrue("no long press", within(3000, () -> backgroundWidth(o) == enlarged));
		// The finger moves (60, 40) from the down point. The stored position and the window x
		// follow it by the same amount, and no scene is selected.
		o.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 70, y + 50, 0));
		idle();
		o.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 70, y + 50, 0));
		idle();
		assertEquals(x + 60, prefs().getInt("key_flickswitch_x", -1));
		assertEquals(y + 40, prefs().getInt("key_flickswitch_y", -1));
		assertEquals(x + 60, ((WindowManager.LayoutParams) o.getLayoutParams()).x);
		assertEquals(7, lastSelectedScene());

		// The switch leaves the screen with the service.
		service.destroy();
		assertFalse(windowViews().contains(o));
	}
}
