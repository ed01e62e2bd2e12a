/*
 * Tests the scene editor end to end and supplies the helpers the tab tests import. openEditor
 * builds the activity with a scene's name and number, showTab selects a tab and returns its
 * fragment's view, tap sends a touch down and up, click presses a button, and save presses OK and
 * waits for the editor to finish. Each helper ends by idling or waiting, so work posted by the
 * editor runs before the caller asserts. The tests check Save, Cancel, Clear and a blank name
 * against the stored preferences and the editor's result intent.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
/**
 * The scene editor as the popup opens it: Save, Cancel, Clear and a blank name, over all four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneEditTest
{
	/** Opens the editor with the extras the popup's edit mode passes. */
	static Activity_SceneEdit openEditor(int sceneNo)
	{
		Intent intent = new Intent(app(), Activity_SceneEdit.class);
		// The name is read from the stored preferences through GetSceneName, the same value the
		// popup passes.
		intent.putExtra("selected_scenename", SceneSwitchLib.GetSceneName(app(), sceneNo));
		intent.putExtra("selected_sceneno", sceneNo);
		return openEditor(intent);
	}

	static Activity_SceneEdit openEditor(Intent intent)
	{
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views and tab pager exist.
		Activity_SceneEdit editor = Robolectric.buildActivity(Activity_SceneEdit.class, intent).setup().get();
		idle();
		return editor;
	}

	/** Selects a tab as the user does and lets the pager settle; returns that page's view. */
	static View showTab(Activity editor, int position)
	{
		TabLayout tabs = editor.findViewById(R.id.tab_layout);
		tabs.getTabAt(position).select();
		// One second on the main looper lets the pager finish its move and create the page's
		// fragment before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// FindPage looks up the fragment for that position; a page never built makes the assert
		// fail, and requireView throws if the fragment has no view.
		Fragment page = Fragment_SceneEdit_Main.FindPage((Activity_SceneEdit) editor, position);
		assertNotNull("page " + position, page);
		return page.requireView();
	}

	/** A finger tap: the rows listen to touch events, not clicks. */
	static void tap(View v)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The lift comes 50 ms after the touch, well below the long-press timeout, so the row
		// takes it as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		idle();
	}

	/** Save and wait until the editor has closed itself. */
	static void save(Activity editor) throws InterruptedException
	{
		click(editor, R.id.btn_ok);
		// The editor is waited for rather than checked at once, because it may finish only after
		// its save completes.
		waitFor("editor finishes", editor::isFinishing);
	}

	@Test
	public void popupEditModeSavesEveryTabAndShowsTheNewName() throws Exception
	{
		prefs().edit().putString("key_scenename_0", "Home").putInt("key_sceneenabled_0", 1)
				.putInt("key_selected_scene", 1).commit();
		Activity_SceneSelect select = popupController().get();
		// The menu item with id 1 opens the popup list, whose first row starts the editor in edit
		// mode.
		shadowOf(select).clickMenuItem(1);
		idle();
		ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list_menu);
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		idle();
		ShadowActivity.IntentForResult edit = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(Activity_SceneEdit.class.getName(), edit.intent.getComponent().getClassName());

		// Building from the intent the popup started gives the editor exactly the popup's extras.
		Activity_SceneEdit editor = openEditor(edit.intent);
		EditText name = showTab(editor, 0).findViewById(R.id.sceneedit_scenename);
		assertEquals("Home", name.getText().toString());
		name.setText("Office");
		tap(showTab(editor, 1).findViewById(R.id.imageView_autosync));
		View volume = showTab(editor, 2);
		tap(volume.findViewById(R.id.imageView_volume_ring));
		((SeekBar) volume.findViewById(R.id.progressBar_volume_ring)).setProgress(3);
		((CheckBox) showTab(editor, 3).findViewById(R.id.checkBox_scenerelay)).setChecked(true);
		save(editor);

		SharedPreferences p = prefs();
		assertEquals("Office", p.getString("key_scenename_0", null));
		assertEquals(1, p.getInt("key_state_autosync_0", 0));
		assertEquals(1, p.getInt("key_state_ctrl_ring_0", 0));
		assertEquals(3, p.getInt("key_state_vol_ring_0", 0));
		assertTrue(p.getBoolean("key_scenerelay_onoff_0", false));
		ShadowActivity se = shadowOf(editor);
		assertEquals(Activity.RESULT_OK, se.getResultCode());
		Intent result = se.getResultIntent();
		assertEquals("Office", result.getStringExtra("selected_scenename"));
		assertEquals(0, result.getIntExtra("selected_sceneno", -1));

		// Feeding the editor's result back to the select screen must rename the popup's first row
		// to Office.
		shadowOf(select).receiveResult(edit.intent, se.getResultCode(), result);
		idle();
		list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list_menu);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Office", ((TextView) row.findViewById(R.id.popup_title)).getText().toString());
		// Among the broadcasts sent, one with action SVC plus EVENT_SETTING_CHANGED must name the
		// notify-scene key prefix.
		Intent changed = find(shadowOf(app()).getBroadcastIntents(), SVC + "EVENT_SETTING_CHANGED");
		assertNotNull(changed);
		assertEquals("key_directaction_notify_sceneno_", changed.getStringExtra("PARAM_SETTING_NAME"));
	}

	@Test
	public void cancelKeepsTheStoredScene() throws Exception
	{
		prefs().edit().putString("key_scenename_2", "Night").commit();
		Activity_SceneEdit editor = openEditor(2);
		((EditText) showTab(editor, 0).findViewById(R.id.sceneedit_scenename)).setText("Day");
		click(editor, R.id.btn_cancel);
		// Cancel finishes at once, so no wait is needed.
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertEquals("Night", prefs().getString("key_scenename_2", null));
	}

	@Test
	public void clearResetsTheSceneButEditsMadeAfterItAreSaved() throws Exception
	{
		// Values are stored on several tabs so the test can show that Clear resets pages that were
		// never opened.
		prefs().edit().putString("key_scenename_1", "Work").putInt("key_namecolor_1", 2)
				.putBoolean("key_scenerelay_onoff_1", true).putInt("key_state_autosync_1", 1)
				.putInt("key_state_ctrl_ring_1", 1).commit();
		Activity_SceneEdit editor = openEditor(1);
		click(editor, R.id.btn_clear);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Clear takes effect only after its confirmation dialog is accepted.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The open View page cleared itself; the user then names the scene anew.
		EditText name = showTab(editor, 0).findViewById(R.id.sceneedit_scenename);
		assertEquals(app().getString(R.string.txt_Define_SceneName_NoSettings), name.getText().toString());
		name.setText("Fresh");
		save(editor);

		SharedPreferences p = prefs();
		assertEquals("Fresh", p.getString("key_scenename_1", null));
		// A default of -1 makes a missing key fail; after Clear the name colour must be stored as
		// 0.
		assertEquals(0, p.getInt("key_namecolor_1", -1));
		// Pages never opened are cleared by the editor itself.
		assertFalse(p.getBoolean("key_scenerelay_onoff_1", true));
		assertEquals(-1, p.getInt("key_state_autosync_1", 0));
		assertEquals(-1, p.getInt("key_state_ctrl_ring_1", 0));
	}

	@Test
	public void blankNameShowsTheMessageKeepsTheEditorOpenAndSavesNothing() throws Exception
	{
		prefs().edit().putString("key_scenename_3", "Car").commit();
		Activity_SceneEdit editor = openEditor(3);
		EditText name = showTab(editor, 0).findViewById(R.id.sceneedit_scenename);
		tap(showTab(editor, 1).findViewById(R.id.imageView_autosync));
		tap(showTab(editor, 2).findViewById(R.id.imageView_volume_ring));
		((CheckBox) showTab(editor, 3).findViewById(R.id.checkBox_scenerelay)).setChecked(true);
		// A name of spaces only counts as blank.
		name.setText("   ");
		click(editor, R.id.btn_ok);
		// A fixed sleep then idle is used instead of waitFor, because the editor must not finish;
		// it gives any save time to run before the asserts.
		Thread.sleep(200);
		idle();

		assertEquals(app().getString(R.string.msg_SceneName_Blank), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		SharedPreferences p = prefs();
		assertEquals("Car", p.getString("key_scenename_3", null));
		// contains() checks that no key was written at all, not just that a default comes back.
		assertFalse(p.contains("key_state_autosync_3"));
		assertFalse(p.contains("key_state_ctrl_ring_3"));
		assertFalse(p.contains("key_scenerelay_onoff_3"));

		// Named again, the same editor saves.
		name.setText("Car 2");
		save(editor);
		assertEquals("Car 2", prefs().getString("key_scenename_3", null));
		assertEquals(1, prefs().getInt("key_state_autosync_3", 0));
	}
}
