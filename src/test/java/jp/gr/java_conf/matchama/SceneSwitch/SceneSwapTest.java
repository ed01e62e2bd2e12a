/*
 * Exercises the swap screen against the real preferences, files and scene database. The first test
 * seeds two scenes plus references to them, starts the service so the scene table exists, opens
 * the screen from the main menu and swaps scenes 1 and 3. It then checks that keys, pictures,
 * table rows and references traded places and that the service moved the current scene along. The
 * second test checks only the picking rules. Both wait in real time, since the list fills and the
 * swap finishes asynchronously, ending with an EVENT_TWOSCENES_SWAPPED broadcast.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen's menu opens the swap screen; two scenes trade places. */
@RunWith(RobolectricTestRunner.class)
public class SceneSwapTest
{
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void swapTradesKeysImagesAndReferencesAndTheServiceFollows() throws Exception
	{
		// Scene 1 is current, so swapping 1 and 3 also moves the current scene.
		defineScenes(5, 1);
		SharedPreferences p = prefs();
		// Keys on both sides (wifi and backlight only on 1, bluetooth and wallpaper only on 3) and
		// references from elsewhere: scene 1 relays to 3, schedule 0 names 3, flick slot 2 names
		// 1.
		p.edit().putInt("key_sceneiconcode_1", -2).putInt("key_state_wifi_1", 1)
				.putLong("key_state_backlightoff_1", 30000L).putBoolean("key_scenerelay_onoff_1", true)
				.putInt("key_scenerelay_sceneno_1", 3).putInt("key_state_bluetooth_3", 0)
				.putInt("key_wallpaper_change_3", 1).putInt("key_schedule_scene_0", 3)
				.putInt("key_flickswitch_scenes_2", 1).commit();
		// Widths 40 and 60 tell the two pictures apart after they are renamed.
		writePicture("image_1.jpg", 40, Color.RED);
		writePicture("wpimage_3.jpg", 60, Color.BLUE);
		ServiceController<SceneSwitchService> service = startServiceAndWait();
		Notification before = shadowOf(service.get()).getLastForegroundNotification();

		Activity_SceneSwitchMain main = Robolectric.buildActivity(Activity_SceneSwitchMain.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_sceneswap);
		// Opening the swap screen from the menu also starts the service with trigger 9.
		assertEquals(9, shadowOf(app()).getNextStartedService().getIntExtra("ServiceTrigger", -1));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_SceneSwap.class.getName(), open.getComponent().getClassName());

		Activity_SceneSwap swap = Robolectric.buildActivity(Activity_SceneSwap.class, open).setup().get();
		ListView list = swap.findViewById(R.id.lv_scenelist);
		// The rows and the exit listener appear asynchronously, so the test waits for both before
		// tapping.
		waitFor("scene list", () -> list.getChildCount() > 3 && swap.findViewById(R.id.btn_exit).hasOnClickListeners());
		shadowOf(list).performItemClick(1);
		idle();
		shadowOf(list).performItemClick(3);
		idle();
		Button swapButton = swap.findViewById(R.id.btn_swap);
		assertTrue(swapButton.isEnabled());
		swapButton.performClick();
		TextView message = swap.findViewById(R.id.tv_message);
		String firstPrompt = swap.getString(R.string.txt_SceneSwap_1stScene);
		// The swap has ended once the prompt is back to the first scene and the swapped broadcast
		// has gone out.
		waitFor("swap to end", () -> firstPrompt.contentEquals(message.getText())
				&& lastBroadcast(SVC + "EVENT_TWOSCENES_SWAPPED") != null);

		// every key of the two scenes and every reference to them changed places
		assertEquals("Scene 1", p.getString("key_scenename_3", null));
		assertEquals("Scene 3", p.getString("key_scenename_1", null));
		assertEquals(-2, p.getInt("key_sceneiconcode_3", 0));
		// Scene 3's icon code was 4 from defineScenes (i + 1) and now sits under 1.
		assertEquals(4, p.getInt("key_sceneiconcode_1", 0));
		assertEquals(1, p.getInt("key_state_wifi_3", -1));
		// Scene 3 had no wifi key, so scene 1's is removed rather than overwritten.
		assertFalse(p.contains("key_state_wifi_1"));
		assertEquals(30000L, p.getLong("key_state_backlightoff_3", -1));
		assertEquals(0, p.getInt("key_state_bluetooth_1", -1));
		assertEquals(1, p.getInt("key_wallpaper_change_1", 0));
		assertTrue(p.getBoolean("key_scenerelay_onoff_3", false));
		// The relay moved to scene 3 and, since it pointed at 3, now points at 1.
		assertEquals(1, p.getInt("key_scenerelay_sceneno_3", -1));
		assertEquals(1, p.getInt("key_schedule_scene_0", -1));
		assertEquals(3, p.getInt("key_flickswitch_scenes_2", -1));
		// These slots were never written, yet they read back as 3 and 1 after the swap.
		assertEquals(3, p.getInt("key_directaction_notify_sceneno_1", -1));
		assertEquals(1, p.getInt("key_directaction_notify_sceneno_3", -1));
		// the pictures moved with their scenes
		File files = app().getFilesDir();
		assertFalse(new File(files, "image_1.jpg").exists());
		// A width of 40 shows image_3.jpg is the picture that belonged to scene 1.
		assertEquals(40, BitmapFactory.decodeFile(new File(files, "image_3.jpg").getPath()).getWidth());
		assertFalse(new File(files, "wpimage_3.jpg").exists());
		assertEquals(60, BitmapFactory.decodeFile(new File(files, "wpimage_1.jpg").getPath()).getWidth());
		// the scene table that other apps read
		assertEquals("Scene 1", dbName(3));
		assertEquals("Scene 3", dbName(1));

