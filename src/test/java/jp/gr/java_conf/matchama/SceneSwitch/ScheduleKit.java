package jp.gr.java_conf.matchama.SceneSwitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Small shared means of the schedule tests: prefs, the running service, alarms, waiting. */
final class ScheduleKit
{
	static final String SVC = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.";
	static final String SS = "jp.gr.java_conf.matchama.SceneSwitch.";

	private ScheduleKit() {}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("SceneSwitch_Pref", 0);
	}

	/** Pref key of today's weekday for schedule n, e.g. "key_schedule_tue_2"; offset 1 = tomorrow. */
	static String dayKey(int n, int offset)
	{
		String[] names = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return "key_schedule_" + names[c.get(Calendar.DAY_OF_WEEK) - 1] + "_" + n;
	}

	/**
	 * Grants what the service checks at its start (as the splash screen would) and creates it; with
	 * an intent it is also started with it.
	 */
	static SceneSwitchService startService(Intent intent)
	{
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_SETTINGS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
		ServiceController<SceneSwitchService> service = Robolectric.buildService(SceneSwitchService.class, intent).create();
		if (intent != null) service.startCommand(0, 1);
		idle();
		return service.get();
	}

	/** The scene popup's schedule menu item (id 4), as the user opens the schedule list. */
	static Activity openScheduleList()
	{
		// the popup asks to dismiss the keyguard; Robolectric's shadow wants a locked one for a null callback
		shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		Activity select = Robolectric.buildActivity(Activity_SceneSelect.class).setup().get();
		idle();
		shadowOf(select).clickMenuItem(4);
		Intent started = shadowOf(select).getNextStartedActivity();
		assertEquals(Activity_TimerScheduleList.class.getName(), started.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(Activity_TimerScheduleList.class, started).setup().get();
		idle();
		return list;
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image view shows. */
	static int icon(Activity a, int id)
	{
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ShadowAlarmManager alarms()
	{
		return shadowOf(app().getSystemService(AlarmManager.class));
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, up to 5 s (the app works on raw threads). */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; Thread.sleep(10))
		{
			idle();
			if (condition.getAsBoolean()) return;
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The app's broadcasts so far with the given action. */
	static List<Intent> sent(String action)
	{
		List<Intent> out = new ArrayList<>();
		for (Intent i : shadowOf(app()).getBroadcastIntents())
		{
			if (action.equals(i.getAction())) out.add(i);
		}
		return out;
	}
}
