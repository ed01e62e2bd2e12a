/*
 * Drives scene selection from the widget, the popup and the notification, with WidgetShadow so the
 * app's provider-wide widget updates reach the test widget. Each test seeds scenes in the
 * preferences and creates the service without a start intent. Robolectric only records service
 * starts, so the test replays each one into the service through startCommand. waitApplied counts a
 * switch as done once key_selected_scene changes and the service lock is free.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Picking a scene: the scene widget and its tap, the selection popup, the notification and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneKit.WidgetShadow.class)
public class SceneSelectTest
{
	/**
	 * Same as SceneKit.text but for any view root, such as a widget's view or an adapter row.
	 */
	private static String text(android.view.View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsTheSceneAndItsTapOpensTheSelection() throws Exception
	{
		scene(0, "Home", 1, true);
		scene(1, "Office", 8, true);
		prefs().edit().putInt("key_selected_scene", 0).commit();
		ServiceController<SceneSwitchService> service = startService(null);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// The widget is registered but not painted; the update broadcast below fills it.
		int id = widgets.createWidget(SceneSwitch.class, R.layout.layout_main);

		// the system's update reaches the provider, which has the service paint the current scene
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app(), SceneSwitch.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		idle();
		// The service was created without an intent, so the first recorded start is the one the
		// provider sent for this update.
		Intent update = startedServices().get(0);
		assertEquals(3, update.getIntExtra("ServiceTrigger", -1));
		service.withIntent(update).startCommand(0, 2);
		idle();
		assertEquals("Home", text(widgets.getViewFor(id), R.id.textSelectedScene));

		// a newly applied scene repaints it: name and icon
		select(1, 3);
		// select broadcasts scene 1 with trigger 3; the widget is repainted only after the service
		// thread applies it.
		waitApplied(service, 1);
		assertEquals("Office", text(widgets.getViewFor(id), R.id.textSelectedScene));
		ImageView icon = widgets.getViewFor(id).findViewById(R.id.imageSelectedScene);
		// The icon is compared by the resource its bitmap came from, looked up from the code 8
		// stored for Office.
		assertEquals(SceneSwitchLib.getIconIdFromIconCode(app(), 8),
				shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());

		// a tap starts the service, which opens the selection screen
		icon.performClick();
		idle();
		Intent tap = find(startedServices(), SVC + "WIDGET_CLICK");
		assertEquals(2, tap.getIntExtra("ServiceTrigger", -1));
		// Drains earlier activity starts so the check below sees only what this tap's start
		// command opens.
		startedActivities();
		service.withIntent(tap).startCommand(0, 3);
		idle();
		assertTrue(find(startedActivities(), ".Activity_SceneSelect") != null);
	}

	@Test
	public void popupListsEnabledScenesAndSendsTheTappedOne() throws Exception
	{
		scene(0, "Home", 1, true);
		scene(1, "Office", 8, false);
		scene(2, "Commuting", 17, true);
		prefs().edit().putInt("key_selected_scene", 0).commit();
		ServiceController<SceneSwitchService> service = startService(null);
		Activity select = popupController().get();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.list_menu);
		// Office is disabled, so only Home and Commuting are listed and Commuting sits at position
		// 1.
		assertEquals(2, list.getCount());
		assertEquals("Commuting", text(list.getAdapter().getView(1, null, list), R.id.popup_title));

		// Position 1 must send scene number 2, its preference slot, not its list position.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		idle();
		// Closing and finishing are checked right after the click, before waiting on the service.
		assertFalse(popup.isShowing());
		assertTrue(select.isFinishing());
		waitApplied(service, 2);
		Intent sent = find(shadowOf(app()).getBroadcastIntents(), SVC + "EVENT_TO_SERVICE_SELECTED");
		assertEquals(2, sent.getIntExtra(SVC + "EVENT_SELECTED_SCENENO", -1));
		assertEquals(3, sent.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
	}

	@Test
	public void popupWithNoEnabledSceneCloses()
	{
		// With the only scene disabled the popup has nothing to list and finishes during setup,
		// with no service running.
		scene(0, "Home", 1, false);
		Activity select = popupController().get();
		assertTrue(select.isFinishing());
	}

	@Test
	public void notificationShowsTheSceneAndItsButtonsSwitch() throws Exception
	{
		String[] names = {"Home", "Office", "Commuting", "Out", "Meeting"};
		for (int i = 0; i < names.length; i++) scene(i, names[i], i + 1, true);
		// Direct-action slot 2 is pointed at scene 4; slot 1 is left unset and shows Office.
		prefs().edit().putInt("key_selected_scene", 0).putInt("key_directaction_notify_sceneno_2", 4).commit();
		ServiceController<SceneSwitchService> service = startService(null);
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Home", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification body sends the same WIDGET_CLICK action as the widget tap.
		assertEquals(SVC + "WIDGET_CLICK", shadowOf(n.contentIntent).getSavedIntent().getAction());
		assertEquals(5, n.actions.length);
		assertEquals("Office", n.actions[1].title.toString());
		assertEquals("Meeting", n.actions[2].title.toString());

		// The button's PendingIntent selects scene 4 as the popup would, but with trigger 13, as
		// asserted below.
		n.actions[2].actionIntent.send();
		idle();
		waitApplied(service, 4);
		Intent sent = find(shadowOf(app()).getBroadcastIntents(), SVC + "EVENT_TO_SERVICE_SELECTED");
		assertEquals(13, sent.getIntExtra("PARAM_SCENESELECT_TRIGGER", -1));
		// The foreground notification is rebuilt with the new scene's name.
		assertEquals("Meeting", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
	}
}
