package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.app;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the user's part in Robolectric: starts the launcher activity named by the manifest, answers
 * each permission request, dialog and settings screen as a user who agrees, and follows the app to
 * the next screen. Optionally saves a picture of every screen it meets.
 */
final class UserDriver
{
	final List<String> screens = new ArrayList<>();
	private final File shotDir;

	UserDriver(File shotDir)
	{
		this.shotDir = shotDir;
	}

	/** The activity class that the launcher starts, resolved from the manifest. */
	static Intent launcherIntent()
	{
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		return intent;
	}

	/** Starts the app as the launcher does and follows it until an activity other than the first one opens. */
	Activity startApp() throws Exception
	{
		Intent launch = launcherIntent();
		Activity first = build(launch);
		ShadowActivity sa = shadowOf(first);
		Dialog answered = null;
		ShadowActivity.PermissionsRequest granted = null;
		for (int step = 0; step < 30; step++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = sa.getNextStartedActivity();
			if (started != null && started.getComponent() != null
					&& !started.getComponent().equals(launch.getComponent()))
			{
				return build(started);
			}
			ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
			if (req != null && req != granted)
			{
				granted = req;
				shadowOf(app()).grantPermissions(req.requestedPermissions);
				int[] results = new int[req.requestedPermissions.length];
				first.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
				continue;
			}
			ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
			if (forResult != null)
			{
				grantFromSettingsScreen(forResult.intent);
				sa.receiveResult(forResult.intent, Activity.RESULT_OK, null);
				continue;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog != answered)
			{
				shot(dialog.getWindow().getDecorView(), "dialog");
				answered = dialog;
				clickPositive(dialog);
				continue;
			}
			if (first.isFinishing()) return null;
		}
		throw new AssertionError("the app did not leave " + first.getClass().getSimpleName());
	}

	Activity build(Intent intent) throws Exception
	{
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		shot(activity.getWindow().getDecorView(), cls.getSimpleName());
		return activity;
	}

	/** A settings screen comes wrapped in a chooser; the user grants what it is for and comes back. */
	static void grantFromSettingsScreen(Intent chooser)
	{
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		String action = target != null ? target.getAction() : chooser.getAction();
		if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action))
		{
			ShadowSettings.setCanDrawOverlays(true);
		}
		else if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(action))
		{
			shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
		}
		else if (Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(action))
		{
			shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
		}
	}

	/** Lets the settings screens that the app asks for resolve, as on a phone. */
	static void installSettingsScreens()
	{
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "com.android.settings.Settings";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), info);
	}

	static void clickPositive(Dialog dialog)
	{
		Button button = null;
		if (dialog instanceof androidx.appcompat.app.AlertDialog)
		{
			button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		}
		else if (dialog instanceof android.app.AlertDialog)
		{
			button = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		}
		if (button == null) throw new AssertionError("dialog without an OK button");
		button.performClick();
		idle();
	}

	/** Saves a picture of the view; needs native graphics. */
	void shot(View view, String name) throws Exception
	{
		if (shotDir == null || view.getWidth() == 0 || view.getHeight() == 0) return;
		shotDir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(shotDir, String.format("%02d-%s.png", screens.size() + 1, name));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screens.add(file.getPath());
	}
}
