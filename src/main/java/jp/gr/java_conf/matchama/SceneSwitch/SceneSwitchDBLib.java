/*
 * Keeps the scene-name table of a SQLite database in step with the scene names held in shared
 * preferences. CreateSceneDatabaseIfNotExist counts the rows. When there are fewer rows than the
 * slot count for the running edition, it empties the table through ClearSceneDatabase and inserts
 * one row per slot, taking each name from preferences or a default string.
 * UpdateSceneNameInDabaBase rewrites the name of one row chosen by its scene_id. Each method opens
 * its own database through a Database_SceneInfo object, closes it before returning, and reports 0,
 * or -1 on a failure it detects.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SceneSwitchDBLib {

    //=============================================================================================
    // SceneName設定データーベースを作成（既に作成されている場合は、シーンIDの数をカウント）
    //=============================================================================================
    static int CreateSceneDatabaseIfNotExist(Context context ){
        // Stays 0 unless an insert fails, so a table that already holds enough rows also returns
        // 0.
        int iReturn = 0;

        Database_SceneInfo mSceneInfo = new Database_SceneInfo(context);

        // 接続先DBを書き込みモードに
        SQLiteDatabase tmpDB = mSceneInfo.getWritableDatabase();

        // SceneInfoDatabaseの内容を取得：ここではカウントのみ（データがないとエラーがスローされる）
        int iCountSceneID = 0;
        // If the query fails, the count stays at 0, which sends the method down the fill path
        // below as if the table were empty.
        try {
            String strSQL = "select * from scene_table order by scene_id asc;";
            Cursor sceneCursor = tmpDB.rawQuery(strSQL, null);
            iCountSceneID = sceneCursor.getCount();
            sceneCursor.close();
        }catch(SQLException e){}

        // Slot count is 30 when VersionsLib.isProVersion returns true, otherwise 10. A table with
        // more rows than this, such as 30 rows under the 10-slot case, is left as it is.
        int iSaveDataCount = 30;
        if( VersionsLib.isProVersion(context ) == false )
            iSaveDataCount = 10;

        // 取得したIDが、保存すべきシーン数に足りない時は、新たに保存する
        if( iCountSceneID < iSaveDataCount ){  // SceneIDの数が足りない？
            // すでに保存している場合は、一旦クリアしてから処理する
            if( iCountSceneID > 0 ){
                // A partial table is rebuilt whole rather than topped up, so the loop can write
                // every id from 0 without meeting rows already there. For example, 10 stored rows
                // with 30 slots are deleted and 30 fresh rows are written.
                ClearSceneDatabase( context );
            }

            // データーベースに記録されていない場合は、SharedPreferenceに記録されている名称を取得：SceneNameのDatabaseへの保存にのみ使う
            SharedPreferences sceneSwitch_pref = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
            String strDefaultName = context.getResources().getString(R.string.txt_Define_SceneName_NoSettings);

            // Row i gets scene_id i and the name stored under key_scenename_i, so slot 3 reads
            // key_scenename_3; a missing key yields the default name.
            for(int i = 0; i < iSaveDataCount; i++) {
                // SharedPreferenceから情報を取得（本来ここで取得すべきではないのだが、データーベース作成時のみ一括して読み出す）
                String strSceneName = sceneSwitch_pref.getString("key_scenename_" + Integer.toString(i), strDefaultName);

                // データベースに保存
                ContentValues cvSceneInfo = new ContentValues();
                cvSceneInfo.put("scene_id", i);
                cvSceneInfo.put("scene_name", strSceneName);
                long lReturn = tmpDB.insert("scene_table", null, cvSceneInfo);
                // insert returns -1 on failure. The loop stops at the first failure, leaves the
                // rows written so far in place, and the method returns -1.
                if (lReturn < 0) {
                    iReturn = -1;
                    break;
                }
            }
        }

        // データーベースを閉じる
        tmpDB.close();
        mSceneInfo.close();

        return iReturn;
    }


    //=============================================================================================
    // データーベースにシーン名を更新
    //=============================================================================================
    static int UpdateSceneNameInDabaBase(Context context , int iSceneID, String strSceneName ){

        int iReturn = 0;

        Database_SceneInfo mSceneInfo = new Database_SceneInfo(context);
        // 接続先DBを取得
        SQLiteDatabase tmpDB = mSceneInfo.getReadableDatabase();

        // データーベースに保存
        ContentValues cvSceneInfo = new ContentValues();
        cvSceneInfo.put("scene_name", strSceneName);
        // 対象となる行の来主キーを指定する
        String selection = "scene_id = ?";
        // The id is bound as a string argument. When no row has this id, nothing changes and the
        // method still returns 0.
        String[] selectionArgs = { Integer.toString(iSceneID) };
        // データの更新
        long lReturn = tmpDB.update("scene_table", cvSceneInfo, selection, selectionArgs);
        if (lReturn < 0) {
            iReturn = -1;
        }

        tmpDB.close();
        mSceneInfo.close();

        return iReturn;
    }


    //=============================================================================================
    // データーベースからシーン名を削除
    //=============================================================================================
    static int ClearSceneDatabase(Context context){
        int iReturn = 0;
        Database_SceneInfo mSceneInfo = new Database_SceneInfo(context);

        SQLiteDatabase tmpDB = mSceneInfo.getWritableDatabase();

        // Removes every row but keeps the table, so a later fill starts from an empty table.
        try {
            tmpDB.execSQL( "DELETE FROM scene_table;");
            iReturn = 0;
        }catch(SQLException e){
            iReturn = -1;
        }
        tmpDB.close();
        // データーベースをクローズ
        mSceneInfo.close();

        return iReturn;
    }


}  // 本体の終わり