		// the service was told and followed the current scene to its new place
		Intent told = lastBroadcast(SVC + "EVENT_TWOSCENES_SWAPPED");
		assertEquals(1, told.getIntExtra("PARAM_SWAPPED_1STSCENE", -1));
		assertEquals(3, told.getIntExtra("PARAM_SWAPPED_2NDSCENE", -1));
		assertNotNull(lastBroadcast(SVC + "EVENT_SETTING_CHANGED"));
		// The service follows the current scene from 1 to 3 on its own thread, hence the wait.
		waitFor("service to follow", () -> p.getInt("key_selected_scene", -1) == 3);
		assertEquals(3, p.getInt("key_work_selected_current_scene", -1));
		Notification after = shadowOf(service.get()).getLastForegroundNotification();
		assertNotSame(before, after);
		assertEquals("Scene 1", after.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// leaving after a swap shows the notice first
		swap.findViewById(R.id.btn_exit).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(swap.getString(R.string.msg_SceneSwap_AttentionMessage_Oreo),
				shadowOf(notice).getMessage().toString());
		// The exit click only shows the notice; the screen finishes after its positive button.
		assertFalse(swap.isFinishing());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(swap.isFinishing());
	}

	/** The picking rules: a third pick is refused, un-picking the first promotes the second, Cancel drops the second. */
	@Test
	public void pickingRulesDecideWhichTwoScenesSwap() throws Exception
	{
		// No service here: the picking rules need only the screen.
		defineScenes(10, 0);
		Activity_SceneSwap swap = Robolectric.buildActivity(Activity_SceneSwap.class).setup().get();
		ListView list = swap.findViewById(R.id.lv_scenelist);
		waitFor("scene list", () -> list.getChildCount() > 3 && swap.findViewById(R.id.btn_exit).hasOnClickListeners());
		Button swapButton = swap.findViewById(R.id.btn_swap);

		tap(list, 2);
		tap(list, 5);
		// A third pick is refused with a toast, and 2 and 5 stay picked.
		tap(list, 7);
		assertEquals(swap.getString(R.string.msg_SceneSwap_AlreadySelected), ShadowToast.getTextOfLatestToast());
		// Un-picking 2 leaves 5 as the only pick, so the button turns off.
		tap(list, 2);
		assertFalse(swapButton.isEnabled());
		tap(list, 6);
		assertTrue(swapButton.isEnabled());
		// Cancel drops the second pick, 6, and keeps 5.
		swap.findViewById(R.id.btn_cancel).performClick();
		idle();
		assertFalse(swapButton.isEnabled());
		tap(list, 8);
		swapButton.performClick();
		waitFor("swap", () -> lastBroadcast(SVC + "EVENT_TWOSCENES_SWAPPED") != null);

		Intent told = lastBroadcast(SVC + "EVENT_TWOSCENES_SWAPPED");
		assertEquals(5, told.getIntExtra("PARAM_SWAPPED_1STSCENE", -1));
		assertEquals(8, told.getIntExtra("PARAM_SWAPPED_2NDSCENE", -1));
		// The broadcast can come before the names are written, so this waits on the preferences.
		waitFor("names", () -> "Scene 8".equals(prefs().getString("key_scenename_5", null)));
		assertEquals("Scene 5", prefs().getString("key_scenename_8", null));
		assertEquals("Scene 2", prefs().getString("key_scenename_2", null));
	}

	/**
	 * Clicks a row and drains the main looper so the screen handles it before the next tap.
	 */
	private static void tap(ListView list, int row)
	{
		shadowOf(list).performItemClick(row);
		idle();
	}

	/**
	 * Reads one name straight from Database_SceneInfo rather than through the provider; null if
	 * the row is missing.
	 */
	private static String dbName(int sceneId)
	{
		try (Cursor c = new Database_SceneInfo(app()).getReadableDatabase().query(Database_SceneInfo.TABLENAME,
				new String[] { Database_SceneInfo.COL_SCENENAME }, Database_SceneInfo.COL_SCENEID + " = ?",
				new String[] { Integer.toString(sceneId) }, null, null, null))
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
