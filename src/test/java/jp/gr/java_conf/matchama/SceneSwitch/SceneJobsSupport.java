package jp.gr.java_conf.matchama.SceneSwitch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Small shared steps for the swap, settings-file, shortcut and provider tests. */
final class SceneJobsSupport
{
	static final String SCENENO_EXTRA = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO";
	static final String SERVICE_ACTION = "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.";

	private SceneJobsSupport() {}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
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

	/** Everything PermissionsLib asks for before the service may run. */
	static void grantServicePermissions()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_SETTINGS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
	}

	/**
	 * The service as the main screen's Execute button starts it (trigger 1), waiting until its
	 * thread has re-applied the current scene (it posts a new notification, then lets go of the
	 * service's lock).
	 */
	static ServiceController<SceneSwitchService> startService() throws InterruptedException
	{
		grantServicePermissions();
		Intent start = new Intent(app(), SceneSwitchService.class).putExtra("ServiceTrigger", 1);
		ServiceController<SceneSwitchService> service =
				Robolectric.buildService(SceneSwitchService.class, start).create();
		Notification created = shadowOf(service.get()).getLastForegroundNotification();
		service.startCommand(0, 1);
		waitFor("scene re-applied", () -> shadowOf(service.get()).getLastForegroundNotification() != created);
		synchronized (service.get())
		{
			idle();
		}
		return service;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; the app works on raw threads. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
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

	static boolean near(int expected, int actual)
	{
		return Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
	}

	static Intent lastBroadcast(String action)
	{
		Intent found = null;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
		{
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}
}
