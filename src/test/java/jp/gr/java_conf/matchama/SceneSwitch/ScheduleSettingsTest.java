/*
 * A Robolectric test that opens schedule 3's settings from its list row, changes each setting
 * through its preference or dialog, and checks the summaries, the stored keys and the list row.
 * Clear then removes all of schedule 3's keys. Because the schedule is on, the row first asks to
 * stop it. The settings activity is built from the intent the list started, so both screens work
 * on the same schedule number. tearDown stops the sound the preview starts.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashSet;

/** A list row opens the schedule's settings; each setting is stored, shown, and reaches the list; Clear empties it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSettingsTest
{
	@After
	public void tearDown()
	{
		// The preview near the end starts the receiver's static player, which has to be stopped
		// before the next test.
		TimerAlarmBroadcastReceiver.StopRingerAndVibrate(app());
	}

	@Test
	public void rowOpensSettingsWhoseChangesAreStoredAndListedAndClearEmptiesThem() throws Exception
	{
		// Schedule 3 is on, with scene 1 ("Office") at 06:30 on Monday and Friday, except
		// holidays.
		prefs().edit().putString("key_scenename_1", "Office").putString("key_scenename_2", "Home")
				.putBoolean("key_schedule_onoff_3", true).putInt("key_schedule_scene_3", 1)
				.putInt("key_schedule_hour_3", 6).putInt("key_schedule_minute_3", 30)
				.putBoolean("key_schedule_mon_3", true).putBoolean("key_schedule_fri_3", true)
				.putBoolean("key_schedule_exholiday_3", true).commit();
		Activity list = openScheduleList();
		// Weekdays are listed first, then the holiday rule.
		assertEquals("Mon, Fri, Except holidays", text(list, R.id.tv_schedule_3_message));

		// the schedule is on: the row asks to stop it first
		list.findViewById(R.id.ll_schedule_3).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog stores the schedule as off and unchecks its toggle before the
		// settings open.
		assertFalse(prefs().getBoolean("key_schedule_onoff_3", true));
		assertFalse(((android.widget.ToggleButton) list.findViewById(R.id.tb_schedule_3)).isChecked());
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Activity_ScheduleSettings.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("PARAM_SCHEDULE_NO", -1));

		// The activity is built from the intent the list started, so it reads schedule number 3.
		AppCompatActivity settings = Robolectric.buildActivity(Activity_ScheduleSettings.class, open).setup().get();
		idle();
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_schedulesettings);
		Preference scene = screen.findPreference("Pref_Scene");
		Preference time = screen.findPreference("Pref_Time");
		MultiSelectListPreference days = screen.findPreference("Pref_dayOfTheWeek2");
		assertEquals("Office", scene.getSummary());
		assertEquals("06:30", time.getSummary());
		// The values map to the stored days: "0" for mon, "4" for fri and "8" for except holidays;
		// later "1" and "7" become tue and holidays.
		assertEquals(new HashSet<>(Arrays.asList("0", "4", "8")), days.getValues());

		// callChangeListener runs the preference's listener as if the user had chosen scene 2
		// ("Home"); true means the change is accepted.
		assertTrue(scene.callChangeListener("2"));
		time.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// except-holidays needs a weekday, and cannot go with holidays: it is dropped with a notice
		assertTrue(days.callChangeListener(new HashSet<>(Arrays.asList("8"))));
		assertEquals(settings.getString(R.string.msg_Schedule_Set_OnlyExHolidays), ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<String>(), days.getValues());
		// Holidays ("7") and except holidays ("8") conflict, so "8" is dropped and Tue plus
		// Holidays remain.
		assertTrue(days.callChangeListener(new HashSet<>(Arrays.asList("1", "7", "8"))));
		assertEquals(settings.getString(R.string.msg_Schedule_Set_HolidaysWrong), ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<>(Arrays.asList("1", "7")), days.getValues());
		screen.findPreference("Pref_RingerSwicth").performClick();
		screen.findPreference("Pref_VibrateSwicth").performClick();
		// The ring time is set to 5, shown later as "5 sec".
		assertTrue(screen.findPreference("Pref_RingerTimeBar").callChangeListener(5));
		// the ringtone row opens the system picker; the user picks a sound
		screen.findPreference("Pref_RingerSound").performClick();
		idle();
		// The ringtone row opens the system ringtone picker for a result.
		ShadowActivity.IntentForResult ringtone = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ringtone.intent.getAction());
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// Media info is registered before the result arrives, so the preview can load the picked
		// URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(settings).receiveResult(ringtone.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		idle();

		assertEquals("Home", scene.getSummary());
		assertEquals("21:45", time.getSummary());
		assertEquals("Tue, Holidays", days.getSummary().toString());
		assertEquals(2, prefs().getInt("key_schedule_scene_3", -1));
		assertEquals(21, prefs().getInt("key_schedule_hour_3", -1));
		assertEquals(45, prefs().getInt("key_schedule_minute_3", -1));
		// The default is true, so each of these keys must be stored as false, not just left
		// missing.
		for (String day : new String[] { "mon", "wed", "thu", "fri", "sat", "sun", "exholiday" })
		{
			assertFalse(day, prefs().getBoolean("key_schedule_" + day + "_3", true));
		}
		assertTrue(prefs().getBoolean("key_schedule_tue_3", false));
		assertTrue(prefs().getBoolean("key_schedule_holiday_3", false));
		assertTrue(prefs().getBoolean("key_schedule_ringer_3", false));
		assertTrue(prefs().getBoolean("key_schedule_vibrate_3", false));
		assertEquals(5, prefs().getInt("key_schedule_ringertime_3", -1));
		assertEquals("content://media/internal/audio/media/7", prefs().getString("key_schedule_ringersound_3", ""));
		// the preview plays the chosen alert
		screen.findPreference("Pref_PlayRingerSound").performClick();
		// The preview plays through the receiver's static player.
		assertTrue(TimerAlarmBroadcastReceiver.mMp.isPlaying());
		// the list follows every change
		waitFor("the list row", () -> "21:45 - Home".equals(text(list, R.id.tv_schedule_3_title))
				&& "Tue, Holidays".equals(text(list, R.id.tv_schedule_3_message))
				&& "5 sec".equals(text(list, R.id.tv_schedule_3_ringertime))
				&& icon(list, R.id.iv_schedule_3_iconvibrate) == R.drawable.ic_schedule_vibrate
				&& icon(list, R.id.iv_schedule_3_iconringer) == R.drawable.ic_schedule_bell);

		settings.findViewById(R.id.btn_clear).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// all gone; the list stores the scene-less schedule as off again
		for (java.util.Map.Entry<String, ?> e : prefs().getAll().entrySet())
		{
			// A map entry prints as "key=value", so only "key_schedule_onoff_3=false" may remain
			// among the keys ending in "_3".
			assertFalse(e.toString(), e.getKey().endsWith("_3") && !e.toString().equals("key_schedule_onoff_3=false"));
		}
		// Exactly one cleared broadcast is sent.
		assertEquals(1, sent(SS + "EVENT_SCHEDULESETTING_CLEARED").size());
		assertEquals(settings.getString(R.string.txt_Define_SceneName_NoSettings), scene.getSummary());
		assertEquals("00:00", time.getSummary());
		assertEquals("Once", days.getSummary().toString());
		// With no scene left, the row's toggle is disabled again.
		waitFor("the cleared row", () -> "(Not set)".equals(text(list, R.id.tv_schedule_3_title))
				&& "Once".equals(text(list, R.id.tv_schedule_3_message))
				&& !list.findViewById(R.id.tb_schedule_3).isEnabled());
	}
}
