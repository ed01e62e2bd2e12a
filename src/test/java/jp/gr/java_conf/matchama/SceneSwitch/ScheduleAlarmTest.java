/*
 * Robolectric tests that send schedule alarms to TimerAlarmBroadcastReceiver and read what it did
 * from outgoing broadcasts, preferences and the shadow AlarmManager. Each schedule is set up
 * through preference keys ending in its number, and dayKey picks today's or tomorrow's weekday
 * key. fire delivers one EVENT_SCHEDULE_ALARM broadcast and waits for the receiver's goAsync
 * result to finish. It then turns the broadcasts into words such as "switch rearm". The receiver
 * keeps its player and pending result in static fields, so tearDown ends any alert after each
 * test.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The schedule's alarm fires: the scene is switched with trigger 4, the alert plays, the alarm is armed again. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest
{
	@After
	public void tearDown()
	{
		// The receiver's static player and vibration outlive the test instance; stopping them here
		// keeps an alert from one test running into the next, whose checks expect no player.
		TimerAlarmBroadcastReceiver.StopRingerAndVibrate(app());
	}

	/** Pref key of today's weekday for schedule n, e.g. "key_schedule_tue_2"; offset 1 = tomorrow. */
	private static String dayKey(int n, int offset)
	{
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// this array; a Tuesday gives 3, so the name is "tue".
		String[] names = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over the week: with offset 1 on a Saturday, the key uses "sun".
		c.add(Calendar.DATE, offset);
		return "key_schedule_" + names[c.get(Calendar.DAY_OF_WEEK) - 1] + "_" + n;
	}

	@Test
	public void firedAlarmSwitchesSceneAlertsAndRearms() throws Exception
	{
		// Registering media info with a 3000 ms duration for this URI gives the shadow player
		// something to load; without it the alert sound cannot play.
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = app().getSystemService(AudioManager.class);
		// Normal ringer mode makes the alert a sound; the third test shows that vibrate and silent
		// modes give no player.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Schedule 2 is on, with scene 1 at 07:00 today, a sound and a ring time of 60; selected
		// scene 0 makes the switch to 1 visible.
		prefs().edit().putString("key_scenename_1", "Office").putInt("key_selected_scene", 0)
				.putBoolean("key_schedule_onoff_2", true).putInt("key_schedule_scene_2", 1).putInt("key_schedule_hour_2", 7)
				.putBoolean(dayKey(2, 0), true).putBoolean("key_schedule_ringer_2", true)
				.putString("key_schedule_ringersound_2", sound.toString()).putInt("key_schedule_ringertime_2", 60).commit();
		startService(null);
		// Only schedule 2 is on, so starting the service should arm exactly one alarm.
		waitFor("the alarm armed at the service's start", () -> alarms().getScheduledAlarms().size() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);

		alarms().fireAlarm(alarm);
		idle();
		// The static field is read at once, while it still holds this firing's result.
		BroadcastReceiver.PendingResult broadcast = TimerAlarmBroadcastReceiver.mPendingResult;
		// The sound starts asynchronously, so the test polls for it instead of asserting at once.
		waitFor("the sound", () -> TimerAlarmBroadcastReceiver.mMp != null && TimerAlarmBroadcastReceiver.mMp.isPlaying());
		Intent select = sent(SVC + "EVENT_TO_SERVICE_SELECTED").get(0);
		assertEquals(1, select.getIntExtra(SVC + "EVENT_SELECTED_SCENENO", -1));
		// Trigger 4 marks a selection made by a schedule; in ServiceStartTest, Execute sends 1 and
		// the first-run screen sends 2.
		assertEquals(4, select.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
		waitFor("scene 1 switched on", () -> prefs().getInt("key_selected_scene", -1) == 1);
		// The new alarm's data URI still ends in the schedule number 2.
		waitFor("the alarm armed again", () -> alarms().getScheduledAlarms().size() == 1);
		assertEquals("SCHEME://SCENESWITCH/TIMER/2/",
				shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getDataString());
		// The test waits for goAsync to finish before tearDown, so the broadcast cannot outlive
		// it.
		awaitFinish(broadcast);
	}

	/**
	 * Which schedules run: on/off, pause, today's weekday, a missing scene, holidays by the holiday
	 * country, a schedule without days (once, then off) and an alarm armed by an older version.
	 */
	@Test
	public void alarmRunsOnlyWhenTheScheduleRules() throws Exception
	{
		SharedPreferences.Editor e = prefs().edit();
		// All nine schedules are on with scene 1, and each then gets one change to test one rule.
		for (int n = 0; n < 9; n++)
		{
			e.putBoolean("key_schedule_onoff_" + n, true).putInt("key_schedule_scene_" + n, 1);
		}
		// Schedule 0 runs today and 1 only tomorrow. 2 is off, and 3 runs today but is paused
		// later. 4 has no days and 5 has no scene. 6 runs on holidays only, 7 today except
		// holidays, and 8 has no days.
		e.putBoolean(dayKey(0, 0), true)
				.putBoolean(dayKey(1, 1), true)
				.putBoolean("key_schedule_onoff_2", false).putBoolean(dayKey(2, 0), true)
				.putBoolean(dayKey(3, 0), true)
				.remove("key_schedule_scene_5").putBoolean(dayKey(5, 0), true)
				.putBoolean("key_schedule_holiday_6", true)
				.putBoolean(dayKey(7, 0), true).putBoolean("key_schedule_exholiday_7", true)
				.commit();
		// Words come in the order switch, then rearm or cancel, then off; this one is switched and
		// armed again.
		assertEquals("switch rearm", fire(0, "PARAM_SCHEDULE_NO"));
		assertEquals("rearm", fire(1, "PARAM_SCHEDULE_NO"));
		// A schedule that is off sends nothing at all, not even a cancel.
		assertEquals("", fire(2, "PARAM_SCHEDULE_NO"));
		// While schedules are paused, the scene is not switched but the alarm is still armed
		// again.
		prefs().edit().putInt("key_pause_timerschedule", 1).commit();
		assertEquals("rearm", fire(3, "PARAM_SCHEDULE_NO"));
		prefs().edit().putInt("key_pause_timerschedule", 0).commit();
		// A schedule without days runs once: it switches, is stored as off and is not armed again.
		assertEquals("switch off", fire(4, "PARAM_SCHEDULE_NO"));
		assertFalse(prefs().getBoolean("key_schedule_onoff_4", true));
		// Schedule 5 has its scene key removed, so nothing is switched but the alarm is still
		// armed.
		assertEquals("rearm", fire(5, "PARAM_SCHEDULE_NO"));
		// The schedule number comes under the older extra name; schedule 8 has no days, so it
		// behaves like schedule 4.
		assertEquals("switch off", fire(8, SVC + "EVENT_SCHEDULE_TIMER_SCHEDULENO"));

		// holidays by the holiday country; an unknown country has none
		Calendar today = Calendar.getInstance();
		for (String country : new String[] { "JP", "US", "XX" })
		{
			prefs().edit().putString("key_schedule_holidaylocale", country).commit();
			// The expected result comes from Holidays itself, with index 0 for JP, 1 for US and -1
			// otherwise, so the test holds on any date.
			boolean holiday = Holidays.isHoliday(null, country.equals("JP") ? 0 : country.equals("US") ? 1 : -1, today);
			// Schedule 6 (holidays only) switches only on a holiday, and schedule 7 (today except
			// holidays) only when today is not one.
			assertEquals(country, holiday ? "switch rearm" : "rearm", fire(6, "PARAM_SCHEDULE_NO"));
			assertEquals(country, holiday ? "rearm" : "switch rearm", fire(7, "PARAM_SCHEDULE_NO"));
		}
	}

	/** The alert follows the ringer mode, keeps quiet during a call and stops after the ring time. */
	@Test
	public void alertFollowsRingerModeCallAndRingTime() throws Exception
	{
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Schedule 0 has both sound and vibration and a ring time of 1, which the wait below reads
		// as one second.
		prefs().edit().putBoolean("key_schedule_onoff_0", true).putInt("key_schedule_scene_0", 1).putBoolean(dayKey(0, 0), true)
				.putBoolean("key_schedule_ringer_0", true).putString("key_schedule_ringersound_0", sound.toString())
				.putBoolean("key_schedule_vibrate_0", true).putInt("key_schedule_ringertime_0", 1).commit();
		AudioManager audio = app().getSystemService(AudioManager.class);
		ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));

		// In vibrate mode the alert only vibrates and no player is made.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals("switch rearm", fire(0, "PARAM_SCHEDULE_NO"));
		assertTrue(vibrator.isVibrating());
		assertNull(TimerAlarmBroadcastReceiver.mMp);
		// With a ring time of 1 the vibration should stop on its own after about one second.
		waitFor("the vibration stopped after 1 s", () -> !vibrator.isVibrating());

		// In silent mode the alert neither sounds nor vibrates, but the scene is still switched.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals("switch rearm", fire(0, "PARAM_SCHEDULE_NO"));
		assertFalse(vibrator.isVibrating());
		assertNull(TimerAlarmBroadcastReceiver.mMp);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With the phone permission granted, the receiver can see the call is off-hook and keeps
		// the alert quiet.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("switch rearm", fire(0, "PARAM_SCHEDULE_NO"));
		assertFalse(vibrator.isVibrating());
		assertNull(TimerAlarmBroadcastReceiver.mMp);
	}

	/**
	 * Waits until the receiver finishes its broadcast (goAsync), as the system does before it hands
	 * the receiver the next one.
	 */
	private static void awaitFinish(BroadcastReceiver.PendingResult result) throws Exception
	{
		// The shadow's future completes when the receiver calls finish() on its goAsync result;
		// the 5-second limit turns a hang into a failure.
		ShadowBroadcastPendingResult shadow = Shadow.extract(result);
		shadow.getFuture().get(5, TimeUnit.SECONDS);
		// The looper runs again so that work posted around finish() also runs.
		idle();
	}

	/** What one alarm of schedule n did: switched its scene, armed it again, turned it off. */
	private static String fire(int n, String extra) throws Exception
	{
		// Clearing the record first means sent() sees only this fire's broadcasts.
		shadowOf(app()).clearBroadcastIntents();
		app().sendBroadcast(new Intent(app(), TimerAlarmBroadcastReceiver.class)
				.setAction(SVC + "EVENT_SCHEDULE_ALARM").putExtra(extra, n));
		idle();
		// The receiver keeps its goAsync result in a static field, which is read after the looper
		// has run.
		awaitFinish(TimerAlarmBroadcastReceiver.mPendingResult);
		// Once the broadcast finishes, the receiver must have released its wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<String> done = new ArrayList<>();
		// The three loops fix the order of the words, so "switch off" means one scene selection
		// followed by one settings change turning the schedule off.
		for (Intent i : sent(SVC + "EVENT_TO_SERVICE_SELECTED"))
		{
			assertEquals(4, i.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
			assertEquals(1, i.getIntExtra(SVC + "EVENT_SELECTED_SCENENO", -1));
			done.add("switch");
		}
		for (Intent i : sent(SVC + "EVENT_SCHEDULE_TIMER_ONOFF"))
		{
			assertEquals(n, i.getIntExtra("PARAM_SCHEDULE_NO", -1));
			// State false means the alarm was cancelled, not armed again.
			done.add(i.getBooleanExtra("PARAM_SCHEDULE_STATE", false) ? "rearm" : "cancel");
		}
		for (Intent i : sent(SS + "EVENT_SCHEDULESETTING_CHANGED"))
		{
			assertEquals("key_schedule_onoff_", i.getStringExtra("PARAM_SCHEDULESETTINGS_NAME"));
			assertEquals(n, i.getIntExtra("PARAM_SCHEDULE_NO", -1));
			done.add("off");
		}
		// When nothing was sent, the result is the empty string.
		return String.join(" ", done);
	}
}
