package jp.gr.java_conf.matchama.SceneSwitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

/** The shared steps of the tests: prefs, permissions, the running service, scenes, what the app started or sent, waiting. */
final class SceneKit
{
	static final String SVC = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.";
	static final String SS = "jp.gr.java_conf.matchama.SceneSwitch.";
	static final String SCENENO_EXTRA = SVC + "EVENT_SELECTED_SCENENO";

	private SceneKit() {}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 10 s) for work the app does on its own threads, idling the main looper meanwhile. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		if (!within(10000, done)) throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Polls the condition, idling the main looper, for up to ms of real time (the app works on its
	 * own threads, and the service hides the flick overlay and detects long presses on
	 * java.util.Timer threads).
	 */
	static boolean within(long ms, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.nanoTime() + ms * 1_000_000L;
		while (true)
		{
			idle();
			if (condition.getAsBoolean()) return true;
			if (System.nanoTime() > end) return false;
			Thread.sleep(10);
		}
	}

	/** The runtime permissions the splash screen asks for. */
	static void grantRuntime()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.BLUETOOTH_CONNECT);
	}

	/** Everything PermissionsLib.CheckAllNecessaryPermissions asks for, as after the splash screen. */
	static void grantAll()
	{
		grantRuntime();
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
	}

	/** The service start that the main screen's Execute button sends (trigger 1). */
	static Intent execute()
	{
		return new Intent(app(), SceneSwitchService.class).putExtra("ServiceTrigger", 1);
	}

	/**
	 * Grants everything and creates the service, as the system runs it; with an intent it is also
	 * started with it.
	 */
	static ServiceController<SceneSwitchService> startService(Intent intent)
	{
		grantAll();
		ServiceController<SceneSwitchService> service = Robolectric.buildService(SceneSwitchService.class, intent).create();
		if (intent != null) service.startCommand(0, 1);
		idle();
		return service;
	}

	/**
	 * The service as the main screen's Execute button starts it (trigger 1), waiting until its
	 * thread has re-applied the current scene (it posts a new notification, then lets go of the
	 * service's lock).
	 */
	static ServiceController<SceneSwitchService> startServiceAndWait() throws InterruptedException
	{
		grantAll();
		ServiceController<SceneSwitchService> service = Robolectric.buildService(SceneSwitchService.class, execute()).create();
		Notification created = shadowOf(service.get()).getLastForegroundNotification();
		service.startCommand(0, 1);
		waitFor("scene re-applied", () -> shadowOf(service.get()).getLastForegroundNotification() != created);
		synchronized (service.get())
		{
			idle();
		}
		return service;
	}

	/** An enabled scene with a name and nothing else. */
	static void scene(int no, String name)
	{
		prefs().edit().putInt("key_sceneenabled_" + no, 1).putString("key_scenename_" + no, name).commit();
	}

	/** A scene as the first-run screen and the editor's view tab store it. */
	static void scene(int no, String name, int iconCode, boolean enabled)
	{
		prefs().edit().putString("key_scenename_" + no, name).putInt("key_sceneiconcode_" + no, iconCode)
				.putInt("key_sceneenabled_" + no, enabled ? 1 : 0).putInt("key_displayname_" + no, 1).commit();
	}

	/** Scenes 0..count-1 named "Scene N", enabled, built-in icon N+1; scene `selected` is current. */
	static void defineScenes(int count, int selected)
	{
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < count; i++)
		{
			e.putString("key_scenename_" + i, "Scene " + i).putInt("key_sceneenabled_" + i, 1)
					.putInt("key_sceneiconcode_" + i, i + 1);
		}
		e.putInt("key_selected_scene", selected).commit();
	}

	/** A scene whose only setting is auto-rotate on, under the given name; auto-rotate is off meanwhile. */
	static void autoRotateScene(int no, String name)
	{
		prefs().edit().putString("key_scenename_" + no, name).putInt("key_sceneiconcode_" + no, 1)
				.putInt("key_state_autorotate_" + no, 1).commit();
		Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	static int autoRotate()
	{
		return Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
	}

	/** EVENT_TO_SERVICE_SELECTED as the selection screen sends it. */
	static void select(int sceneNo, int trigger)
	{
		Intent i = new Intent(SVC + "EVENT_TO_SERVICE_SELECTED");
		i.putExtra(SCENENO_EXTRA, sceneNo);
		i.putExtra("PARAM_SCENESELECT_TRIGGER", trigger);
		app().sendBroadcast(i);
		idle();
	}

	/**
	 * Waits until the service has applied scene {@code no}. The change runs on its own thread inside the
	 * service's lock, held from writing key_selected_scene until the last setting is done.
	 */
	static void waitApplied(ServiceController<SceneSwitchService> service, int no) throws InterruptedException
	{
		waitFor("scene " + no + " selected", () -> prefs().getInt("key_selected_scene", -1) == no);
		CountDownLatch free = new CountDownLatch(1);
		SceneSwitchService s = service.get();
		new Thread(() -> { synchronized (s) { free.countDown(); } }).start();
		waitFor("scene " + no + " applied", () -> free.getCount() == 0);
	}

	/**
	 * Opens the scene popup as the widget does. Robolectric's KeyguardManager shadow throws on the
	 * null callback the popup passes to requestDismissKeyguard unless the keyguard is locked.
	 */
	static ActivityController<Activity_SceneSelect> popupController()
	{
		shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		ActivityController<Activity_SceneSelect> controller = Robolectric.buildActivity(Activity_SceneSelect.class).setup();
		idle();
		return controller;
	}

	/** The scene popup's schedule menu item (id 4), as the user opens the schedule list. */
	static Activity openScheduleList()
	{
		Activity select = popupController().get();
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

	/** Activities started since the last call, in the order they were started. */
	static List<Intent> startedActivities()
	{
		List<Intent> all = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) all.add(0, i);
		return all;
	}

	/** Services started since the last call. */
	static List<Intent> startedServices()
	{
		List<Intent> all = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) all.add(i);
		return all;
	}

	/** The next start of SceneSwitchService, which must be there. */
	static Intent nextStartedService()
	{
		Intent i = shadowOf(app()).getNextStartedService();
		assertNotNull("no service started", i);
		assertEquals(SceneSwitchService.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The first intent whose component class ends with {@code name} or whose action is {@code name}, or null. */
	static Intent find(List<Intent> intents, String name)
	{
		for (Intent i : intents)
		{
			if (name.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().endsWith(name))) return i;
		}
		return null;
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

	/** The app's last broadcast with the given action, or null. */
	static Intent lastBroadcast(String action)
	{
		List<Intent> all = sent(action);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Writes a small one-colour JPEG, as the editor leaves scene pictures in files/. */
	static void writePicture(String name, int width, int color) throws Exception
	{
		Bitmap bmp = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE))
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * Robolectric's own WallpaperManager shadow does not load against this SDK's android-all (it names
	 * android.app.wallpaper.WallpaperDescription, which that jar lacks); this one keeps what the app sets.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow
	{
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap)
		{
			wallpaper = bitmap;
		}

		@Implementation
		protected void clear()
		{
			wallpaper = null;
		}

		@Implementation
		protected int getDesiredMinimumWidth()
		{
			return 0;
		}

		@Implementation
		protected int getDesiredMinimumHeight()
		{
			return 0;
		}
	}

	/**
	 * The app updates its widgets through updateAppWidget(ComponentName, …), which Robolectric's shadow
	 * lacks; the home screen updates every widget of the provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetShadow extends ShadowAppWidgetManager
	{
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
