package jp.gr.java_conf.matchama.SceneSwitch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start as a user meets it: the launcher activity, every prompt answered with yes, up to
 * the main screen. Pictures of the screens land in target/screens (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest
{
	@Test
	public void launcherReachesMainScreen() throws Exception
	{
		UserDriver.installSettingsScreens();
		UserDriver driver = new UserDriver(new File("target/screens"));
		Activity reached = driver.startApp();
		for (String path : driver.screens)
		{
			System.out.println("screen: " + path);
		}
		assertTrue(String.valueOf(reached), reached instanceof Activity_SceneSwitchMain);
	}
}
