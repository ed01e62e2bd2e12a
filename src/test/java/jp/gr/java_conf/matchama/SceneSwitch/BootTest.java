package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BootBroadCastReceiver after boot or a package update. */
@RunWith(RobolectricTestRunner.class)
public class BootTest
{
	static void systemSends(String action)
	{
		app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()));
		idle();
	}

	/** With every permission, boot starts the service with trigger 4, which applies the current scene again. */
	@Test
	public void bootStartsServiceThatReappliesCurrentScene() throws Exception
	{
		grantAll();
		autoRotateScene(2, "Scene2");
		prefs().edit().putInt("key_selected_scene", 2).commit();
		systemSends(Intent.ACTION_BOOT_COMPLETED);

		Intent start = nextStartedService();
		assertEquals(4, start.getIntExtra("ServiceTrigger", -1));
		assertNull("splash opened", shadowOf(app()).getNextStartedActivity());
		startService(start);
		waitFor("scene 2 applied", () -> autoRotate() == 1);
	}

	/** After a package update with a permission missing, the splash screen opens instead of the service. */
	@Test
	public void packageUpdateWithoutPermissionsOpensSplash()
	{
		systemSends(Intent.ACTION_MY_PACKAGE_REPLACED);
		Intent splash = shadowOf(app()).getNextStartedActivity();
		assertNotNull("splash not opened", splash);
		assertEquals(Activity_Splash.class.getName(), splash.getComponent().getClassName());
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull("service started", shadowOf(app()).getNextStartedService());
	}
}
