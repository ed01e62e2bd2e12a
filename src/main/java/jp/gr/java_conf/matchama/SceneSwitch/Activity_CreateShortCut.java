/*
 * Lets the user pick one of the app's scenes and creates a home-screen shortcut that starts
 * Activity_ShortCut with that scene number. onCreate first reads key_selected_scene from shared
 * preferences; with -1 it only shows an alert whose OK button finishes the screen. Otherwise it
 * sets the scene count to 30 when the pro check passes or to 10 if not, shows a spinner and builds
 * the list on a worker thread. That worker fills index-aligned number, name and icon lists and
 * posts the adapter to the main thread. On OK the chosen scene becomes a legacy INSTALL_SHORTCUT
 * intent or, on Android O and later, a pinned-shortcut request; when the screen was opened through
 * the launcher alias, the install intent is returned as the activity result instead.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

//    Activity_CreateShortCut
// 	ショートカットを選択する画面
public class Activity_CreateShortCut extends AppCompatActivity // AppCompatActivity
{
    // コンテキスト
    private Context mContext = null;//コンテキスト
    // ^コンテキスト

    // ハンドラ
    private Handler mHandler = null;
    // ^ハンドラ

    private List<String> mStrSceneNameTable = null; // シーン名テーブル
    /**
     * Scene numbers, aligned by index with the name and icon tables.
     */
    private List<Integer> mIntSceneNoTable = null;    // シーン番号テーブル
    private List<Drawable> mDrwSceneIconTable = null;	// アイコンテーブル
    private ImageArrayAdapter mlistAdapter = null;		// リストアダプター

    /**
     * Number of scenes listed, set in onCreate before the worker starts; scenes 0 to mScene_Max-1
     * are read.
     */
    private int mScene_Max = 10;

    private Thread mMakeScreenThread = null;

    /**
     * Class name the launch intent carries when this screen is opened through the launcher's
     * activity alias rather than directly.
     */
    private final String DEF_ACTIVITYALIAS_FROM_LAUNCHER = "jp.gr.java_conf.matchama.SceneSwitch.Activity_CreateShortCut_FromLauncher";

    /**
     * Set once in onCreate; decides whether the shortcut intent goes back through setResult or is
     * installed by this activity itself.
     */
    private boolean	mbLaunchFromLauncher = false;
    // オンクリエイト
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_createshortcut);

        // コンテキスト
        mContext = this;
        // ^コンテキスト

        // ハンドラ
        // ★ハンドラはメインスレッドのハンドラを取得
        mHandler = new Handler(Looper.getMainLooper());
        // ^ハンドラ

        ActionBar acttionbar = getSupportActionBar();
        if (acttionbar != null) {
            acttionbar.setDisplayHomeAsUpEnabled(true);
        }

        // 呼び出し元アプリの取得とショートカット種類の取得
        String launcher = "";
        Intent intent = getIntent();
        // For an intent that went through an alias, getComponent names the alias, so comparing
        // class names tells the two entry points apart; a null component leaves launcher empty and
        // the flag false.
        ComponentName caller = intent.getComponent();
        if (caller != null) {
            launcher = caller.getClassName().trim();
        }

        // 呼び出し元がランチャーの場合、ランチャー用のショートカットを呼び出し
        if (launcher.equalsIgnoreCase(DEF_ACTIVITYALIAS_FROM_LAUNCHER) == true) {
            mbLaunchFromLauncher = true;
        } else {
            mbLaunchFromLauncher = false;
        }
        // ^呼び出し元がランチャーの場合、ランチャー用のショートカットを呼び出し

        // シーンが選択されているか検査
        SharedPreferences prefCommon = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        // -1 is the default when no scene has been chosen yet; then no list or worker is created
        // and the alert's OK button closes the screen.
        int selected_scene = prefCommon.getInt("key_selected_scene", -1);
        if (selected_scene == -1) {
            String noscene_message = getResources().getString(R.string.txt_Create_Shortcut_NoScene);
            String ok = getResources().getString(R.string.txt_Ok);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(noscene_message);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // Proバージョンの場合はシーンの数を30まで利用可能
            if (VersionsLib.isProVersion(mContext) == true) {
                mScene_Max = 30;
            } else {
                mScene_Max = 10;
            }
            // ^Proバージョンの場合はシーンの数を30まで利用可能

            final ProgressFragment mProgList = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
            // Reading every scene name and image happens on a worker thread behind this spinner,
            // which the worker dismisses when the list is built.
            SceneSwitchLib.ShowSpinnerDialog(this, mProgList);

            mMakeScreenThread = new Thread(new Runnable() {
                public void run() {
                    CreateSceneListProc(mContext);
                    SceneSwitchLib.DismissSpinnerDialog(mProgList);
                    // 後始末
                    if (mMakeScreenThread != null) {
                        mMakeScreenThread.interrupt();
                        mMakeScreenThread = null;
                    }
                    // ^後始末
                }
            });
            mMakeScreenThread.setDaemon(false);
            mMakeScreenThread.start();
        }
    }
    // ^オンクリエイト

    // オンセーブインスタンスステー
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // オンデストロイ
    @Override
    protected void onDestroy() {
        // シーンNoテーブル
        if(mIntSceneNoTable != null) {
            mIntSceneNoTable.clear();
            mIntSceneNoTable = null;
        }
        // ^シーンNoテーブル
        // シーン名テーブル
        if(mStrSceneNameTable != null) {
            mStrSceneNameTable.clear();
            mStrSceneNameTable = null;
        }
        // ^シーン名テーブル
        // 画像ドローナブルテーブル
        if(mDrwSceneIconTable != null) {
            mDrwSceneIconTable.clear();
            mDrwSceneIconTable = null;
        }
        // ^画像ドローナブルテーブル
        super.onDestroy();
    }
    // ^オンデストロイ

    // 選択オプションメニュー
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: // 戻るキーが押されたとき
            {
                // activityを終了する
                finish();
                return true;
            }
            default: {
                // 選択項目が何もない場合、親クラスの選択のメソッドを呼び出す
                return super.onOptionsItemSelected(item);
            }
        }
    }
    // ^選択オプションメニュー

    // シーンリストの作成
    private void CreateSceneListProc(Context context) {
        // ビューの取得
        Activity activity = (Activity)context;
        // Runs on the worker thread; each table gets exactly mScene_Max entries in scene order, so
        // a list position equals its scene number.
        final ListView flv_sceneselect = (ListView) activity.findViewById(R.id.lv_scenelist);
        // ^ビューの取得

        final List<Integer> sceneNoTable = new ArrayList<Integer>();
        final List<String> sceneNameTable = new ArrayList<String>();
        final List<Drawable> sceneIconTable = new ArrayList<Drawable>();

        // シーンリストの作成
        String Scenename = "";
        Bitmap ShortCutImage = null;
        for (int sceneno = 0; sceneno < mScene_Max; sceneno++) {
            Scenename = SceneSwitchLib.GetSceneName(context, sceneno);
            ShortCutImage = SceneSwitchLib.getSceneShortCutImage(context, sceneno);
            // Every scene image is wrapped in a BitmapDrawable, which is what lets both shortcut
            // methods cast the icon back and take its bitmap.
            Drawable drawable = new BitmapDrawable(context.getResources(), ShortCutImage);

            // シーンテーブルにシーンを追加
            sceneNoTable.add(sceneno);
            sceneNameTable.add(Scenename);
            // ^シーンテーブルにシーンを追加

            // シーン画像テーブルに画像を追加
            sceneIconTable.add(drawable);
            // ^シーン画像テーブルに画像を追加
        }
        // ^シーンリストの作成
        mIntSceneNoTable = sceneNoTable;
        mStrSceneNameTable = sceneNameTable;
        mDrwSceneIconTable = sceneIconTable;

        // UIスレッドに登録
        mHandler.post(new Runnable() {
            public void run() {
                // Passes 0 as the adapter's starting index, where the app picker passes its
                // matched position.
                mlistAdapter =
                        new ImageArrayAdapter(
                                context,
                                R.layout.layout_createshortcut_item,
                                sceneNameTable.toArray(new CharSequence[0]),
                                sceneIconTable.toArray(new Drawable[0]),
                                0);
                flv_sceneselect.setAdapter(mlistAdapter);
            }
        });
        // ^UIスレッドに登録

        // アイテムクリックリスナーの登録
        flv_sceneselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int iPosition, final long iID) {
                // UIスレッドに登録
                mHandler.post(new Runnable() {
                    public void run() {
                        // A click stores the row in the adapter and redraws the list; the shortcut
                        // is only created on OK.
                        mlistAdapter.setIndex(iPosition);
                        mlistAdapter.notifyDataSetChanged();
                    }
                });
                // ^UIスレッドに登録
            }
        });
        // ^アイテムクリックリスナーの登録

        // ボタンリスナーの登録
        // ok ボタン
        final Button btn_ok = (Button) activity.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 選択されているインデックスを取得
                int iIndex = mlistAdapter.getIndex();
                // A negative index does nothing, so OK leaves the screen open until a row is
                // chosen.
                if((iIndex >= 0) && (iIndex <= mIntSceneNoTable.size())){
                    // 選択されている、名前、アイコン、シーンNoを取得
                    String SceneName = (String)mStrSceneNameTable.get(iIndex);
                    Drawable icon = (Drawable)mDrwSceneIconTable.get(iIndex);
                    // Because the tables are built in scene order, iSceneNo equals iIndex here,
                    // e.g. row 7 is scene 7.
                    int iSceneNo = (int)mIntSceneNoTable.get(iIndex);
                    // ^選択されている、名前、アイコン、シーンNoを取得

                    // ショートカット作成
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CreateSceneShortCut_OverO(iSceneNo, SceneName, icon);
                    } else {
                        CreateSceneShortCut_UnderO(iSceneNo, SceneName, icon);
                    }
                    // ^ショートカット作成
                    // 呼び出し元に終了を通知
                    ((Activity)context).finish();
                    // ^呼び出し元に終了を通知
                }
            }
        });
        // ^ok ボタン

        // cancel ボタン
        final Button btn_cancel = (Button) activity.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 呼び出し元に終了を通知
                ((Activity)context).finish();
                // ^呼び出し元に終了を通知
            }
        });
        // ^cancel ボタン
        // ^ボタンリスナーの登録
    }
    // ^シーンリストの作成

    // ショートカット作成(OS < O用)
    private void CreateSceneShortCut_UnderO(int iSceneNo, String SceneName, Drawable icon)
    {
        // Activityのインテントを生成し、Extraにシーン情報を付加する
        Intent activityintent = new Intent(
                Intent.ACTION_MAIN);
        String packagename = getPackageName();
        // The shortcut targets Activity_ShortCut in this package, with the scene number carried as
        // an int extra.
        activityintent.setClassName(packagename, packagename + ".Activity_ShortCut");
        // NEW_TASK because the launcher, not this activity, later starts this intent.
        activityintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityintent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", iSceneNo);
        // ^Activityのインテントを生成し、Extraにシーン情報を付加する

        // ショートカットをインストールするインテントを生成し、生成したACTIVITYインテントに対応させる
        Intent cuticon = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        cuticon.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityintent);
        cuticon.putExtra(Intent.EXTRA_SHORTCUT_NAME, SceneName);
        // The cast holds because every icon comes from a BitmapDrawable built in
        // CreateSceneListProc.
        cuticon.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable)icon).getBitmap());
        // ^ショートカットをインストールするインテントを生成し、生成したACTIVITYインテントに対応させる

        // ランチャーからの呼び出しなら結果として返し、それ以外はブロードキャスト送出
        if (mbLaunchFromLauncher == true) {
            // -1 is RESULT_OK; returning the intent hands it to the launcher that opened the alias
            // so the launcher adds the shortcut.
            setResult(-1, cuticon);
        } else {
            sendBroadcast(cuticon);
        }
        // ^ブロードキャスト送出
    }
    // ^ショートカット作成


    // ショートカット作成(OS >= O用)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void CreateSceneShortCut_OverO(int iSceneNo, String SceneName, Drawable icon)
    {
        // Activityのインテントを生成し、Extraにシーン情報を付加する
        Intent activityintent = new Intent(Intent.ACTION_MAIN);
        String packagename = getPackageName();
        activityintent.setClassName(packagename, packagename + ".Activity_ShortCut");
        activityintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityintent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", iSceneNo);
        // ^Activityのインテントを生成し、Extraにシーン情報を付加する

        // アイコン画像の取得
        Bitmap iconbitmap = ((BitmapDrawable)icon).getBitmap();

        // ショートカットIDを作成する（Android O）
        String id = getString(R.string.app_name) + "_" + Integer.toString(iSceneNo);
        // Starts through the launcher alias still use the legacy result intent, even on O and
        // later.
        if (mbLaunchFromLauncher == true) {
            Intent cuticon = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            cuticon.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityintent);
            cuticon.putExtra(Intent.EXTRA_SHORTCUT_NAME, SceneName);
            cuticon.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbitmap);
            setResult(-1, cuticon);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // ショートカット作成
                ShortcutInfo info = new ShortcutInfo.Builder(this, id)
                        .setShortLabel(SceneName)
                        .setLongLabel(SceneName)
                        .setIcon(Icon.createWithBitmap(iconbitmap))
                        .setIntent(activityintent)
                        .build();

                // With a null callback no notice comes back when the user accepts or declines the
                // pin request.
                shortcutManager.requestPinShortcut(info, null);
            }
        }
    }
    // ^ショートカット作成(OS >= O用)
}
