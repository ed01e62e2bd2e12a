/*
 * Opens or creates sceneinfo.db at version 1. On first creation it builds one scene table with an
 * autoincrement row id, a unique integer scene id and a non-null name.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_SceneInfo extends SQLiteOpenHelper
{
    static final String DBNAME = "sceneinfo.db";
    static final int DBVERSION = 1;
    static final String TABLENAME = "scene_table";
    static final String COL_ROWID = "_id";
    /**
     * Declared unique, so inserting a second row with the same scene id fails the constraint.
     */
    static final String COL_SCENEID = "scene_id";
    static final String COL_SCENENAME = "scene_name";

    // テーブル作成用SQL
    private static final String CREATE_TABLE_SQL =
        "create table " + TABLENAME + "(" +
        COL_ROWID + " integer primary key autoincrement not null unique," +
        COL_SCENEID + " integer not null unique," +
        COL_SCENENAME + " text not null" +
        ")";

    public Database_SceneInfo(Context context)
    {
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // do nothing
    }
}
