/*
 * Reaches the options screen the way a user would and follows its effects. Small static helpers
 * start the activity an intent names and fetch its preference fragment. They also tap rows, pick
 * list entries, move seek bars, press Up and read the settings-changed broadcasts. Each helper
 * idles the main looper afterwards so dialogs and saves have settled. The first test drives the
 * popup's activity through pause, result and resume by hand to check the popup redraws with the
 * new colour and width. The second checks settings saved, sent to the service and followed back
 * from the pause widget. The third checks that the action-buttons screen rebuilds the service's
 * foreground notification.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The options screen as the user reaches it from the scene popup (floating option button or the
 * options menu item): the popup's look, which the popup takes on when the user comes back, and
 * the settings that go to the running service. Drawn at a phone's size, so that every row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OptionScreenTest
{
	/** Builds the activity an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception
	{
		// The class is loaded from the component's name, so the caller gets exactly the screen the
		// app asked for; the intent must carry a component, or getComponent() returns null here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// setup() runs create, start and resume; the idle lets work posted during those steps
		// finish before the caller looks at the screen.
		idle();
		return activity;
	}

	/** The activity that the given one started for a result. */
	static Intent startedFrom(Activity from, Class<? extends Activity> expected)
	{
		// Takes the next queued start made for a result, so repeated calls walk through such
		// starts in order.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), started);
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	static PreferenceFragmentCompat screen(Activity activity)
	{
		// The fragment is looked up as the one in android.R.id.content, so this cast assumes each
		// settings screen hosts its fragment there.
		return (PreferenceFragmentCompat) ((AppCompatActivity) activity).getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
	}

	/** Taps a row of the screen. */
	static void tap(PreferenceFragmentCompat screen, String key)
	{
		Preference pref = screen.findPreference(key);
		assertNotNull(key, pref);
		pref.performClick();
		idle();
	}

	/** Taps a list row and picks the entry with the given value in its dialog. */
	static void choose(PreferenceFragmentCompat screen, String key, String value)
	{
		ListPreference pref = screen.findPreference(key);
		tap(screen, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(key + " shows no dialog", dialog != null && dialog.isShowing());
		// The dialog's rows follow the order of the preference's entry values, so the value's
		// index is the row to click; a value not in the list gives -1 and fails the assertion.
		int index = pref.findIndexOfValue(value);
		assertTrue(key + " has no value " + value, index >= 0);
		shadowOf(((AlertDialog) dialog).getListView()).performItemClick(index);
		idle();
	}

	/** Taps a seek bar row, moves its bar to the value and presses OK. */
	static void slide(PreferenceFragmentCompat screen, String key, int value)
	{
		tap(screen, key);
		// The seek-bar dialog is a DialogFragment tagged with the preference key, which is how it
		// is found.
		DialogFragment fragment = (DialogFragment) screen.requireActivity().getSupportFragmentManager().findFragmentByTag(key);
		assertNotNull(key + " shows no dialog", fragment);
		AlertDialog dialog = (AlertDialog) fragment.requireDialog();
		Preference pref = screen.findPreference(key);
		// Each bar counts from its preference's minimum, so progress is value minus min; e.g. min
		// 10 and value 30 set progress 20.
		int min = pref instanceof SeekBarDialogPreference ? ((SeekBarDialogPreference) pref).getMin()
				: ((StepSeekBarDialogPreference) pref).getMin();
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(value - min);
		// The value is committed through the positive button, as a user would.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses the action bar's Up arrow. */
	static void up(Activity screen)
	{
		// android.R.id.home is the Up arrow's item id, and the screen must finish on it.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(screen.isFinishing());
	}

	/** The settings-changed broadcasts sent so far, by setting name. */
	static List<String> settingChanges()
	{
		List<String> names = new ArrayList<>();
		// Each broadcast names its setting in PARAM_SETTING_NAME; duplicates are kept, one entry
		// per broadcast.
		for (Intent i : sent(SVC + "EVENT_SETTING_CHANGED")) names.add(i.getStringExtra("PARAM_SETTING_NAME"));
		return names;
	}

	/** The views added to the window manager (activity windows and overlays). */
	static List<View> windowViews()
	{
		// The window manager's shadow lists every view added to it, which is how a view outside
		// the activity, such as the floating option button, is found.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(WindowManager.class));
		return wm.getViews();
	}

	static MotionEvent touch(int action)
	{
		// A DOWN and an UP at (5, 5), inside the view, make a tap when sent straight to the view.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
	}

	static int titleColour(PopupWindow popup, int row)
	{
		ListView list = popup.getContentView().findViewById(R.id.list_menu);
		// The row is built straight from the adapter, and the colour is read from the first
		// ForegroundColorSpan on its title text.
		CharSequence title = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.popup_title)).getText();
		return ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void floatingOptionButtonOpensOptionsAndPopupTakesTheNewLookOnReturn() throws Exception
	{
		scene(0, "Home");
		scene(1, "Office");
		ActivityController<Activity_SceneSelect> controller = popupController();
		Activity_SceneSelect select = controller.get();
		// The width before the change is kept to compare with the narrower popup afterwards.
		int widthBefore = shadowOf(app()).getLatestPopupWindow().getWidth();
		View option = null;
		for (View v : windowViews())
		{
			// Scans every added window and keeps the last one holding img_option; the button then
			// gets its touches dispatched directly.
			if (v.findViewById(R.id.img_option) != null) option = v.findViewById(R.id.img_option);
		}
		assertNotNull("no floating option button", option);
		option.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		option.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		idle();

		// The options screen covers the popup's activity while the user is in it.
		Intent started = startedFrom(select, Activity_SceneSwitchOption.class);
		// Robolectric does not move the first activity through its lifecycle when a second one is
		// built, so pause and stop are driven here, and restart and resume after the result is
		// delivered.
		controller.pause().stop();
		Activity options = open(started);
		// No ProgressFragment may remain on the popup's activity once the options screen is open.
		assertNull("wait spinner left open", select.getSupportFragmentManager().findFragmentByTag("ProgressFragment"));
		choose(screen(options), "preference_popupmenu_textcolorselect", "2");
		choose(screen(options), "preference_popupmenu_popupwidth", "1");
		// Width code 1 shows as 50％, with the full-width percent sign the summary uses.
		assertEquals("50％", screen(options).findPreference("preference_popupmenu_popupwidth").getSummary().toString());
		up(options);
		// The result the options screen set is handed back to the popup's activity, as the system
		// would on return.
		shadowOf(select).receiveResult(started, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		controller.restart().resume();
		idle();

		assertEquals(2, prefs().getInt("key_popup_textcolor_select", -1));
		assertEquals(1, prefs().getInt("key_popup_popupwidth_code", -1));
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertFalse(select.isFinishing());
		// Text-colour choice 2 draws the first row's title in DEF_COLOR_RED.
		assertEquals(SceneSwitch.DEF_COLOR_RED, titleColour(popup, 0));
		// Width code 1 must give a narrower popup than the one measured before.
		assertTrue(popup.getWidth() + " < " + widthBefore, popup.getWidth() < widthBefore);
	}

	@Test
	public void optionsMenuItemSettingsAreSavedAndReachTheService() throws Exception
	{
		scene(0, "Home");
		prefs().edit().putInt("key_selected_scene", 0).commit();
		startService(execute());
		// The value stored once the service has started is the index the list summary must show.
		int method = prefs().getInt("key_3GNetControlMethod", -1);
		Activity_SceneSelect select = popupController().get();
		// Menu item id 3 is the entry that opens the options screen from the popup activity.
		shadowOf(select).clickMenuItem(3);
		Activity options = open(startedFrom(select, Activity_SceneSwitchOption.class));
		PreferenceFragmentCompat screen = screen(options);
		// The service fixed the mobile-data method at its start; the screen shows it and keeps it.
		ListPreference dataMethod = screen.findPreference("preference_3gnetworkcontrolmethod");
		assertFalse(dataMethod.isEnabled());
		// The summary is the entry at the stored index, e.g. method 1 shows getEntries()[1].
		assertEquals(dataMethod.getEntries()[method], dataMethod.getSummary());
		assertEquals(method, prefs().getInt("key_3GNetControlMethod", -1));

		tap(screen, "preference_pausetimerschedule");
		tap(screen, "preference_RestrictByOsVersion");
		choose(screen, "preference_option_holidaylocale", "US");
		assertEquals(1, prefs().getInt("key_pause_timerschedule", -1));
		assertFalse(prefs().getBoolean("key_RestrictByOsVersion", true));
		assertEquals("US", prefs().getString("key_schedule_holidaylocale", ""));
		// Only the pause setting is looked for among the broadcasts; others may be there too.
		assertTrue(settingChanges().toString(), settingChanges().contains("key_pause_timerschedule"));
		// The pause widget, tapped meanwhile, resumes the schedules: the open screen follows.
		app().sendBroadcast(new Intent("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK")
				.setPackage(app().getPackageName()));
		idle();
		assertEquals(0, prefs().getInt("key_pause_timerschedule", -1));
		// The screen already open shows the change without being reopened.
		assertFalse(((CheckBoxPreference) screen.findPreference("preference_pausetimerschedule")).isChecked());

		tap(screen, "preference_option_showholidays");
		android.app.AlertDialog holidays = ShadowAlertDialog.getLatestAlertDialog();
		// The holiday dialog's view is a ScrollView whose first child is the TextView holding the
		// list.
		String list = ((TextView) ((android.widget.ScrollView) shadowOf(holidays).getView()).getChildAt(0)).getText().toString();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// US was chosen above, so July 4 of this year and of the next must both be listed, in
		// yyyy/MM/dd form.
		assertTrue(list, list.contains(year + "/07/04") && list.contains((year + 1) + "/07/04"));
		holidays.dismiss();

		tap(screen, "pref_ShowBatteryOptimization");
		// The screen starts an outer intent for a result, and the battery settings intent sits in
		// its EXTRA_INTENT.
		Intent settings = shadowOf(options).getNextStartedActivityForResult().intent;
		Intent battery = settings.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, battery.getAction());
		// A new task would send the result back at once, before the user has changed anything.
		assertEquals(0, battery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// The app is marked exempt before the result arrives, so the summary refresh on return
		// reads the new state.
		shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
		// Even a cancelled result refreshes the summary, since the settings screen gives no useful
		// result code.
		shadowOf(options).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(app().getString(R.string.txt_Option_ShowBatteryOptimization_No),
				screen.findPreference("pref_ShowBatteryOptimization").getSummary().toString());
	}

	@Test
	public void actionButtonsScreenRebuildsTheNotification() throws Exception
	{
		// Five scenes give the notification's buttons names to show.
		for (int n = 0; n < 5; n++) scene(n, "Scene " + n);
		prefs().edit().putInt("key_selected_scene", 0).commit();
		SceneSwitchService service = startService(execute()).get();
		// Before any change, the first action button shows scene 0.
		assertEquals("Scene 0", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());
		Activity options = open(new Intent(app(), Activity_SceneSwitchOption.class));
		tap(screen(options), "pref_notificationbar_settings");
		Activity buttons = open(startedFrom(options, Activity_ActionButtonsSettings.class));

		// Picking value 3 for button 1 stores it under key_directaction_notify_sceneno_0: the
		// preference is numbered from 1, the key from 0.
		choose(screen(buttons), "Pref_NotificationButtonActionButton_1", "3");
		assertEquals(3, prefs().getInt("key_directaction_notify_sceneno_0", -1));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification is rebuilt at once: button 0 now names scene 3, and button 1 still
		// names scene 1.
		assertEquals("Scene 3", notification.actions[0].title.toString());
		assertEquals("Scene 1", notification.actions[1].title.toString());
	}
}
