/*
 * A Robolectric test that compares the schedule list with the stored settings of schedule 2 and of
 * schedule 4, which has none. It then clicks schedule 2's toggle: the first click stores it as on
 * and arms an RTC_WAKEUP alarm for TimerAlarmBroadcastReceiver at the next 07:05, and the second
 * click stores it as off and cancels the alarm.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The schedule list shows the schedules; its toggle arms and cancels the schedule's alarm. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest
{
	@Test
	public void listShowsSchedulesAndToggleArmsAndCancelsTheAlarm() throws Exception
	{
		// Schedule 2 is set up but left off, so its toggle starts unchecked.
		prefs().edit().putString("key_scenename_1", "Office")
				.putInt("key_schedule_scene_2", 1).putInt("key_schedule_hour_2", 7).putInt("key_schedule_minute_2", 5)
				.putBoolean("key_schedule_mon_2", true).putBoolean("key_schedule_wed_2", true)
				.putBoolean("key_schedule_ringer_2", true).putInt("key_schedule_ringertime_2", 5).commit();
		startService(null);
		Activity list = openScheduleList();

		// The title is the zero-padded "HH:mm - scene name".
		assertEquals("07:05 - Office", text(list, R.id.tv_schedule_2_title));
		assertEquals("Mon, Wed", text(list, R.id.tv_schedule_2_message));
		assertEquals(R.drawable.ic_schedule_bell, icon(list, R.id.iv_schedule_2_iconringer));
		// Vibration is not set, so the row shows the "_none" icon.
		assertEquals(R.drawable.ic_schedule_bellvibrate_none, icon(list, R.id.iv_schedule_2_iconvibrate));
		assertEquals("5 sec", text(list, R.id.tv_schedule_2_ringertime));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_schedule_2_ringertime).getVisibility());
		// a schedule without a scene cannot be switched on
		assertEquals("(Not set)", text(list, R.id.tv_schedule_4_title));
		// A schedule with no stored days is shown as "Once".
		assertEquals("Once", text(list, R.id.tv_schedule_4_message));
		assertFalse(list.findViewById(R.id.tb_schedule_4).isEnabled());

		ToggleButton toggle = list.findViewById(R.id.tb_schedule_2);
		assertTrue(toggle.isEnabled());
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(prefs().getBoolean("key_schedule_onoff_2", false));
		// The alarm is armed asynchronously, so the test polls for it.
		waitFor("the alarm of schedule 2", () -> !alarms().getScheduledAlarms().isEmpty());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimerAlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(SVC + "EVENT_SCHEDULE_ALARM", fired.getAction());
		// The data URI carries the schedule number, which keeps each schedule's PendingIntent
		// separate, since Intent matching compares data.
		assertEquals("SCHEME://SCENESWITCH/TIMER/2/", fired.getDataString());
		assertEquals(2, fired.getIntExtra("PARAM_SCHEDULE_NO", -1));
		// the next 07:05 to come
		long now = System.currentTimeMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The alarm must fall within the next 24 hours: at 08:00 it is tomorrow's 07:05, 23 h 5
		// min ahead.
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);

		toggle.performClick();
		assertFalse(prefs().getBoolean("key_schedule_onoff_2", true));
		// Cancelling is asynchronous too.
		waitFor("the alarm cancelled", () -> alarms().getScheduledAlarms().isEmpty());
	}
}
