package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test-only stand-in for the system's document storage (Robolectric has none). Documents are the
 * files of one directory, with document Uris as DocumentsContract builds them (id = file name). It
 * answers the three calls the settings-file screens make: open for reading/writing, the display
 * name query, and DocumentsContract.deleteDocument (the "android:deleteDocument" call). A plain
 * ContentProvider, because Robolectric's resolver calls the pre-O query form that
 * android.provider.DocumentsProvider refuses.
 */
public class TestDocumentsProvider extends ContentProvider
{
	static final String AUTHORITY = "jp.gr.java_conf.matchama.SceneSwitch.test.documents";
	static File dir;

	static void install(File directory)
	{
		dir = directory;
		Robolectric.buildContentProvider(TestDocumentsProvider.class).create(AUTHORITY);
	}

	static Uri uriOf(String name)
	{
		return DocumentsContract.buildDocumentUri(AUTHORITY, name);
	}

	private static File fileOf(Uri uri)
	{
		return new File(dir, DocumentsContract.getDocumentId(uri));
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		c.addRow(new Object[] { fileOf(uri).getName(), fileOf(uri).length() });
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		if ("android:deleteDocument".equals(method))
		{
			Uri uri = extras.getParcelable("uri", Uri.class);
			if (!fileOf(uri).delete()) throw new IllegalStateException("cannot delete " + uri);
			return null;
		}
		return super.call(method, arg, extras);
	}

	@Override
	public String getType(Uri uri)
	{
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}
}
