/*
 * Lets the user pick one launchable app and returns it to the caller. onCreate shows a wait
 * spinner and starts a worker thread. The worker queries launcher activities into three
 * index-aligned lists (label, "package/class" component, icon). It then posts to the main thread
 * to store the lists in fields, bind them to the list view and preselect the entry whose component
 * matches the incoming PARAM_STARTAPP_COMPONENT extra. Row clicks only move the adapter's index;
 * OK reads that index into the stored lists and finishes with RESULT_OK plus component and name
 * extras, while Cancel finishes with RESULT_CANCELED.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//    Activity_AppSelect
// 	スタートアプリを選択する画面
public class Activity_AppSelect extends AppCompatActivity // AppCompatActivity
{

    // コンテキスト
    private Context mContext = null;
    // ^コンテキスト

    // ハンドラ
    private Handler mHandler = null;
    // ^ハンドラ

    private List<String> mStrAppNameTable = null;	// アプリ名テーブル
    /**
     * Holds "package/class" strings; entry i describes the same app as entry i of the name and
     * icon tables, so OK can use one index for all three.
     */
    private List<String> mStrAppComponentTable = null; // コンポーネントテーブル
    private List<Drawable> mDrwAppIconTable = null;	// アイコンテーブル
    private ImageArrayAdapter mlistAdapter = null;		// リストアダプター
    private List<String> mStrPkgNameTable = null;		// パッケージ名テーブル

    private Toast mToast = null;									// トースト
    /**
     * Duration handed from AppSelectShowMessage to the toast handler through this field rather
     * than inside the Message, so the handler uses whatever value is current when it runs.
     */
    private int miToastLength = 0;									// トースト表示時間

    /**
     * Worker that builds the list; its own run() clears this field when the work is done.
     */
    private Thread mMakeScreenThread = null;
    // オンクリエイト
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_appselect);

        // コンテキスト
        mContext = this;
        // ^コンテキスト

        // ハンドラ
        // ★ハンドラはメインスレッドのハンドラを取得
        mHandler = new Handler(Looper.getMainLooper());
        // ^ハンドラ

        //  Intent からデータ取得
        String componentName = getIntent().getStringExtra("PARAM_STARTAPP_COMPONENT");
        // ^Intent からデータ取得

        // 画面タイトルの設定
        String title = getString(R.string.txt_StartApp_select_startapp);
        TextView tv_titie = (TextView)findViewById(R.id.tv_title);
        if (tv_titie != null) {
            tv_titie.setText(title);
        }
        ActionBar acttionbar = getSupportActionBar();
        if (acttionbar != null) {
            acttionbar.setDisplayHomeAsUpEnabled(true);
        }
        // ^画面タイトルの設定

        final ProgressFragment mProgList = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
        // The spinner is shown here on the main thread before the worker starts, and the worker
        // dismisses it once the package query and list setup have returned.
        SceneSwitchLib.ShowSpinnerDialog(this, mProgList);

        // Querying packages and loading every icon runs off the main thread; adapter binding is
        // posted back through mHandler and toasts through ToastMsghandler.
        mMakeScreenThread = new Thread(new Runnable() {
            public void run() {
                CreateStartAppSelectInitialScreenProc(mContext,componentName);
                SceneSwitchLib.DismissSpinnerDialog(mProgList);
                // Sent only after the dismiss call, so anything listening for this action hears it
                // once the list work is finished.
                SendFinishWaitSpinnerIntent();
                // 後始末
                if(mMakeScreenThread != null) {
                    mMakeScreenThread.interrupt();
                    mMakeScreenThread = null;
                }
                // ^後始末
            }
        });
        mMakeScreenThread.setDaemon(false);
        mMakeScreenThread.start();
    }

    // オンセーブインスタンスステー
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // オンデストロイ
    @Override
    protected void onDestroy() {
        // アプリ名-コンポーネント名テーブル
        if(mStrAppNameTable != null) {
            // Each table is cleared and nulled only if it was set; they are still null when the
            // activity is destroyed before the posted runnable stored them or when the app query
            // found nothing.
            mStrAppNameTable.clear();
            mStrAppNameTable = null;
        }
        if(mStrAppComponentTable != null) {
            mStrAppComponentTable.clear();
            mStrAppComponentTable = null;
        }
        if(mDrwAppIconTable != null) {
            mDrwAppIconTable.clear();
            mDrwAppIconTable = null;
        }
        if(mStrPkgNameTable != null) {
            mStrPkgNameTable.clear();
            mStrPkgNameTable = null;
        }
        // ^アプリ名-コンポーネント名テーブル
        super.onDestroy();
    }

    // スタートアプリ選択画面の初期化画面作成
    private void CreateStartAppSelectInitialScreenProc(Context context, final String componentName) {
        // ビューの取得
        Activity activity = (Activity)context;
        // Runs on the worker thread; context is this activity, so the cast and the view lookups
        // refer to this screen's layout.
        final ListView flv_appselect = (ListView) activity.findViewById(R.id.lv_applist);
        // ^ビューの取得

        final List<String> appNameTable = new ArrayList<String>();
        // The lists are filled as locals and published to the fields only inside the posted
        // runnable, so the fields change on the main thread.
        final List<String> appComponentTable = new ArrayList<String>();
        final List<Drawable> appIconTable = new ArrayList<Drawable>();

        // アプリリストの作成
        int iAppCount = MakeInstalledAppListEntries(context,appNameTable,appComponentTable,appIconTable);
        // ^アプリリストの作成

        // アプリリスト作成が成功した場合は選択されている項目を初期値にセット
        int findex = -1;
        // The list is bound only when at least one launcher activity was found; otherwise an error
        // toast is shown and the fields stay null. Example: the incoming component is compared
        // case-insensitively with each entry, a first match at position 4 gives findex 4, and no
        // match leaves -1 so nothing is preselected.
        if((appComponentTable != null) && (appComponentTable.size() >= 1) && (iAppCount > 0)) {
            // 選択されているコンポーネントと同じ項目の位置を取得
            for(int i = 0; i < appComponentTable.size(); i++){
                String cmpstr = appComponentTable.get(i);
                if(componentName.equalsIgnoreCase(cmpstr)){
                    findex = i;
                    break;
                }
            }
            // ^選択されているコンポーネントと同じ項目の位置を取得

            // UIスレッドに登録
            final int findex_f = findex;
            // Creating the adapter, setAdapter and setSelection must happen on the main thread,
            // hence the post; findex_f is a final copy because the anonymous Runnable cannot
            // capture findex, which is reassigned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStrAppNameTable = appNameTable;
                    mStrAppComponentTable = appComponentTable;
                    mDrwAppIconTable = appIconTable;
                    mlistAdapter =
                            new ImageArrayAdapter(context,
                                    R.layout.layout_appselectlist,
                                    appNameTable.toArray(new CharSequence[appNameTable.size()]),
                                    appIconTable.toArray(new Drawable[appIconTable.size()]),
                                    findex_f);
                    flv_appselect.setAdapter(mlistAdapter);
                    // リストのインデックス指定
                    if(findex_f >= 0)
                    {
                        flv_appselect.setSelection(findex_f);
                    }
                    // ^リストのインデックス指定
                }
            });
            // ^UIスレッドに登録
        }else{
            // アプリ情報の取得エラーメッセージを表示
            String msg = context.getString(R.string.msg_StartApp_Cannot_Get_AppList);
            // AppSelectShowMessage hands the text to a main-looper handler, so the toast is
            // created on the main thread even though this code runs on the worker.
            AppSelectShowMessage(msg, Toast.LENGTH_LONG);
            // ^アプリ情報の取得エラーメッセージを表示
        }
        // ^アプリリスト作成が成功した場合は選択されている項目を初期値にセット

        // アイテムクリックリスナーの登録
        flv_appselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int iPosition, long iID) {
                // UIスレッドに登録
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A click only stores the position in the adapter and asks the list to
                        // redraw; nothing is returned to the caller until OK is pressed.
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
        Button btn_ok = (Button) activity.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アプリリストのインデックスを取得
                String selected_AppName;
                String selected_Component;
                int iIndex = 0;
                // -1 stands for "no adapter yet", as when OK is pressed before the posted runnable
                // has run; a negative index shows the select-an-app toast and keeps the screen
                // open.
                iIndex = (mlistAdapter != null) ? mlistAdapter.getIndex() : -1;
                if((iIndex < 0) || iIndex > mStrAppComponentTable.size()){
                    // アプリが選択されていない場合
                    String err_msg = context.getString(R.string.msg_StartApp_Select_App);
                    AppSelectShowMessage(err_msg, Toast.LENGTH_SHORT);
                    return;
                }else{
                    // 選択されている名前、コンポーネントを取得
                    selected_AppName = (String)mStrAppNameTable.get(iIndex);
                    selected_Component = (String)mStrAppComponentTable.get(iIndex);
                }
                // ^アプリリストのインデックスを取得
                // インテントに選択されたスタートアプリの情報を添付

                Intent intentResult = new Intent();
                // Uses the same key that onCreate reads, so a caller that passes this value back
                // in next time gets that app preselected.
                intentResult.putExtra("PARAM_STARTAPP_COMPONENT", selected_Component);
                intentResult.putExtra("PARAM_STARTAPP_NAME", selected_AppName);
                ((Activity)context).setResult(RESULT_OK, intentResult);
                // ^インテントに選択されたスタートアプリの情報を添付

                // 呼び出し元に終了を通知
                ((Activity)context).finish();
                // ^呼び出し元に終了を通知
            }
        });
        // ^ok ボタン

        // cancel ボタン
        Button btn_cancel = (Button) activity.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 呼び出し元に終了を通知
                ((Activity)context).setResult(RESULT_CANCELED);
                ((Activity)context).finish();
                // ^呼び出し元に終了を通知
            }
        });
        // ^cancel ボタン
        // ^ボタンリスナーの登録
    }

    // 選択オプションメニュー
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The action-bar Up arrow enabled in onCreate finishes without calling setResult,
            // which leaves the caller with the default RESULT_CANCELED.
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

    // インストールされているアプリのリストを作成
    private synchronized int MakeInstalledAppListEntries(Context con, List<String> listAppNames, List<String> listAppComponents, List<Drawable> listAppIcons) {
        // Synchronized on the activity, so two calls cannot fill lists at the same time. The three
        // lists get one entry each per launcher activity, always in step, and the return value is
        // the number of entries added, 0 when the query yields nothing.
        PackageManager pm = con.getPackageManager();
        // メインランチャを起動するインテントを生成
        Intent itt = new Intent(Intent.ACTION_MAIN, null);
        // ACTION_MAINのcategoryがCATEGORY_LAUNCHERのActivity
        itt.addCategory(Intent.CATEGORY_LAUNCHER);
        int iCount = 0;	// アイテム数
        // インストールされたパッケージ情報を取得
        // ResolveInfoクラス("android.content.pm")というIntentフィルタにマッチしたActivityの情報を格納したクラス
        List<ResolveInfo> resolves = pm.queryIntentActivities(itt, 0);
        if(resolves != null){
            // パッケージのラベルでソート
            Collections.sort(resolves, new ResolveInfo.DisplayNameComparator(pm));
            // パッケージをループして情報を分解
            for (ResolveInfo info : resolves) {
                // パッケージのラベルを取り出す
                String label = info.loadLabel(pm).toString();
                ActivityInfo actinfo = info.activityInfo;
                // パッケージの名前とコンポーネント名を取り出して連結
                String cmp = actinfo.packageName + "/" + actinfo.name;
                // アイコン取得
                Drawable drawable = info.loadIcon(pm);
                // ^アイコン取得

                // 各リストにエントリーを追加
                listAppNames.add(label);
                listAppComponents.add(cmp);
                listAppIcons.add(drawable);
                // ^各リストにエントリーを追加
                iCount++;
            }
        }
        return iCount;
    }
    // ^インストールされているアプリのリストを作成

    // アプリ選択画面メッセージ表示
    private void AppSelectShowMessage(String msg,int iLength)
    {
        //UIスレッドへメッセージ作成
        Message msgObj = new Message();
        Bundle bundle = new Bundle();
        // The text travels in the Message's data Bundle under "errormsg", the key handleMessage
        // reads back.
        bundle.putString("errormsg", msg);
        msgObj.setData(bundle);
        // Length設定
        miToastLength = iLength;
        //UIスレッドにPost
        ToastMsghandler.sendMessage(msgObj);
    }
    // ^アプリ選択画面メッセージ表示

    private final Handler ToastMsghandler = new Handler(Looper.getMainLooper(),new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // 画面OFFチェック
            if (!SceneSwitchLib.IsScreenOn(mContext)) {
                // Returning true marks the message handled, so a message that arrives while the
                // screen is off is dropped rather than shown later.
                return true;
            }
            // ^画面OFFチェック

            // 既に表示しているトーストのキャンセル
            if (mToast != null) {
                // Cancelling the previous toast first makes a new message replace the visible one
                // instead of waiting behind it.
                mToast.cancel();
            }
            // ^既に表示しているトーストのキャンセル

            // 渡されたデータからエラーメッセージを取得してトーストに設定し表示
            if (msg != null) {
                String errorMessage = msg.getData().getString("errormsg");
                // Callers here pass Toast.LENGTH_LONG for the list error and Toast.LENGTH_SHORT
                // for the no-selection message.
                mToast = Toast.makeText(mContext, errorMessage, miToastLength);
                mToast.show();
            }
            // ^渡されたデータからエラーメッセージを取得してトーストに設定し表示
            return true;
        }
    });

    // ビジーダイアログを閉じるインテントを送信
    private void SendFinishWaitSpinnerIntent() {
        Intent kickIntent = new Intent();
        // setPackage limits delivery of this broadcast to receivers in this app's own package.
        kickIntent.setPackage(getPackageName());
        kickIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
        mContext.sendBroadcast(kickIntent);
    }
    // ^ビジーダイアログを閉じるインテントを送信
}
