/*
 * Drives the scene editor's four tabs through Robolectric as a user would, by tapping rows,
 * ticking boxes and choosing in picker activities, then saving and reading back the preferences
 * stored under that scene number. Picker flows keep a fixed order. The editor starts a picker for
 * a result, picker() builds that picker from the captured intent, the test chooses an item and
 * presses OK, and answer() hands the picker's result code and intent back to the editor. Outside
 * apps such as the gallery, contacts and shortcut makers are faked before the editor acts: a
 * content stream is registered for a Uri, a ContentProvider is created, or resolve entries are
 * added to the package manager.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneEditTest.click;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneEditTest.openEditor;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneEditTest.save;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneEditTest.showTab;
import static jp.gr.java_conf.matchama.SceneSwitch.SceneEditTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** The editor's four tabs and the pickers they open, each driven as the user does. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditTabsTest
{
	/** The picker the host just started for a result, built from that very intent. */
	static <T extends Activity> T picker(Activity host, Class<T> cls, ShadowActivity.IntentForResult[] request)
	{
		// getNextStartedActivityForResult takes the queued start off the shadow, so the
		// one-element array hands that request back to the caller. The caller needs it later in
		// answer() to match the result to its request.
		request[0] = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull(cls.getSimpleName() + " not started", request[0]);
		// Checking the component class makes a picker of the wrong kind fail here, rather than
		// later on a missing view.
		assertEquals(cls.getName(), request[0].intent.getComponent().getClassName());
		// Building from the very intent the host sent gives the picker the host's extras, such as
		// the scene number and current icon code.
		T activity = Robolectric.buildActivity(cls, request[0].intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the picker's result back to the host, as the system does when the picker finishes. */
	static void answer(Activity host, ShadowActivity.IntentForResult request, Activity picker)
	{
		// The picker's OK handler must already have finished it; until then its result code and
		// intent are not the final ones.
		assertTrue(picker.isFinishing());
		// receiveResult calls the host's onActivityResult with the original request intent, so the
		// host sees the same request code it started with.
		shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/**
	 * Chooses a cell of the picker's grid; the position doubles as the item id.
	 */
	static void pickGridItem(Activity picker, int position)
	{
		GridView grid = picker.findViewById(R.id.GridView01);
		// A null view is passed, so the picker's item listener has to work from the position and
		// id alone.
		grid.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void viewTabPicksIconsAndColoursOnARevisitedPage() throws Exception
	{
		// A stored name makes the editor open on an existing scene rather than a blank one.
		prefs().edit().putString("key_scenename_4", "Gym").commit();
		Activity_SceneEdit editor = openEditor(4);
		// Every tab opened in turn, then back to View: the page met again must still pick.
		showTab(editor, 1);
		showTab(editor, 2);
		showTab(editor, 3);
		View view = showTab(editor, 0);
		((EditText) view.findViewById(R.id.sceneedit_scenename)).setText("Gym day");
		((CheckBox) view.findViewById(R.id.checkBox_enablescene)).setChecked(true);
		// The colour swatch reacts to a plain click; the assertion below expects colour code 2 to
		// be stored for it.
		view.findViewById(R.id.imageView_color_red).performClick();
		((CheckBox) view.findViewById(R.id.checkBox_displayname)).setChecked(false);

		// One slot is shared by both pickers; each picker() call overwrites it before its answer()
		// reads it.
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// tap sends real touch events, which is what the icon row reacts to.
		tap(view.findViewById(R.id.imageView_sceneicon));
		Activity_IconSelect icons = picker(editor, Activity_IconSelect.class, request);
		// Grid position 6 is saved as icon code 7, and below, position 9 as small-icon code 10, so
		// the stored code is one above the position.
		pickGridItem(icons, 6);
		click(icons, R.id.btn_ok);
		answer(editor, request[0], icons);

		tap(view.findViewById(R.id.imageView_notify_icon));
		Activity_NotifyIconSelect notifyIcons = picker(editor, Activity_NotifyIconSelect.class, request);
		pickGridItem(notifyIcons, 9);
		click(notifyIcons, R.id.btn_ok);
		answer(editor, request[0], notifyIcons);
		// save presses OK and returns only once the editor has finished.
		save(editor);

		SharedPreferences p = prefs();
		assertEquals("Gym day", p.getString("key_scenename_4", null));
		assertEquals(7, p.getInt("key_sceneiconcode_4", 0));
		assertEquals(10, p.getInt("key_scenesmalliconcode_4", 0));
		assertEquals(1, p.getInt("key_sceneenabled_4", 0));
		// The default of 1 makes a missing key fail; an unticked display-name box must be stored
		// as 0.
		assertEquals(0, p.getInt("key_displayname_4", 1));
		assertEquals(2, p.getInt("key_namecolor_4", 0));
		// The editor also returns the chosen icon code in its result intent, so its caller can
		// show it without rereading preferences.
		assertEquals(7, shadowOf(editor).getResultIntent().getIntExtra("selected_sceneiconcode", 0));
	}

	@Test
	public void iconPackPickerWithNoPackInstalledSaysSoAndCancels() throws Exception
	{
		// The icon picker is opened directly with the extras the editor would pass, without going
		// through the editor.
		Intent intent = new Intent(app(), Activity_IconSelect.class)
				.putExtra("selected_sceneno", 0).putExtra("selected_sceneiconcode", 3);
		Activity_IconSelect icons = Robolectric.buildActivity(Activity_IconSelect.class, intent).setup().get();
		// With no icon pack installed, the packs button is hidden, so the pack picker is built
		// straight from an intent instead.
		assertEquals(View.GONE, icons.findViewById(R.id.btn_iconpacks).getVisibility());
		Activity_IconPackSelect packs = Robolectric.buildActivity(Activity_IconPackSelect.class,
				new Intent(icons, Activity_IconPackSelect.class)).setup().get();
		// The notice is waited for rather than read at once.
		waitFor("not-installed notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(packs.getString(R.string.txt_IconPack_NotInstalled_Title), shadowOf(notice).getTitle().toString());
		// Pressing the positive button must finish the pack picker with RESULT_CANCELED, so a
		// caller receives no pack.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(packs.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(packs).getResultCode());
	}

	/**
	 * Encodes a w by h bitmap of solid blue as PNG bytes to stand in for a gallery image; the
	 * tests use 300 by 200 and 120 by 160.
	 */
	static byte[] png(int w, int h)
	{
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A gallery app answers ACTION_GET_CONTENT with a content Uri to these bytes. */
	static void galleryAnswers(Activity host, Uri uri, byte[] bytes) throws InterruptedException
	{
		ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
		// The lambda stores each request as it checks, because getNextStartedActivityForResult
		// removes the entry it returns and a second call would miss it.
		waitFor("image picker", () -> (got[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
		assertEquals(Intent.ACTION_GET_CONTENT, got[0].intent.getAction());
		// The stream is registered before the result arrives, so the host finds the bytes when it
		// opens the Uri while handling the result.
		shadowOf(app().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		// Like a gallery answer, the result carries only the Uri as its data.
		shadowOf(host).receiveResult(got[0].intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/**
	 * Native graphics make Bitmap compress and decode work on real pixels, so the saved JPEG files
	 * have content.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void viewTabTakesAGalleryPictureAsIconAndAWallpaper() throws Exception
	{
		Activity_SceneEdit editor = openEditor(5);
		View view = showTab(editor, 0);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		tap(view.findViewById(R.id.imageView_sceneicon));
		Activity_IconSelect icons = picker(editor, Activity_IconSelect.class, request);
		// This button starts the gallery request from the icon picker itself, so galleryAnswers
		// watches the picker, not the editor.
		click(icons, R.id.btn_externalpicture);
		galleryAnswers(icons, Uri.parse("content://media/external/images/1"), png(300, 200));
		click(icons, R.id.btn_ok);
		answer(editor, request[0], icons);

		((CheckBox) view.findViewById(R.id.checkBox_changewallpaper)).setChecked(true);
		// Ticking change-wallpaper starts a second gallery request, this time from the editor.
		galleryAnswers(editor, Uri.parse("content://media/external/images/2"), png(120, 160));
		((EditText) view.findViewById(R.id.sceneedit_scenename)).setText("Beach");
		save(editor);

		SharedPreferences p = prefs();
		// The test expects icon code -2 for a gallery picture, and the picture to be written as
		// image_5.jpg in the app's files.
		assertEquals(-2, p.getInt("key_sceneiconcode_5", 0));
		assertTrue(new File(editor.getFilesDir(), "image_5.jpg").length() > 0);
		assertEquals(1, p.getInt("key_wallpaper_change_5", 0));
		String wallpaper = p.getString("key_wallpaper_path_5", "");
		// The stored wallpaper path must name a non-empty file; the path is the failure message,
		// so a miss shows where it pointed.
		assertTrue(wallpaper, new File(wallpaper).length() > 0);
		assertTrue(new File(editor.getFilesDir(), "wpimage_5.jpg").length() > 0);
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(-2, result.getIntExtra("selected_sceneiconcode", 0));
		// Besides the code, the result intent carries the icon bitmap under bitmap_data.
		assertNotNull(SceneSwitchLib.GetIntentBmp(result, "bitmap_data"));
	}

	/** Holds a finger on the view past the long-press timeout, then lifts it. */
	static void longPress(View v)
	{
		// Both events share the down time t, and the lift takes the clock after the wait, as a
		// real press would.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper 100 ms past the long-press timeout lets the view's pending
		// long-press callback run while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void settingsTabRowsCycleOnTapAndResetOnLongPress() throws Exception
	{
		prefs().edit().putString("key_scenename_6", "Walk").commit();
		Activity_SceneEdit editor = openEditor(6);
		View settings = showTab(editor, 1);
		View autosync = settings.findViewById(R.id.imageView_autosync);
		View brightness = settings.findViewById(R.id.imageView_brightness);
		View backlight = settings.findViewById(R.id.imageView_backlightoff);
		for (int i = 0; i < 4; i++) tap(autosync);   // On, Off, no change, On
		tap(brightness);                             // auto max
		tap(brightness);                             // auto very high
		// This one tap moves the backlight row off no change, so the long press below has
		// something to reset.
		tap(backlight);
		longPress(backlight);                        // back to no change, and the lift does not step on
		save(editor);

		SharedPreferences p = prefs();
		// The four taps on autosync end on On, which is stored as 1.
		assertEquals(1, p.getInt("key_state_autosync_6", 0));
		// The test expects code 1218 after two brightness taps, and the same code in the result
		// intent.
		assertEquals(1218, p.getInt("key_state_brightness_6", 0));
		// The backlight state is stored as a long, and -1 after the reset.
		assertEquals(-1L, p.getLong("key_state_backlightoff_6", 0));
		assertEquals(1218, shadowOf(editor).getResultIntent().getIntExtra("PARAM_BRIGHTNESS_CODE", 0));
	}

	/**
	 * A long press that ends in a cancel (the page scrolled) leaves the next tap working, and the
	 * skip-lock row warns of a secure screen lock rather than of a read error.
	 */
	@Test
	public void settingsTabAfterACancelledLongPressAndOnASecureLock() throws Exception
	{
		prefs().edit().putString("key_scenename_4", "Lock").commit();
		// The shadow keyguard is marked secure before the editor opens, so the skip-lock row sees
		// a secure lock when tapped.
		shadowOf(app().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
		Activity_SceneEdit editor = openEditor(4);
		View settings = showTab(editor, 1);
		View brightness = settings.findViewById(R.id.imageView_brightness);
		long t = SystemClock.uptimeMillis();
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// The press ends in ACTION_CANCEL rather than ACTION_UP, as when a scroll takes the
		// gesture away.
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// After the cancel, one tap must still step once: the expected code below is 1255, not the
		// 1218 that two taps give in the other settings test.
		tap(brightness);                             // auto max
		tap(settings.findViewById(R.id.imageView_skipslidelock));
		// The toast must carry the secure-lock message.
		assertEquals(app().getString(R.string.msg_LockScreenSecurity_On), ShadowToast.getTextOfLatestToast());
		save(editor);

		assertEquals(1255, prefs().getInt("key_state_brightness_4", 0));
		// The skip-lock row is still stored as 1 even though it warned.
		assertEquals(1, prefs().getInt("key_state_skipslidelock_4", 0));
	}

	/**
	 * Suffixes of the row and seek bar ids; STREAM_KEYS gives the matching preference key parts in
	 * the same order, differing only at index 1.
	 */
	static final String[] STREAMS = { "ring", "notification", "alarm", "music", "system", "voice" };
	static final String[] STREAM_KEYS = { "ring", "notify", "alarm", "music", "system", "voice" };

	@Test
	public void volumeTabSavesTheSixStreams() throws Exception
	{
		prefs().edit().putString("key_scenename_7", "Quiet").commit();
		Activity_SceneEdit editor = openEditor(7);
		View volume = showTab(editor, 2);
		for (int i = 0; i < STREAMS.length; i++)
		{
			// Ids are looked up by name so one loop covers all six rows. Tapping the icon makes
			// the stream controlled, then progress i + 2 sets volumes 2 through 7.
			tap(volume.findViewById(editor.getResources().getIdentifier("imageView_volume_" + STREAMS[i], "id", editor.getPackageName())));
			((SeekBar) volume.findViewById(editor.getResources().getIdentifier("progressBar_volume_" + STREAMS[i], "id", editor.getPackageName()))).setProgress(i + 2);
		}
		// The alarm's volume of 4 set in the loop is therefore never checked.
		tap(volume.findViewById(R.id.imageView_volume_alarm));   // and the alarm back to no change
		save(editor);

		SharedPreferences p = prefs();
		for (int i = 0; i < STREAMS.length; i++)
		{
			String key = STREAM_KEYS[i];
			// The system stream follows the ring volume since Android 6, so it stays "no change".
			int ctrl = key.equals("system") || key.equals("alarm") ? -1 : 1;
			assertEquals(key, ctrl, p.getInt("key_state_ctrl_" + key + "_7", 0));
			// Volumes are checked only for controlled streams, giving ring 2, notify 3, music 5
			// and voice 7.
			if (ctrl == 1) assertEquals(key, i + 2, p.getInt("key_state_vol_" + key + "_7", 0));
		}
	}

	/** The phone's contacts: one person with one number. */
	public static class Contacts extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets the same single row whatever the Uri, projection or selection, so any
		 * contact lookup yields the number 0123-456.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] { "_id", ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { 1, "0123-456" });
			return c;
		}
		/**
		 * The other operations do nothing; the editor only reads contacts.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Builds a resolve entry for the shadow package manager. Setting nonLocalizedLabel lets
	 * loadLabel return the label without any resources.
	 */
	static ResolveInfo activityInfo(String pkg, String cls, String label)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = cls;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void appTabSavesAppShortcutDialledContactDelayAndRelay() throws Exception
	{
		prefs().edit().putString("key_scenename_8", "Drive").commit();
		// Registered as a launcher activity so the app list has a Maps row.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
				activityInfo("com.example.maps", "com.example.maps.Main", "Maps"));
		ComponentName dialer = new ComponentName("com.example.contacts", "com.example.contacts.DirectDial");
		// The dialer is registered under CREATE_SHORTCUT with its explicit component, so the
		// editor can resolve and start it as a shortcut maker.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(dialer),
				activityInfo(dialer.getPackageName(), dialer.getClassName(), "Contacts"));
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

		Activity_SceneEdit editor = openEditor(8);
		View page = showTab(editor, 3);
		// Relay to scene 3 after 7 s.
		((CheckBox) page.findViewById(R.id.checkBox_scenerelay)).setChecked(true);
		((Spinner) page.findViewById(R.id.spn_scenerelay_scenes)).setSelection(2);
		page.findViewById(R.id.ib_scenerelaytime_button_next).performClick();
		page.findViewById(R.id.ib_scenerelaytime_button_next).performClick();

		// Start an app: switching it on opens the app list.
		((CheckBox) page.findViewById(R.id.checkBox_startapp)).setChecked(true);
		// Ticking start-app makes the editor start the app list; the idle lets that start happen
		// before picker() looks for it.
		idle();
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		Activity_AppSelect apps = picker(editor, Activity_AppSelect.class, request);
		ListView list = apps.findViewById(R.id.lv_applist);
		// The list's adapter is waited for, since the rows only appear once the installed apps
		// have been read.
		waitFor("app list", () -> list.getAdapter() != null);
		int maps = -1;
		// The Maps row is found by its item text; if it is missing, maps stays -1.
		for (int i = 0; i < list.getCount(); i++) if ("Maps".equals(String.valueOf(list.getItemAtPosition(i)))) maps = i;
		list.performItemClick(null, maps, maps);
		idle();
		click(apps, R.id.btn_ok);
		answer(editor, request[0], apps);

		// A shortcut: the chooser of shortcut makers, then the maker's own screen.
		((RadioButton) page.findViewById(R.id.rb_startapp_specified_shortcut)).setChecked(true);
		idle();
		// Choosing the shortcut radio starts an ACTION_PICK_ACTIVITY chooser; the test answers
		// with the maker intent, as the chooser would.
		ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
		Intent maker = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(dialer);
		shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, maker);
		idle();
		// The editor then starts the chosen maker for a result, checked by its component.
		ShadowActivity.IntentForResult made = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(dialer, made.intent.getComponent());
		// The maker answers with a name and the intent to launch; the editor stores the name
		// joined to the maker's label, giving Contacts:Mom.
		Intent shortcut = new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mom")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:789")));
		shadowOf(editor).receiveResult(made.intent, Activity.RESULT_OK, shortcut);
		idle();

		// In the end an action: dial a number picked from the contacts, 6 s late.
		((RadioButton) page.findViewById(R.id.rb_startapp_specified_action)).setChecked(true);
		((Spinner) page.findViewById(R.id.spn_startapp_action)).setSelection(1);
		idle();
		// The contact icon reacts to a click and starts an ACTION_PICK request.
		page.findViewById(R.id.imageView_contact).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The returned Uri falls under the contacts authority, so the fake provider answers it and
		// the editor stores 0123-456 as the parameter.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		idle();
		((CheckBox) page.findViewById(R.id.checkBox_delayedstartapp)).setChecked(true);
		// One press of next gives the 6 s delay asserted below.
		page.findViewById(R.id.ib_delaystartapp_button_next).performClick();
		save(editor);

		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("key_scenerelay_onoff_8", false));
		assertEquals(2, p.getInt("key_scenerelay_sceneno_8", 0));
		assertEquals(7, p.getInt("key_scenerelay_time_8", 0));
		// This key has no underscore before the scene number, unlike the keys around it.
		assertEquals(1, p.getInt("key_startapp_onoff8", 0));
		assertEquals(1, p.getInt("key_startapp_runcode_8", 0));
		assertEquals("com.example.maps/com.example.maps.Main", p.getString("key_startapp_component_8", null));
		assertEquals("Maps", p.getString("key_startapp_name_8", null));
		assertEquals("Contacts:Mom", p.getString("key_startshortcut_name_8", null));
		assertEquals(Intent.ACTION_CALL, p.getString("key_startsc_action_8", null));
		assertEquals("tel:789", p.getString("key_startsc_uri_8", null));
		assertEquals("ACTION_DIAL", p.getString("key_startapp_action_8", null));
		assertEquals("0123-456", p.getString("key_startapp_param_8", null));
		assertEquals(1, p.getInt("key_startapp_delayedstart_8", 0));
		assertEquals(6, p.getInt("key_startapp_delayedtime_8", 0));
	}

	@Test
	public void appTabKeepsTheStoredAppAndItsDelayStateWhenSavedUntouched() throws Exception
	{
		// The scene is stored with start-app on, a component and a name, so the tab opens with an
		// app already chosen.
		prefs().edit().putString("key_scenename_5", "Gym").putInt("key_startapp_onoff5", 1)
				.putString("key_startapp_component_5", "com.example.maps/com.example.maps.Main")
				.putString("key_startapp_name_5", "Maps").commit();
		// Maps is made resolvable, so the stored component matches an installed launcher app.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
				activityInfo("com.example.maps", "com.example.maps.Main", "Maps"));
		Activity_SceneEdit editor = openEditor(5);
		View page = showTab(editor, 3);
		// Delayed start is off, so its time buttons stay disabled.
		assertFalse(page.findViewById(R.id.ib_delaystartapp_button_prev).isEnabled());
		// Saving without touching the tab must keep the stored app name.
		save(editor);
		assertEquals("Maps", prefs().getString("key_startapp_name_5", null));
	}
}
