/*
 * Drives four shortcut paths through Robolectric. A launcher-style CREATE_SHORTCUT pick returns an
 * install-shortcut result. The same pick with no scene defined only shows a notice. A long press
 * in the scene popup pins a shortcut through ShortcutManager. Opening a shortcut intent switches
 * scenes. Each test sets up data through the SceneKit helpers and drives views and dialogs on the
 * main looper. It then checks what the app leaves behind: the result intent, the pinned shortcut,
 * the broadcasts, the service starts and the preferences.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Launcher shortcuts to a scene, made two ways, and opened. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutTest
{
	@Test
	public void launcherShortcutPickerGetsAShortcutForTheChosenScene() throws Exception
	{
		defineScenes(5, 0);
		// the launcher lists the apps that answer CREATE_SHORTCUT and starts the chosen entry
		List<ResolveInfo> offers = app().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
		// The test takes offers.get(0) as the launcher's entry, so this count guards that choice;
		// a second activity answering CREATE_SHORTCUT would fail here.
		assertEquals(1, offers.size());
		ActivityInfo entry = offers.get(0).activityInfo;
		// The component comes from the resolved entry, so the launch goes through whatever name
		// the manifest exposes for the action, as a launcher's would.
		Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName(entry.packageName, entry.name));
		Activity_CreateShortCut screen = Robolectric.buildActivity(Activity_CreateShortCut.class, pick).setup().get();
		ListView list = screen.findViewById(R.id.lv_scenelist);
		// The list fills and the buttons get their listeners after setup has returned, so the test
		// waits until more than two rows exist (row 2 must be clickable) and cancel is wired.
		waitFor("scene list", () -> list.getChildCount() > 2 && screen.findViewById(R.id.btn_cancel).hasOnClickListeners());

		// Position 2 of the list must become scene 2, as the name and SCENENO_EXTRA checks below
		// confirm.
		shadowOf(list).performItemClick(2);
		idle();
		screen.findViewById(R.id.btn_ok).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// The result uses the install-shortcut intent form, with the name, a bitmap icon and the
		// target intent carried as extras.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", result.getAction());
		assertEquals("Scene 2", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.class));
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.class);
		// The target is Activity_ShortCut with the scene number as an extra;
		// openingAShortcutSwitchesToItsScene covers what that activity then does.
		assertEquals(Activity_ShortCut.class.getName(), target.getComponent().getClassName());
		assertEquals(2, target.getIntExtra(SCENENO_EXTRA, -1));
	}

	@Test
	public void pickerBeforeAnySceneExistsOnlyExplains() throws Exception
	{
		// No scenes are defined here, and the intent names the activity by a "_FromLauncher" class
		// name built from the real class name.
		Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app(), Activity_CreateShortCut.class.getName() + "_FromLauncher");
		Activity_CreateShortCut screen = Robolectric.buildActivity(Activity_CreateShortCut.class, pick).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The notice text is compared with the app's own string resource, so the check follows the
		// resource rather than a fixed text.
		assertEquals(screen.getString(R.string.txt_Create_Shortcut_NoScene), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		// Dismissing the notice ends the pick with RESULT_CANCELED, so no shortcut comes back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void longPressInTheScenePopupPinsAShortcut() throws Exception
	{
		defineScenes(5, 0);
		grantAll();
		Activity_SceneSelect select = popupController().get();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = popup.getContentView().findViewById(R.id.list_menu);
		// Child 3 is the row for scene 3, as the confirm message and the shortcut id show.
		View row = menu.getChildAt(3);
		long down = SystemClock.uptimeMillis();
		// A long press is a DOWN with no UP; advancing the main looper past the system long-press
		// timeout, plus 200 ms of margin, fires it.
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Scene 3"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		List<ShortcutInfo> pinned = select.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		ShortcutInfo shortcut = pinned.get(0);
		// The id is the app name joined to the scene number by an underscore, e.g. "<app name>_3"
		// for scene 3.
		assertEquals(select.getString(R.string.app_name) + "_3", shortcut.getId());
		assertEquals("Scene 3", shortcut.getShortLabel().toString());
		assertEquals(Activity_ShortCut.class.getName(), shortcut.getIntent().getComponent().getClassName());
		assertEquals(3, shortcut.getIntent().getIntExtra(SCENENO_EXTRA, -1));
		// Pinning also starts the service, with 5 in its ServiceTrigger extra.
		assertEquals(5, shadowOf(app()).getNextStartedService().getIntExtra("ServiceTrigger", -1));
	}

	@Test
	public void openingAShortcutSwitchesToItsScene() throws Exception
	{
		defineScenes(5, 0);
		ServiceController<SceneSwitchService> service = startServiceAndWait();
		// The intent is built as a pinned shortcut carries it: ACTION_MAIN, the class named by
		// string, NEW_TASK and scene 4 in SCENENO_EXTRA.
		Intent shortcut = new Intent(Intent.ACTION_MAIN)
				.setClassName(app().getPackageName(), app().getPackageName() + ".Activity_ShortCut")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(SCENENO_EXTRA, 4);

		Activity_ShortCut opened = Robolectric.buildActivity(Activity_ShortCut.class, shortcut).setup().get();
		idle();

		// The activity finishes once it has passed the choice on.
		assertTrue(opened.isFinishing());
		Intent told = lastBroadcast(SVC + "EVENT_TO_SERVICE_SELECTED");
		assertEquals(4, told.getIntExtra(SCENENO_EXTRA, -1));
		// The selection broadcast carries trigger 8 and the service start carries 9; both values
		// are checked as the app sends them.
		assertEquals(8, told.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
		assertEquals(9, shadowOf(app()).getNextStartedService().getIntExtra("ServiceTrigger", -1));
		// The scene is applied off the main thread, so the test polls until key_selected_scene
		// reaches 4 before reading the other key.
		waitFor("scene 4 applied", () -> prefs().getInt("key_selected_scene", -1) == 4);
		assertEquals(4, prefs().getInt("key_work_selected_current_scene", -1));
		synchronized (service.get()) // the service's scene thread ends before the next test
		{
			idle();
		}
	}
}
