/*
 * Serves scene rows from the SQLite scene table through a content URI. onCreate opens a writable
 * database once and keeps it in mDb. query runs the URI through a UriMatcher and returns either
 * the whole table, using the caller's selection, or a single scene.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContentProvider_SceneInfo extends ContentProvider
{
    public static final Uri CONTENT_URI = Uri.parse("content://jp.gr.java_conf.matchama.SceneSwitch.Provider/scenes");

    private static final int ALLSCENES = 1;
    private static final int SCENE_ID = 2;
    /**
     * A URI that fits neither pattern gets NO_MATCH, and query then returns null.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    SQLiteDatabase mDb;

    static {
        matcher.addURI(CONTENT_URI.getAuthority(), "scenes", ALLSCENES);
        // The # wildcard accepts only digits, so scenes/12 matches but scenes/abc does not.
        matcher.addURI(CONTENT_URI.getAuthority(), "scenes/#", SCENE_ID);
    }

    @Override
    public boolean onCreate()
    {
        // Returns true unconditionally; if the database cannot be opened, getWritableDatabase
        // throws instead.
        mDb = new Database_SceneInfo(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;

        switch (matcher.match(uri))
        {
            case ALLSCENES:
                cursor = mDb.query(
                    Database_SceneInfo.TABLENAME,
                    projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case SCENE_ID:
                // The last path segment is compared with scene_id, not the _id row column, and the
                // caller's selection and selectionArgs are ignored on this path.
                cursor = mDb.query(
                    Database_SceneInfo.TABLENAME,
                    projection,
                    Database_SceneInfo.COL_SCENEID + " = ?",
                    new String[] { uri.getLastPathSegment() },
                    null, null, sortOrder);
                break;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        return 0;
    }
}
