package jp.gr.java_conf.matchama.SceneSwitch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the scene selection and application tests. */
final class SceneKit
{
	static final String SVC = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.";

	private SceneKit() {}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
	}

	/** A scene as the first-run screen and the editor's view tab store it. */
	static void scene(int no, String name, int iconCode, boolean enabled)
	{
		prefs().edit().putString("key_scenename_" + no, name).putInt("key_sceneiconcode_" + no, iconCode)
				.putInt("key_sceneenabled_" + no, enabled ? 1 : 0).putInt("key_displayname_" + no, 1).commit();
	}

	/** The service as the system runs it, with everything granted that PermissionsLib asks for. */
	static ServiceController<SceneSwitchService> startService()
	{
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_SETTINGS, Manifest.permission.BLUETOOTH_CONNECT);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
		ServiceController<SceneSwitchService> service = Robolectric.buildService(SceneSwitchService.class).create();
		idle();
		return service;
	}

	/** EVENT_TO_SERVICE_SELECTED as the selection screen sends it. */
	static void select(int sceneNo, int trigger)
	{
		Intent i = new Intent(SVC + "EVENT_TO_SERVICE_SELECTED");
		i.putExtra(SVC + "EVENT_SELECTED_SCENENO", sceneNo);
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

	/** The first intent whose component class ends with {@code name} or whose action is {@code name}, or null. */
	static Intent find(List<Intent> intents, String name)
	{
		for (Intent i : intents)
		{
			if (name.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().endsWith(name))) return i;
		}
		return null;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 5 s) for work the app does on its own threads, idling the main looper meanwhile. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (true)
		{
			idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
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
}
