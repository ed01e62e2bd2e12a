package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The launcher screen's refusal paths and its battery prompt (the happy launch is StartAppTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	static Activity_Splash launch()
	{
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class, UserDriver.launcherIntent()).setup().get();
		idle();
		return splash;
	}

	static AlertDialog shownDialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue("dialog not showing", d.isShowing());
		return (AlertDialog) d;
	}

	static String message(AlertDialog d)
	{
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static void assertEndsWithoutMainScreen(Activity splash)
	{
		idle();
		assertTrue("app not closed", splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; )
		{
			assertNull("main screen opened", i.getComponent());
		}
	}

	/**
	 * One request (code 1000) for every missing runtime permission, fine location with coarse
	 * (a fine request alone is ignored from API 31); refusing one of them (contacts) names that
	 * one in the dialog, and its OK closes the app.
	 */
	@Test
	public void refusedRuntimePermissionEndsInClosingDialog()
	{
		Activity_Splash splash = launch();
		ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
		assertNotNull("no permission request", req);
		assertEquals(1000, req.requestCode);
		List<String> asked = Arrays.asList(req.requestedPermissions);
		assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.BLUETOOTH_CONNECT)));

		int[] results = new int[asked.size()];
		for (int i = 0; i < results.length; i++)
		{
			boolean refused = Manifest.permission.READ_CONTACTS.equals(asked.get(i));
			results[i] = refused ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
			if (!refused) shadowOf(splash.getApplication()).grantPermissions(asked.get(i));
		}
		splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		idle();

		AlertDialog dialog = shownDialog();
		String msg = message(dialog);
		assertTrue(msg, msg.contains(splash.getString(R.string.msg_PermissionExplain_Contacts)));
		assertFalse(msg, msg.contains(splash.getString(R.string.msg_PermissionExplain_Location)));
		assertTrue(msg, msg.contains(splash.getString(R.string.msg_DoesnotHave_Permissions)));
		UserDriver.clickPositive(dialog);
		assertEndsWithoutMainScreen(splash);
	}

	/**
	 * Settings-screen access is asked one screen at a time; a screen the user leaves without
	 * granting (overlay) is not offered again, the others still are, and the flow ends in a dialog
	 * naming the missing access whose OK closes the app.
	 */
	@Test
	public void refusedOverlayAccessEndsInClosingDialog()
	{
		grantRuntime();
		// write-settings access then rests on the WRITE_SETTINGS grant, as for an app not yet allowed
		shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
		UserDriver.installSettingsScreens();
		Activity_Splash splash = launch();
		String[] expected = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
				Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS};
		for (String action : expected)
		{
			UserDriver.clickPositive(shownDialog());
			ShadowActivity.IntentForResult screen = shadowOf(splash).getNextStartedActivityForResult();
			assertNotNull("no settings screen for " + action, screen);
			Intent target = screen.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
			assertEquals(action, target.getAction());
			if (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) UserDriver.grantFromSettingsScreen(screen.intent);
			shadowOf(splash).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
			idle();
		}
		AlertDialog dialog = shownDialog();
		assertTrue(message(dialog).contains(splash.getString(R.string.msg_PermissionExplain_SysOverlay)));
		UserDriver.clickPositive(dialog);
		assertEndsWithoutMainScreen(splash);
	}

	/**
	 * With everything granted but battery optimisation on, the prompt shows; OK with "do not show
	 * again" ticked stores that choice and opens the main screen, and the next launch goes straight on.
	 */
	@Test
	public void batteryPromptOkOpensMainAndIsNotShownAgain()
	{
		grantAll();
		Activity_Splash splash = launch();
		AlertDialog prompt = shownDialog();
		((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(true);
		UserDriver.clickPositive(prompt);
		assertTrue(prefs().getBoolean("key_androidM_NotShowIgnoreDozeMode", false));
		assertMainOpened(splash);

		Activity_Splash again = launch();
		assertTrue("a dialog was shown again", ShadowDialog.getLatestDialog() == prompt);
		assertMainOpened(again);
	}

	/**
	 * The prompt's settings button opens the battery screen in this task, so its result comes back
	 * when the user returns; optimisation turned off there opens the main screen.
	 */
	@Test
	public void batterySettingsButtonOpensMainOnceOptimisationIsOff()
	{
		grantAll();
		Activity_Splash splash = launch();
		shownDialog().findViewById(R.id.btn_show_batteryoption).performClick();
		ShadowActivity.IntentForResult screen = shadowOf(splash).getNextStartedActivityForResult();
		Intent target = screen.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, target.getAction());
		assertEquals(0, target.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
		shadowOf(splash).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertMainOpened(splash);
	}

	static void assertMainOpened(Activity splash)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("main screen not opened", next);
		assertEquals(Activity_SceneSwitchMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
