package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Execute on the main screen, the resident service's start, the first run through
 * Activity_SceneSwitchInitial, and the edition conflict.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest
{
	static String text(Notification n)
	{
		CharSequence cs = n.extras.getCharSequence(Notification.EXTRA_TEXT);
		return cs == null ? null : cs.toString();
	}

	/**
	 * Execute on the main screen hands over to the service with trigger 1 and closes the screen.
	 * On the first run the service goes foreground with its notification and, as no scene is
	 * selected, opens Activity_SceneSwitchInitial; OK there writes the five default scenes,
	 * selects scene 0 and sends it to the service, which shows it in the notification.
	 */
	@Test
	public void executeOnFirstRunWritesDefaultScenesAndServiceAppliesScene0() throws Exception
	{
		grantAll();
		Activity_SceneSwitchMain main = Robolectric.buildActivity(Activity_SceneSwitchMain.class).setup().get();
		Button execute = main.findViewById(R.id.btn_ok);
		assertTrue(execute.isEnabled());
		execute.performClick();
		assertTrue(main.isFinishing());
		Intent start = nextStartedService();
		assertEquals(1, start.getIntExtra("ServiceTrigger", -1));
		SceneSwitchService service = startService(start).get();

		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull("not in the foreground", n);
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("NOTIFCHID_FORESERVICE", n.getChannelId());
		assertEquals(5, n.actions.length);

		Intent initial = shadowOf(app()).getNextStartedActivity();
		assertNotNull("first-run screen not opened", initial);
		assertEquals(Activity_SceneSwitchInitial.class.getName(), initial.getComponent().getClassName());
		assertTrue((initial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Activity_SceneSwitchInitial init = Robolectric.buildActivity(Activity_SceneSwitchInitial.class, initial).setup().get();
		init.findViewById(R.id.btn_ok).performClick();
		waitFor("scene 0 in the notification", () -> {
			Notification last = shadowOf(service).getLastForegroundNotification();
			return "Home".equals(text(last));
		});

		assertTrue(init.isFinishing());
		SharedPreferences p = prefs();
		assertEquals(0, p.getInt("key_selected_scene", -1));
		String[] names = {"Home", "Office", "Commuting", "Out of office", "Meeting"};
		int[] icons = {1, 8, 17, 40, 14};
		for (int i = 0; i < 5; i++)
		{
			assertEquals(names[i], p.getString("key_scenename_" + i, null));
			assertEquals(icons[i], p.getInt("key_sceneiconcode_" + i, 0));
			assertEquals(1, p.getInt("key_sceneenabled_" + i, 0));
		}
		Intent sel = lastBroadcast(SVC + "EVENT_TO_SERVICE_SELECTED");
		assertNotNull(sel);
		assertEquals(0, sel.getIntExtra(SVC + "EVENT_SELECTED_SCENENO", -1));
		assertEquals(2, sel.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
		try (Cursor c = new Database_SceneInfo(app()).getReadableDatabase()
				.rawQuery("select scene_name from scene_table where scene_id = 0", null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("Home", c.getString(0));
		}
	}

	/**
	 * A later start (trigger 1, scene 3 current, schedule 0 on): the notification shows scene 3
	 * with the five action-button scenes, the schedule's alarm is armed, and scene 3 is applied
	 * again; no first-run screen.
	 */
	@Test
	public void startShowsCurrentSceneArmsSchedulesAndReappliesScene() throws Exception
	{
		grantAll();
		for (int i = 0; i < 5; i++) autoRotateScene(i, "Scene" + i);
		prefs().edit().putInt("key_selected_scene", 3).putBoolean("key_schedule_onoff_0", true)
				.putInt("key_schedule_hour_0", 7).commit();
		SceneSwitchService service = startService(execute()).get();

		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Scene3", text(n));
		for (int i = 0; i < 5; i++) assertEquals("Scene" + i, n.actions[i].title.toString());
		AlarmManager am = app().getSystemService(AlarmManager.class);
		waitFor("schedule alarm and scene applied", () -> shadowOf(am).getScheduledAlarms().size() == 1 && autoRotate() == 1);
		Intent alarm = shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent();
		assertEquals(TimerAlarmBroadcastReceiver.class.getName(), alarm.getComponent().getClassName());
		assertEquals(0, alarm.getIntExtra("PARAM_SCHEDULE_NO", -1));
		assertNull("first-run screen opened", shadowOf(app()).getNextStartedActivity());
	}

	/** With the other edition installed the main screen shows the notice and Execute is disabled; the service stops itself. */
	@Test
	public void otherEditionBlocksExecuteAndService()
	{
		grantAll();
		PackageInfo pro = new PackageInfo();
		pro.packageName = "jp.gr.java_conf.matchama.SceneSwitchPro";
		shadowOf(app().getPackageManager()).installPackage(pro);

		Activity_SceneSwitchMain main = Robolectric.buildActivity(Activity_SceneSwitchMain.class).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertTrue(notice.isShowing());
		assertEquals(main.getString(R.string.msg_Versions_ProInstalled), shadowOf(notice).getMessage().toString());
		assertFalse(main.findViewById(R.id.btn_ok).isEnabled());

		Intent start = execute();
		SceneSwitchService service = startService(start).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull("first-run screen opened", shadowOf(app()).getNextStartedActivity());
	}

	/** Control codes 10/11 pause and resume all schedules. */
	@Test
	public void controlCodesPauseAndResumeSchedules() throws Exception
	{
		grantAll();
		startService(execute());
		Intent pause = new Intent(SVC + "EVENT_SCENESWITCH_CONTROL").setPackage(app().getPackageName())
				.putExtra("PARAM_SCENESWITCH_CONTROLCODE", 10);
		app().sendBroadcast(pause);
		idle();
		assertEquals(1, prefs().getInt("key_pause_timerschedule", 0));
		app().sendBroadcast(new Intent(pause).putExtra("PARAM_SCENESWITCH_CONTROLCODE", 11));
		idle();
		assertEquals(0, prefs().getInt("key_pause_timerschedule", 1));
	}
}
