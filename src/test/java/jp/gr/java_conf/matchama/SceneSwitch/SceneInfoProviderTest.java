/*
 * Checks, under Robolectric, that the scene table the service fills from the preferences is
 * published through an exported provider. The authority resolves to ContentProvider_SceneInfo,
 * /scenes returns every row, /scenes/<n> returns one scene with the requested columns, and a
 * non-numeric id gives no cursor.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import static jp.gr.java_conf.matchama.SceneSwitch.SceneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app reads the scene names through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class SceneInfoProviderTest
{
	private static final String AUTHORITY = "jp.gr.java_conf.matchama.SceneSwitch.Provider";

	@Test
	public void scenesAndOneSceneAreReadableByOtherApps() throws Exception
	{
		defineScenes(3, 0);
		startServiceAndWait(); // fills the scene table from the preferences
		ProviderInfo info = app().getPackageManager().resolveContentProvider(AUTHORITY, 0);
		assertEquals(ContentProvider_SceneInfo.class.getName(), info.name);
		assertTrue(info.exported);

		ContentResolver resolver = app().getContentResolver();
		try (Cursor all = resolver.query(Uri.parse("content://" + AUTHORITY + "/scenes"), null, null, null, null))
		{
			// There are ten rows although only three scenes are defined, so the table holds rows
			// beyond the defined scenes.
			assertEquals(10, all.getCount());
			assertTrue(all.moveToFirst());
			assertEquals(0, all.getInt(all.getColumnIndexOrThrow("scene_id")));
			assertEquals("Scene 0", all.getString(all.getColumnIndexOrThrow("scene_name")));
			// This only proves the _id column exists, since getColumnIndexOrThrow throws if it is
			// missing.
			all.getLong(all.getColumnIndexOrThrow("_id"));
		}
		try (Cursor one = resolver.query(Uri.parse("content://" + AUTHORITY + "/scenes/2"),
				new String[] { "scene_id", "scene_name" }, null, null, null))
		{
			assertEquals(1, one.getCount());
			one.moveToFirst();
			// Indexes follow the projection given above: scene_id is 0 and scene_name is 1.
			assertEquals(2, one.getInt(0));
			assertEquals("Scene 2", one.getString(1));
		}
		// A non-numeric id is refused, and query returns null rather than an empty cursor.
		assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/scenes/two"), null, null, null, null));
	}
}
