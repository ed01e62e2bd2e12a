/*
 * Checks what the service does when a scene is selected, on a Robolectric phone set up in @Before
 * with each setting opposite to the scene. One test applies a scene with every setting. It reads
 * the result back from audio, Wi-Fi, telephony, Bluetooth, the settings tables, broadcasts,
 * started activities, the wallpaper shadow and the notification. Another lets the scene editor
 * clear the settings the OS version restricts, then applies the same scene. A third follows a
 * relay from scene 1 to scene 2 with a delayed app start. The last runs the brightness helper
 * activity on its own.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The service applying a chosen scene: its settings, the OS-version restriction, relay, the brightness helper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneKit.WallpaperShadow.class)
public class SceneApplyTest
{
	/**
	 * STREAMS and STREAM_KEYS are parallel: index i pairs a stream with the key fragment its
	 * settings use, e.g. STREAM_MUSIC with "music".
	 */
	private static final int[] STREAMS = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
	private static final String[] STREAM_KEYS = {"ring", "notify", "alarm", "music", "system", "voice"};

	private ContentResolver cr;
	private AudioManager audio;
	private WifiManager wifi;
	private TelephonyManager phone;
	private BluetoothAdapter bluetooth;
	/**
	 * The id addNetwork gave the office network, which the scene's Wi-Fi connection must end up
	 * enabling.
	 */
	private int officeNet;

	/** A phone with every setting the scene touches on the other side: Wi-Fi off, data and sync on, GPS and Bluetooth off. */
	@Before
	public void phone()
	{
		cr = app().getContentResolver();
		audio = app().getSystemService(AudioManager.class);
		// Every stream starts at volume 1, so a volume the scene sets (2 to 7) or leaves alone (1)
		// can be told apart.
		for (int stream : STREAMS) audio.setStreamVolume(stream, 1, 0);
		wifi = app().getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		WifiConfiguration office = new WifiConfiguration();
		// The SSID is stored in quotes, matching the quoted name the scene keeps.
		office.SSID = "\"office\"";
		officeNet = wifi.addNetwork(office);
		phone = app().getSystemService(TelephonyManager.class);
		shadowOf(phone).setDataEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
		shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(false);
		scene(0, "Home", 1, true);
		scene(1, "Office", 8, true);
		scene(2, "Commuting", 17, true);
		prefs().edit().putInt("key_selected_scene", 0).commit();
		// The wallpaper shadow's field is static and outlives a test, so it is reset to tell this
		// test's wallpaper apart.
		WallpaperShadow.wallpaper = null;
	}

	/** Scene 1 holding every setting, as the editor stores it with the OS-version restriction turned off. */
	private void fullScene() throws Exception
	{
		File picture = new File(app().getFilesDir(), "wpimage_1.jpg");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			// A 40×30 JPEG is written so the applied wallpaper can be recognised by its width of
			// 40.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < STREAMS.length; i++)
		{
			// Each stream gets control on and volume i + 2, e.g. ring 2 and voice 7.
			e.putInt("key_state_ctrl_" + STREAM_KEYS[i] + "_1", 1).putInt("key_state_vol_" + STREAM_KEYS[i] + "_1", i + 2);
		}
		// The Wi-Fi target is stored by name with net id -1; after applying, the id found for that
		// name is expected back in key_state_wificonn_netid_1.
		e.putInt("key_3GNetControlMethod", 1).putInt("key_state_apn_1", 0)
				.putInt("key_state_wifi_1", 1).putInt("key_state_wificonn_code_1", 10)
				.putString("key_state_wificonn_name_1", "\"office\"").putInt("key_state_wificonn_netid_1", -1)
				.putInt("key_state_bluetooth_1", 1).putInt("key_state_gps_1", 1)
				.putInt("key_state_silentmode_1", 1).putInt("key_state_vibrate_1", 11)
				.putInt("key_state_airplanemode_1", 1).putInt("key_state_autosync_1", 0)
				.putInt("key_state_brightness_1", 90).putLong("key_state_backlightoff_1", 30000L)
				.putInt("key_state_autorotate_1", 1).putInt("key_state_soundeffects_1", 1)
				.putInt("key_state_audibletouch_1", 1).putInt("key_state_screenlocksnd_1", 1)
				.putInt("key_state_hapticfeedback_1", 1).putInt("key_state_stayawake_1", 1)
				.putInt("key_state_skipslidelock_1", 1).putInt("key_state_lockscreen_1", 1)
				.putInt("key_state_visiblepattern_1", 1)
				.putInt("key_wallpaper_change_1", 1).putString("key_wallpaper_path_1", picture.getPath())
				.putInt("key_startapp_onoff1", 1).putInt("key_startapp_runcode_1", 0)
				.putString("key_startapp_component_1", "com.example.mail/.Inbox").putString("key_startapp_name_1", "Mail")
				.commit();
	}

	private int system(String name) throws Settings.SettingNotFoundException
	{
		// Settings.System.getInt without a default throws when the setting was never written, so
		// these checks also fail if the scene left a setting out.
		return Settings.System.getInt(cr, name);
	}

	@Test
	public void chosenSceneAppliesEverySetting() throws Exception
	{
		fullScene();
		ServiceController<SceneSwitchService> service = startService(null);
		select(1, 3);
		waitApplied(service, 1);

		for (int i = 0; i < STREAMS.length; i++) assertEquals(STREAM_KEYS[i], i + 2, audio.getStreamVolume(STREAMS[i]));
		assertFalse("mobile data", phone.isDataEnabled());
		assertTrue("Wi-Fi", wifi.isWifiEnabled());
		// The shadow records the last enableNetwork call as id and disable-others flag, so the
		// office network must have been enabled with the others disabled.
		assertEquals("Wi-Fi network", Pair.create(officeNet, true), shadowOf(wifi).getLastEnabledNetwork());
		assertEquals(officeNet, prefs().getInt("key_state_wificonn_netid_1", -1));
		assertTrue("Bluetooth", bluetooth.isEnabled());
		// GPS is not set directly; the app sends a broadcast to the settings app widget provider
		// with data custom:3, and that broadcast is what is looked for.
		assertTrue("GPS toggled through the settings widget", shadowOf(app()).getBroadcastIntents().stream().anyMatch(b ->
				b.getComponent() != null && b.getComponent().getClassName().equals("com.android.settings.widget.SettingsAppWidgetProvider")
						&& Uri.parse("custom:3").equals(b.getData())));
		assertEquals("silent", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Vibrate setting 11 in the scene comes out as VIBRATE_WHEN_RINGING 0.
		assertEquals("vibrate when ringing", 0, system(Settings.System.VIBRATE_WHEN_RINGING));
		assertEquals("airplane", 1, system(Settings.System.AIRPLANE_MODE_ON));
		assertFalse("auto-sync", ContentResolver.getMasterSyncAutomatically());
		assertEquals("brightness mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		// level 90 of the editor is a slider position: linear 11 from API 28 on
		assertEquals("brightness", 11, system(Settings.System.SCREEN_BRIGHTNESS));
		List<Intent> opened = startedActivities();
		// The same level is handed to Activity_Dummy in BrightnessValue;
		// brightnessHelperSetsTheWindowAndReportsBack tests that activity on its own.
		assertEquals("brightness now", 11, find(opened, ".Activity_Dummy").getIntExtra("BrightnessValue", -1));
		assertEquals("timeout", 30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("auto-rotate", 1, system(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals("sound effects", 1, system(Settings.System.SOUND_EFFECTS_ENABLED));
		assertEquals("touch tones", 1, system(Settings.System.DTMF_TONE_WHEN_DIALING));
		assertEquals("lock sounds", 1, system("lockscreen_sounds_enabled"));
		assertEquals("haptic feedback", 1, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
		// written where the app writes it: the System table under the Global name
		assertEquals("stay awake", 3, system(Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
		// Skipping the slide lock leaves a flag in the app's preferences rather than a system
		// setting.
		assertTrue("skip slide lock", prefs().getBoolean("key_last_skipslidelock", false));
		assertEquals("lock screen", 1, Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED));
		assertEquals("visible pattern", 1, Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_VISIBLE));
		assertEquals("wallpaper", 40, WallpaperShadow.wallpaper.getWidth());
		assertEquals("app started", Intent.ACTION_MAIN, find(opened, "com.example.mail.Inbox").getAction());
		// key_work_selected_current_scene holds the scene actually applied, here 1.
		assertEquals(1, prefs().getInt("key_work_selected_current_scene", -1));
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		// The foreground notification's text names the applied scene.
		assertEquals("Office", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void settingsTheOsVersionRestrictsStaySkipped() throws Exception
	{
		fullScene();
		// opening the scene in the editor (restriction on by default) clears what this OS version cannot change
		Intent edit = new Intent(app(), Activity_SceneEdit.class).putExtra("selected_sceneno", 1).putExtra("selected_scenename", "Office");
		Activity editor = Robolectric.buildActivity(Activity_SceneEdit.class, edit).setup().get();
		// ViewPager2 builds a page when it is shown, so tabs 1 and 2 are visited in turn before
		// Cancel closes the editor.
		ViewPager2 tabs = editor.findViewById(R.id.pager);
		for (int tab = 1; tab <= 2; tab++)
		{
			tabs.setCurrentItem(tab, false);
			idle();
		}
		editor.findViewById(R.id.btn_cancel).performClick();
		idle();

		ServiceController<SceneSwitchService> service = startService(null);
		select(1, 3);
		waitApplied(service, 1);

		// Ring volume and brightness still apply, while the system volume stays at the starting 1
		// and the rest stays as @Before left it.
		assertEquals("ring volume applied", 2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals("brightness applied", 11, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals("system volume", 1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		assertTrue("mobile data", phone.isDataEnabled());
		assertFalse("Wi-Fi", wifi.isWifiEnabled());
		assertEquals("Wi-Fi network", null, shadowOf(wifi).getLastEnabledNetwork());
		assertFalse("Bluetooth", bluetooth.isEnabled());
		assertEquals("airplane", 0, Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0));
		assertEquals("lock screen", 0, Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED, 0));
		assertEquals("visible pattern", 0, Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_VISIBLE, 0));
		// No custom:3 broadcast at all means GPS was not toggled.
		assertFalse("GPS", shadowOf(app()).getBroadcastIntents().stream().anyMatch(b -> Uri.parse("custom:3").equals(b.getData())));
	}

	@Test
	public void relayedSceneFollowsAfterItsDelayAndStartsItsActionLater() throws Exception
	{
		// Scene 1 relays to scene 2 and scene 2 back to scene 1, each with a delay value of 1;
		// scene 2 also sets brightness 1128 and a delayed ACTION_DIAL.
		prefs().edit().putBoolean("key_scenerelay_onoff_1", true).putInt("key_scenerelay_sceneno_1", 2).putInt("key_scenerelay_time_1", 1)
				.putInt("key_state_brightness_2", 1128)
				.putInt("key_startapp_onoff2", 1).putInt("key_startapp_runcode_2", 1).putString("key_startapp_action_2", "ACTION_DIAL")
				.putString("key_startapp_param_2", "(012) 345-67").putInt("key_startapp_delayedstart_2", 1).putInt("key_startapp_delayedtime_2", 1)
				.putBoolean("key_scenerelay_onoff_2", true).putInt("key_scenerelay_sceneno_2", 1).putInt("key_scenerelay_time_2", 1)
				.commit();
		ServiceController<SceneSwitchService> service = startService(null);
		select(1, 3);
		waitApplied(service, 1);
		// Right after applying, the selection is still scene 1, since the relay waits on the main
		// looper.
		assertEquals("relay waits for its delay", 1, prefs().getInt("key_selected_scene", -1));

		long relayed = System.currentTimeMillis();
		// Advancing the main looper by 1 second releases the relay to scene 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitApplied(service, 2);
		assertEquals(2, prefs().getInt("key_work_selected_current_scene", -1));
		// scene 2 sets automatic brightness at level 128 (linear 21)
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		List<Intent> opened = new ArrayList<>(startedActivities());
		assertEquals(21, find(opened, ".Activity_Dummy").getIntExtra("BrightnessValue", -1));

		// Each poll appends whatever startedActivities returns to opened, keeping earlier finds,
		// until an ACTION_DIAL intent is among them.
		waitFor("the delayed dial", () -> opened.addAll(startedActivities()) && find(opened, Intent.ACTION_DIAL) != null);
		// At least 1000 ms of wall-clock time must pass between the relay and the dial, so the
		// delayed start waits in real time.
		assertTrue("started only after its delay", System.currentTimeMillis() - relayed >= 1000);
		// The stored parameter "(012) 345-67" reaches the dial URI without spaces, brackets or the
		// dash: tel:01234567.
		assertEquals(Uri.parse("tel:01234567"), find(opened, Intent.ACTION_DIAL).getData());

		// a relayed scene does not relay on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 more seconds the selection is still 2, so scene 2's own relay back to 1 did not
		// run.
		assertEquals(2, prefs().getInt("key_selected_scene", -1));
	}

	@Test
	public void brightnessHelperSetsTheWindowAndReportsBack()
	{
		Intent intent = new Intent(app(), Activity_Dummy.class).putExtra("BrightnessValue", 51);
		ActivityController<Activity_Dummy> dummy = Robolectric.buildActivity(Activity_Dummy.class, intent).setup();
		// BrightnessValue 51 becomes a window brightness of 0.2, which is 51/255.
		assertEquals(0.2f, dummy.get().getWindow().getAttributes().screenBrightness, 0.001f);
		idle();
		assertTrue(dummy.get().isFinishing());
		dummy.destroy();
		// After the activity is destroyed, EVENT_DUMMYACT_FORBRIGHTNESS_DONE must be among the
		// broadcasts sent.
		assertTrue(find(shadowOf(app()).getBroadcastIntents(), SVC + "EVENT_DUMMYACT_FORBRIGHTNESS_DONE") != null);
	}
}
