/*
 * Robolectric tests of the main screen's menu for saving settings to a document, loading them back
 * and deleting a settings file. The documents are served by TestDocumentsProvider over a temporary
 * folder. pick clicks a menu item, confirms its explanation dialog and answers the document
 * picker. answer clicks a dialog button. Both wait for any new default-named worker thread to end,
 * because the file work runs off the main thread and its toasts are posted back afterwards.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main screen's menu saves the settings to a document, loads them back and deletes a
 * settings file, on the Android 10+ document path. The documents live in a test-only
 * DocumentsProvider (TestDocumentsProvider) over a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFileTest
{
	/**
	 * JUnit makes a new empty folder for each test, so no document carries over from one test to
	 * the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity_SceneSwitchMain main;

	@Before
	public void openMainScreen()
	{
		// The provider is installed before the activity is built, so the activity's pickers can
		// reach it.
		TestDocumentsProvider.install(folder.getRoot());
		main = Robolectric.buildActivity(Activity_SceneSwitchMain.class).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveThenLoadRestoresScenesAndImages() throws Exception
	{
		defineScenes(10, 2);
		// The values mix int, long, String and boolean types, so the round trip covers each type.
		prefs().edit().putInt("key_sceneiconcode_2", -2).putInt("key_state_wifi_2", 0)
				.putLong("key_state_backlightoff_2", 60000L).putString("key_state_wificonn_name_2", "Home AP")
				.putInt("key_state_ctrl_ring_2", 1).putInt("key_state_vol_ring_2", 3)
				.putBoolean("key_scenerelay_onoff_2", true).putInt("key_scenerelay_sceneno_2", 4)
				.putInt("key_wallpaper_change_4", 1).putString("key_wallpaper_path_4", "/pictures/sea.jpg")
				.putBoolean("key_schedule_onoff_1", true).putInt("key_schedule_scene_1", 4)
				.putInt("key_schedule_hour_1", 7).putInt("key_schedule_minute_1", 30)
				.putBoolean("key_schedule_mon_1", true).putInt("key_popup_textsize_code", 3)
				.putInt("key_flickswitch_scenes_3", 2).putInt("key_directaction_notify_sceneno_0", 4)
				.putString("key_schedule_holidaylocale", "JP").commit();
		// Both pictures are deleted before the load, so the load itself must recreate them.
		writePicture("image_2.jpg", 40, Color.RED);
		writePicture("wpimage_4.jpg", 60, Color.BLUE);
		// The snapshot is copied before later edits change the preferences.
		Map<String, ?> saved = new HashMap<>(prefs().getAll());

		Intent asked = pick(R.id.menu_setting_save, "backup.sss");
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.getAction());
		assertTrue(asked.getStringExtra(Intent.EXTRA_TITLE).endsWith(".sss"));
		assertEquals(main.getString(R.string.msg_Option_Dialog_Save_Finished), ShadowToast.getTextOfLatestToast());
		// The saved file is UTF-8 text: a "# title" header line, then "key=value" lines.
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "backup.sss").toPath(), StandardCharsets.UTF_8);
		assertEquals("# " + main.getString(R.string.txt_AppSettingsFile_Title), lines.get(0));
		assertTrue(lines.contains("key_state_wificonn_name_2=Home AP"));

		// the user changes things afterwards, then loads the file back
		prefs().edit().putString("key_scenename_2", "Changed").remove("key_state_wifi_2").commit();
		new File(app().getFilesDir(), "image_2.jpg").delete();
		new File(app().getFilesDir(), "wpimage_4.jpg").delete();
		asked = pick(R.id.menu_setting_load, "backup.sss");
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog's message ends with the chosen file's name.
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("backup.sss"));
		answer(confirm, DialogInterface.BUTTON_POSITIVE);

		assertEquals(main.getString(R.string.msg_Option_Dialog_Load_Finished), ShadowToast.getTextOfLatestToast());
		Map<String, ?> loaded = prefs().getAll();
		for (Map.Entry<String, ?> e : saved.entrySet())
		{
			// Values are compared as boxed objects, so a long stored back as an int would fail
			// here: 60000L does not equal 60000.
			assertEquals(e.getKey(), e.getValue(), loaded.get(e.getKey()));
		}
		// Loading also writes text size code 3 as the string "3" in the default shared
		// preferences.
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app()).getString("preference_popupmenu_textsize", null));
		assertPicture("image_2.jpg", 40, Color.RED);
		assertPicture("wpimage_4.jpg", 60, Color.BLUE);
		// After a load, the service is started with trigger 10.
		assertEquals(10, shadowOf(app()).getNextStartedService().getIntExtra("ServiceTrigger", -1));
	}

	@Test
	public void deleteRemovesTheChosenSettingsFile() throws Exception
	{
		File file = folder.newFile("old.sss");
		// The smallest valid file is the header line and one setting.
		Files.write(file.toPath(), ("# " + main.getString(R.string.txt_AppSettingsFile_Title) + "\nkey_selected_scene=1\n")
				.getBytes(StandardCharsets.UTF_8));

		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(R.id.menu_setting_delete, "old.sss").getAction());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("old.sss"));
		answer(confirm, DialogInterface.BUTTON_POSITIVE);

		assertFalse(file.exists());
		assertEquals(main.getString(R.string.msg_Option_Dialog_Delete_Finished), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A document whose first line is not the settings header is neither loaded nor deleted, and
	 * the settings and scene pictures stay as they were.
	 */
	@Test
	public void aFileThatIsNotASettingsFileIsRefusedWithItsMessage() throws Exception
	{
		defineScenes(5, 0);
		File picture = new File(app().getFilesDir(), "image_0.jpg");
		// Three arbitrary bytes are enough, since only the picture's survival is checked.
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		Map<String, ?> before = new HashMap<>(prefs().getAll());
		File file = folder.newFile("notes.txt");
		// The second line is valid, but without the header the whole file must be refused.
		Files.write(file.toPath(), "shopping list\nkey_scenename_0=Hacked\n".getBytes(StandardCharsets.UTF_8));

		pick(R.id.menu_setting_load, "notes.txt");
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.msg_Option_Dialog_Load_WrongFileFormat), ShadowToast.getTextOfLatestToast());
		// A refused load leaves every setting exactly as it was.
		assertEquals(before, prefs().getAll());
		assertTrue(picture.exists());

		pick(R.id.menu_setting_delete, "notes.txt");
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.msg_Option_Dialog_Delete_WrongFileFormat), ShadowToast.getTextOfLatestToast());
		assertTrue(file.exists());
	}

	/**
	 * A hand-edited file whose number is left blank skips that line and loads the rest; an empty
	 * document is refused like any file without the header.
	 */
	@Test
	public void aBlankNumberIsSkippedAndAnEmptyFileIsRefused() throws Exception
	{
		File edited = folder.newFile("edited.sss");
		Files.write(edited.toPath(), ("# " + main.getString(R.string.txt_AppSettingsFile_Title)
				+ "\nkey_state_wifi_0=\nkey_scenename_0=Morning\n").getBytes(StandardCharsets.UTF_8));
		pick(R.id.menu_setting_load, "edited.sss");
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.msg_Option_Dialog_Load_Finished), ShadowToast.getTextOfLatestToast());
		assertEquals("Morning", prefs().getString("key_scenename_0", null));
		// The skipped key stays absent rather than being stored as 0.
		assertFalse(prefs().contains("key_state_wifi_0"));

		// An empty file has no header line, so it is refused like any other file.
		folder.newFile("empty.sss");
		pick(R.id.menu_setting_load, "empty.sss");
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.msg_Option_Dialog_Load_WrongFileFormat), ShadowToast.getTextOfLatestToast());
		// The refused load leaves the earlier loaded value in place.
		assertEquals("Morning", prefs().getString("key_scenename_0", null));
	}

	/** Menu item, OK in its explanation dialog, then the document picker answers with `name`. */
	private Intent pick(int menuId, String name) throws InterruptedException
	{
		ShadowActivity screen = shadowOf(main);
		screen.clickMenuItem(menuId);
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
		// Threads are recorded before the result is delivered, so only threads started by handling
		// it are waited for.
		Set<Thread> before = workers();
		screen.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.uriOf(name)));
		joinNew(before);
		return picker.intent;
	}

	/** Clicks a dialog button and waits for the worker thread the click may start. */
	private static void answer(AlertDialog dialog, int which) throws InterruptedException
	{
		Set<Thread> before = workers();
		dialog.getButton(which).performClick();
		joinNew(before);
	}

	/**
	 * Unnamed Java threads get default names "Thread-N", so only those count as workers.
	 */
	private static Set<Thread> workers()
	{
		Set<Thread> set = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().startsWith("Thread-")) set.add(t);
		}
		return set;
	}

	private static void joinNew(Set<Thread> before) throws InterruptedException
	{
		// Running the looper first lets posted work start its thread before the scan.
		idle();
		for (Thread t : workers())
		{
			// Threads that existed before the click are not waited for.
			if (before.contains(t)) continue;
			// Each new thread gets 30 seconds; one still alive fails the test instead of hanging
			// it.
			t.join(30000);
			assertFalse("worker still running", t.isAlive());
		}
		// Running the looper again shows the toasts and other UI work the worker posted.
		idle();
	}

	private static void assertPicture(String name, int width, int color)
	{
		Bitmap bmp = BitmapFactory.decodeFile(new File(app().getFilesDir(), name).getPath());
		assertEquals(name, width, bmp.getWidth());
		// The pixel is taken from the middle column, a quarter of the width down.
		assertTrue(name, near(color, bmp.getPixel(width / 2, width / 4)));
	}

	private static boolean near(int expected, int actual)
	{
		// JPEG is lossy, so each channel may differ by up to 7: a red of 255 decoded as 250
		// passes, but 247 fails.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
	}
}
