/*
 * Runs the startup permission flow that has to succeed before Activity_SceneSwitchMain opens. On
 * API 23 and later, onCreate checks the runtime permissions and requests every missing one in a
 * single batch; the results are mapped back in onRequestPermissionsResult through the parallel
 * list mRequestCodeList. After that, the overlay, write-settings and notification-policy
 * permissions are requested one at a time through dialogs and activity-result launchers, and
 * PermissionCheckProcess chooses the next step each time a settings screen returns. Every denial
 * ends in a non-cancelable alert whose OK button finishes the activity. Full success passes
 * through an optional battery-optimization dialog and a delayed start of the main screen.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Activity_Splash extends AppCompatActivity {

    //
    // コンテキスト取得用
    //
    private Context mContext = null;

    //
    // 現状各パーミッションが許可されているかどうかを保持するフラグ
    //
    private boolean mbGrantPermission_PostNotifications = false;
    /**
     * These two flags are set only by the checks in CheckSelfPermissions. None of the later
     * all-granted conditions reads them.
     */
    private boolean mbGrantPermission_ReadMediaImages = false;
    private boolean mbGrantPermission_ReadMediaAudio = false;
    private boolean mbGrantPermission_Location = false;
    private boolean mbGrantPermission_Storage = false;
    private boolean mbGrantPermission_Phone = false;
    private boolean mbGrantPermission_Contacts = false;
    /**
     * The three settings-screen flags are refreshed from PermissionsLib checks. This happens in
     * the settings branch of CheckSelfPermissions, after a successful runtime batch, and each time
     * a settings screen returns; runtime permission results never set them.
     */
    private boolean mbGrantPermission_SysOverlay = false;
    private boolean mbGrantPermission_SysSetWrite = false;
    private boolean mbGrantPermission_NotifyAccess = false;
    private boolean mbGrantPermission_Bluetooth = false;

    //
    // システム設定画面からのパーミッション設定を呼び出す際、既にパーミッション要求をしたことがあるかどうかを保持するためのフラグ
    //
    private boolean mbRequested_SysOverlay = false;
    /**
     * Each of these is set to true when its settings screen returns and is never reset.
     * PermissionCheckProcess therefore never sends the user back to a screen that has already come
     * back.
     */
    private boolean mbRequested_SysSetWrite = false;
    private boolean mbRequested_NotifyAccess = false;

    //
    // 要求PermissionのRequestCodeリスト
    //
    private ArrayList<Integer> mRequestCodeList = new ArrayList<Integer>();


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //// システム設定画面からのパーミッション要求処理で使う部分
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    //
    // サブアクティビティからの実行結果受信用インスタンス
    //
    // ※registerForActivityResult でサブアクティビティ呼び出しの Launcher(ActivityResultLauncher) と 結果受信処理のセットを取得する。
    //

    // 重ね合わせ表示
    ActivityResultLauncher<Intent> LauncherPermissionRequestOverlayWindowActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // Each launcher tags its result with its own code (1005 overlay, 1006 write
                    // settings, 1007 notification policy), so one method can route all three. The
                    // result code and data are forwarded, but PermissionCheckProcess decides by
                    // re-reading the actual grant state.
                    PermissionCheckProcess(1005, result.getResultCode(), data);   // 重ね合わせ表示
                }
            });

    // システム設定の書き込み
    ActivityResultLauncher<Intent> LauncherSystemSettingWriteActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // This result reaches PermissionCheckProcess under code 1006 and marks write
                    // settings as requested.
                    PermissionCheckProcess(1006, result.getResultCode(), data);   // システム設定の書き込み
                }
            });

    // 通知ポリシーアクセス
    ActivityResultLauncher<Intent> LauncherNotifyPolicyAccessActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // This result reaches PermissionCheckProcess under code 1007 and marks
                    // notification policy access as requested.
                    PermissionCheckProcess(1007, result.getResultCode(), data);   // 通知ポリシーアクセス
                }
            });

    // バッテリ最適化設定画面を表示
    ActivityResultLauncher<Intent> LauncherShowBatteryOptimizationActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    //
                    // バッテリー最適化対象外設定がされているかどうかを再チェックする
                    // （対象外になっていれば、Mainへ遷移するようにしておく）
                    //
                    if (SceneSwitchLib.CheckIfIgnoringBatteryOptimizations(mContext) == 0) {
                        // A return of 0 starts the main screen directly from here. For any other
                        // value nothing happens, and the OK button of the battery dialog, which is
                        // still open, remains the way forward.
                        ActualStartMainActivity();
                    }
                }
            });


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //// 初期化処理部分
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //
        // ActionBarを消す
        //
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ビューの設定
        setContentView(R.layout.layout_splash);

        //
        // コンテキスト取得
        //
        mContext = this;

        //
        // 各権限の許可状態を取得、その後チェック処理を行う
        //（権限許可処理実施 or メインページを表示開始、までの処理）
        //
        if (Build.VERSION.SDK_INT >= 23) {
            // CheckSelfPermissions ends in one of three ways: it sends a runtime request, opens a
            // settings dialog, or moves on toward the main screen. onCreate does nothing after it
            // returns.
            CheckSelfPermissions(mContext);
        }
        else {
            // Below API 23 there is no runtime permission step, so the flow goes straight to the
            // battery check and the main screen.
            StartMainActivity();
        }
    }

    //
    // 必要な各種権限が全て許可されているかどうかをチェックする
    //
    private void CheckSelfPermissions(Context context) {

        // The permission names and mRequestCodeList are built in step. Each missing permission
        // appends its name to one list and its code to the other at the same index. Each flag is
        // assigned inside its own if-condition, so one check both records the current state and
        // decides whether to request the permission.
        ArrayList<String> PermissionArrayList = new ArrayList<String>();
        PermissionArrayList.clear();
        // Clearing here keeps the code list aligned with this batch only; any leftover entry would
        // shift the index mapping in onRequestPermissionsResult.
        mRequestCodeList.clear();

        // 通知の投稿権限
        if (!(mbGrantPermission_PostNotifications = PermissionsLib.IsGrantPermisson_PostNotifications(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.POST_NOTIFICATIONS);
            //
            // requestCode に 通知の投稿 を設定する
            //
            mRequestCodeList.add(1009);
        }

        // 画像の読み取り権限
        if (!(mbGrantPermission_ReadMediaImages = PermissionsLib.IsGrantPermisson_ReadMediaImages(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.READ_MEDIA_IMAGES);
            //
            // requestCode に 画像の読み取り を設定する
            //
            mRequestCodeList.add(1010);
        }

        // 音声の読み取り権限
        if (!(mbGrantPermission_ReadMediaAudio = PermissionsLib.IsGrantPermisson_ReadMediaAudio(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.READ_MEDIA_AUDIO);
            //
            // requestCode に 音声の読み取り を設定する
            //
            mRequestCodeList.add(1011);
        }

        // 位置アクセス権
        if (!(mbGrantPermission_Location = PermissionsLib.IsGrantPermisson_AccessFineLocation(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            //
            // requestCode に 位置アクセス を設定する
            //
            mRequestCodeList.add(1001);
            // From API 31 a fine request without coarse is ignored; coarse's result is not read.
            PermissionArrayList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mRequestCodeList.add(1012);
        }
        // 外部ストレージへの書き込み権限
        if (!(mbGrantPermission_Storage = PermissionsLib.IsGrantPermisson_WriteExternalStorage(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //
            // requestCode に 外部ストレージへの書き込み を設定する
            //
            mRequestCodeList.add(1002);
        }
        // 電話の読み取り権限
        if (!(mbGrantPermission_Phone = PermissionsLib.IsGrantPermisson_ReadPhoneState(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.READ_PHONE_STATE);
            //
            // requestCode に 電話の読み取り を設定する
            //
            mRequestCodeList.add(1003);
        }
        // 連絡帳読み取り権限
        if (!(mbGrantPermission_Contacts = PermissionsLib.IsGrantPermisson_ReadContacts(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.READ_CONTACTS);
            //
            // requestCode に 連絡帳読み取り を設定する
            //
            mRequestCodeList.add(1004);
        }
        // Bluetooth接続権限
        if (!(mbGrantPermission_Bluetooth = PermissionsLib.IsGrantPermisson_BluetoothConnect(context))) {
            //
            // 本アプリで必要なパーミッションを返すようにする
            //
            PermissionArrayList.add(Manifest.permission.BLUETOOTH_CONNECT);
            //
            // requestCode に Bluetooth接続 を設定する
            //
            mRequestCodeList.add(1008);
        }

        // If any runtime permission is missing, only the runtime request is made now, and the
        // settings checks wait for its result. Example: if only notifications and location are
        // missing, the names are POST_NOTIFICATIONS, ACCESS_FINE_LOCATION and
        // ACCESS_COARSE_LOCATION, and the codes are 1009, 1001 and 1012, in that order.
        if (!PermissionArrayList.isEmpty()) {
            //
            // Permissionが未許可なものがある場合、まとめてリクエストを発行する
            //
            requestLocationPermission(PermissionArrayList, 1000);
        }
        else {
            //
            // 全Permissionが許可されている場合、
            // システム設定画面からの各種パーミッション権限がそろっているかどうかを確認する
            //
            mbGrantPermission_SysOverlay = PermissionsLib.CheckOverlayPermission(context);
            mbGrantPermission_SysSetWrite = PermissionsLib.CheckSystemSettingsWritable(context);
            mbGrantPermission_NotifyAccess = PermissionsLib.CheckNotificationPolicyAccessPermission(context);

            //
            // 一つでも不足している場合は、その権限要求処理を呼び出す
            //
            if (!mbGrantPermission_SysOverlay) {
                //
                // 重ね合わせ表示
                //
                requestOverlayPermission();
            }
            else {
                // Only the first missing settings permission is requested here, in the order
                // overlay, write settings, notification policy. The remaining ones are chained
                // from PermissionCheckProcess once that screen returns.
                if (!mbGrantPermission_SysSetWrite) {
                    //
                    // システム設定の書き込み
                    //
                    requestSysSetWritePermission();
                }
                else {
                    // Reaching the final else below means every runtime check and all three
                    // settings checks have passed.
                    if (!mbGrantPermission_NotifyAccess) {
                        //
                        // 通知ポリシーアクセス 権限を取得
                        //
                        requestNotificationPolicyAccessPermission();
                    }
                    else {
                        //
                        // 本アプリが必要とするパーミッションが全て許可されている状態であれば、メインの画面に遷移する
                        //
                        StartMainActivity();
                    }
                }
            }
        }
    }

    //
    // Permissionのリクエストを実際に発行
    //
    private void requestLocationPermission(ArrayList<String> arrayList, int reqCode) {
        //
        // ArrayListをString配列に
        //
        String[] permissionList = arrayList.toArray(new String[0]);
        //
        // Permissionのリクエストを行う(このactivityにリクエストを投げる)
        //
        ActivityCompat.requestPermissions(this, permissionList, reqCode);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //// システム設定画面からのパーミッション要求処理部分
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    //
    // 各権限リクエストのステータスを更新する
    //
    private void PermissionCheckProcess(int ReqCode, int resultCode, Intent data) {
        // Each branch marks its screen as requested and re-reads the live grant state; the
        // resultCode and data arguments are not consulted. A code other than 1005, 1006 or 1007
        // returns at once without changing anything.
        if (ReqCode == 1005) {
            //
            // 重ね合わせ表示
            //
            mbRequested_SysOverlay = true;
            mbGrantPermission_SysOverlay = PermissionsLib.CheckOverlayPermission(mContext);
        }
        else if (ReqCode == 1006) {
            //
            // システム設定の書き込み
            //
            mbRequested_SysSetWrite = true;
            // The overlay and notification flags are left as they were, so the test below combines
            // this fresh value with the most recent reading of the other two.
            mbGrantPermission_SysSetWrite = PermissionsLib.CheckSystemSettingsWritable(mContext);
        }
        else if (ReqCode == 1007) {
            //
            // 通知ポリシーアクセス 権限を取得
            //
            mbRequested_NotifyAccess = true;
            mbGrantPermission_NotifyAccess = PermissionsLib.CheckNotificationPolicyAccessPermission(mContext);
        }
        else { return; }

        //
        // 現状必要なパーミッションが揃っていれば Mainへ遷移
        //
        if (!mbGrantPermission_SysOverlay || !mbGrantPermission_SysSetWrite || !mbGrantPermission_NotifyAccess) {
            //
            // 1つでもパーミッションが許可されていない場合、再度権限許可をリクエストするか、アプリ終了かどうかを検討する
            //
            boolean bReqAgain = false;

            //
            // 各パーミッションごとに再度リクエストが必要かどうかをチェックする
            //
            if (ReqCode == 1005) {
                //
                // 重ね合わせ表示のリクエスト後、まだ要求していない権限があるかどうかを検討
                //
                if (!mbGrantPermission_SysSetWrite && !mbRequested_SysSetWrite) {
                    // Example: the overlay screen returns still denied, and write settings is
                    // missing and has never been shown. bReqAgain becomes true, and write settings
                    // is requested next. When that screen returns, overlay is already marked as
                    // requested, so only notification access can still be chained.
                    bReqAgain = true;
                }
                else if (!mbGrantPermission_NotifyAccess && !mbRequested_NotifyAccess) {
                    bReqAgain = true;
                }
            }
            else if (ReqCode == 1006) {
                //
                // システム設定の書き込みのリクエスト後、まだ要求していない権限があるかどうかを検討
                //
                if (!mbGrantPermission_SysOverlay && !mbRequested_SysOverlay) {
                    // After write settings returns, overlay is offered only if it is still denied
                    // and its screen has not come back yet. This is the case when the chain
                    // started at notification access.
                    bReqAgain = true;
                }
                else if (!mbGrantPermission_NotifyAccess && !mbRequested_NotifyAccess) {
                    bReqAgain = true;
                }
            }
            else if (ReqCode == 1007) {
                //
                // 通知ポリシーアクセスのリクエスト後、まだ要求していない権限があるかどうかを検討
                //
                if (!mbGrantPermission_SysSetWrite && !mbRequested_SysSetWrite) {
                    // After notification access returns, write settings is checked first and then
                    // overlay, the reverse of the order used after code 1006.
                    bReqAgain = true;
                }
                else if (!mbGrantPermission_SysOverlay && !mbRequested_SysOverlay) {
                    bReqAgain = true;
                }
            }

            //
            // 各パーミッション権限許可の再リクエストする場合（２つ目の権限）
            //
            if (bReqAgain) {
                // These branches repeat the tests above in the same order, so exactly one request
                // method is called whenever bReqAgain is true.
                if (ReqCode == 1005) {
                    //
                    // システム設定の書き込みが許可されているかどうかチェック
                    //
                    if (!mbGrantPermission_SysSetWrite && !mbRequested_SysSetWrite) {
                        //
                        // システム設定の書き込みを許可してもらう
                        //
                        requestSysSetWritePermission();
                    }
                    else if (!mbGrantPermission_NotifyAccess && !mbRequested_NotifyAccess) {
                        //
                        // 通知ポリシーアクセスを許可してもらう
                        //
                        requestNotificationPolicyAccessPermission();
                    }
                }
                else if (ReqCode == 1006) {
                    //
                    // 重ね合わせ表示が許可されているかどうかチェック
                    //
                    if (!mbGrantPermission_SysOverlay && !mbRequested_SysOverlay) {
                        //
                        // 重ね合わせ表示を許可してもらう
                        //
                        requestOverlayPermission();
                    }
                    else if (!mbGrantPermission_NotifyAccess && !mbRequested_NotifyAccess) {
                        //
                        // 通知ポリシーアクセスを許可してもらう
                        //
                        requestNotificationPolicyAccessPermission();
                    }
                }
                else if (ReqCode == 1007) {
                    //
                    // システム設定の書き込みが許可されているかどうかチェック
                    //
                    if (!mbGrantPermission_SysSetWrite && !mbRequested_SysSetWrite) {
                        //
                        // システム設定の書き込みを許可してもらう
                        //
                        requestSysSetWritePermission();
                    }
                    else if (!mbGrantPermission_SysOverlay && !mbRequested_SysOverlay) {
                        //
                        // 重ね合わせ表示を許可してもらう
                        //
                        requestOverlayPermission();
                    }
                }
            }
            else {
                //
                // パーミッションが不足しているので、その旨メッセージを出して、アプリ終了
                //
                String msg = "";
                // Only on API level 26 exactly is a restart message shown instead of the name of
                // the missing permission.
                if (Build.VERSION.SDK_INT == 26) {
                    //
                    // API 26 ではアプリの再起動を促す
                    //
                    msg = getString(R.string.msg_PermissionExplain_RestartApp);
                }
                else {
                    //
                    // どのパーミッションがNGかを例示しつつ、アプリ終了する
                    //
                    if (!mbGrantPermission_SysOverlay) {
                        // Only the first missing permission is named, in the order overlay, write
                        // settings, notification policy, followed by the general message on a new
                        // line.
                        msg += (getString(R.string.msg_PermissionExplain_SysOverlay) + "\n" + getString(R.string.msg_DoesnotHave_Permissions));
                    }
                    else if (!mbGrantPermission_SysSetWrite) {
                        msg += (getString(R.string.msg_PermissionExplain_SysSetWrite) + "\n" + getString(R.string.msg_DoesnotHave_Permissions));
                    }
                    else if (!mbGrantPermission_NotifyAccess) {
                        msg += (getString(R.string.msg_PermissionExplain_NotifyPolicyAccess) + "\n" + getString(R.string.msg_DoesnotHave_Permissions));
                    }
                    else {
                        msg += getString(R.string.msg_DoesnotHave_Permissions);
                    }
                }

                //
                // 権限が許可されていない旨をAlertDialogにより表示する
                //
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
                alertDlg.setMessage(msg);
                alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
                // The dialog cannot be cancelled, so OK, which finishes the activity, is the only
                // way out and no main-screen transition follows.
                alertDlg.setCancelable(false);
                alertDlg.setPositiveButton(getString(R.string.txt_Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アプリ終了する
                                finish();
                            }
                        });
                // AlertDialogのインスタンスを作成して表示する
                AlertDialog dstDlg = alertDlg.create();
                dstDlg.show();
            }
        }
        else {
            // All three settings permissions are granted at this point. The six runtime flags
            // tested here were last set either by CheckSelfPermissions or by
            // onRequestPermissionsResult.
            if (mbGrantPermission_Location && mbGrantPermission_Storage && mbGrantPermission_Phone && mbGrantPermission_Contacts && mbGrantPermission_Bluetooth && mbGrantPermission_PostNotifications) {
                //
                // パーミッションが揃っているので開始する
                //
                StartMainActivity();
            }
            else {
                //
                // 許可されていないパーミッションがあるので、その旨を表示してアプリ終了
                //
                String msg = getString(R.string.msg_DoesnotHave_Permissions);
                // Only the general message is shown here; which runtime permission is missing is
                // not named.
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
                alertDlg.setMessage(msg);
                alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
                alertDlg.setCancelable(false);
                alertDlg.setPositiveButton(getString(R.string.txt_Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アプリ終了する
                                finish();
                            }
                        });
                // AlertDialogのインスタンスを作成して表示する
                AlertDialog dstDlg = alertDlg.create();
                dstDlg.show();
            }
        }
    }



    //
    // 重ね合わせ表示権限の許可を促す
    //   （Android システム設定画面へ遷移し、そこでアプリ権限を許可してもらう流れになる）
    //
    private void requestOverlayPermission() {
        // 重ね合わせ権限が許可されていない旨表示
        String exp1 = getString(R.string.txt_GrantOverlayPermission_Message);
        String desMsg = exp1;

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(R.string.txt_GrantOverlayPermission_Title);
        alertDlg.setMessage(desMsg);
        alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
        // Because this dialog cannot be cancelled, OK is the only way forward, and it always opens
        // the settings screen.
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(R.string.txt_Ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //
                        // システム設定画面の「重ね合わせ表示」を設定する画面へ遷移させる
                        //
                        final Intent myIntent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // The package URI points the overlay screen at this app. The chooser is
                        // started through the launcher, so the return arrives in
                        // PermissionCheckProcess with code 1005.
                        final Intent create = Intent.createChooser(myIntent, "");
                        LauncherPermissionRequestOverlayWindowActivity.launch(create);
                    }
                });

        // AlertDialogのインスタンスを作成して表示する
        AlertDialog dstDlg = alertDlg.create();
        dstDlg.show();
    }


    //
    // システム設定の書き込み権限の許可を促す
    //   （Android システム設定画面へ遷移し、そこでアプリ権限を許可してもらう流れになる）
    //
    private void requestSysSetWritePermission() {
        // システム設定の書き込み権限が許可されていない旨表示
        String exp1 = getString(R.string.txt_GrantSysSetWritePermission_Message);
        String desMsg = exp1;

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(R.string.txt_GrantSysSetWritePermission_Title);
        alertDlg.setMessage(desMsg);
        alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(R.string.txt_Ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //
                        // システム設定画面の「システム設定の変更」を設定する画面へ遷移させる
                        //
                        final Intent myIntent =  new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        // The package URI targets this app's entry in the write-settings screen;
                        // the return arrives in PermissionCheckProcess with code 1006.
                        final Intent create = Intent.createChooser(myIntent, "");
                        LauncherSystemSettingWriteActivity.launch(create);
                    }
                });

        // AlertDialogのインスタンスを作成して表示する
        AlertDialog dstDlg = alertDlg.create();
        dstDlg.show();
    }

    //
    // 通知ポリシーアクセス権限の許可を促す
    //   （Android システム設定画面へ遷移し、そこでアプリ権限を許可してもらう流れになる）
    //
    private void requestNotificationPolicyAccessPermission() {
        //
        // 通知ポリシーアクセス 権限が許可されていない旨表示
        //
        String exp = getString(R.string.txt_GrantNotificationAccessPermission_Message);
        String desMsg = exp;

        //
        // 通知ポリシーアクセス権限を取得しに行く旨を表示する
        //
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(R.string.txt_GrantNotificationAccessPermission_Title);
        alertDlg.setMessage(desMsg);
        alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(R.string.txt_Ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //
                        // システム設定画面の「通知ポリシーアクセス」を設定する画面へ遷移させる
                        //
                        final Intent myIntent =  new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                        // resolveActivity returns null when no activity on the device handles this
                        // action. In that case the unsupported-device dialog is shown, and the
                        // activity finishes instead of opening the chooser.
                        if (myIntent.resolveActivity(getPackageManager()) == null) {
                            //
                            // 通知ポリシーアクセス権限を取得しに行く画面が存在していなければ、
                            // その環境は対応していないことを表示する
                            //
                            CannotDisplayDoNotDisturbPermission();
                        }
                        else {
                            //
                            // 通知ポリシーアクセス権限を取得しに行く
                            //
                            final Intent create = Intent.createChooser(myIntent, "");
                            // The return arrives in PermissionCheckProcess with code 1007,
                            // whichever choice the user made on that screen.
                            LauncherNotifyPolicyAccessActivity.launch(create);
                        }
                    }
                });

        // AlertDialogのインスタンスを作成して表示する
        AlertDialog dstDlg = alertDlg.create();
        dstDlg.show();
    }

    //
    // Do Not Disturb設定画面は存在していない機種である旨を表示し、Activityを終了する
    //
    private void CannotDisplayDoNotDisturbPermission() {
        // This ends the whole flow: its OK button finishes the activity without any attempt to
        // reach the main screen.
        String exp1 = getString(R.string.txt_CannotDisplay_GrantNotificationAccessPermission_Message);
        String desMsg = exp1;

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(R.string.txt_CannotDisplay_GrantNotificationAccessPermission_Title);
        alertDlg.setMessage(desMsg);
        alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(R.string.txt_Ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリ終了する
                        finish();
                    }
                });
        // AlertDialogのインスタンスを作成して表示する
        AlertDialog dstDlg = alertDlg.create();
        dstDlg.show();
    }


    //
    // Permissionsのリクエスト結果に対する処理
    //
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        ArrayList<String> messages = new ArrayList<>();
        messages.clear();

        // Only results for the batch request code 1000 are handled. An empty grantResults array
        // skips everything, so neither a dialog nor a transition follows from this call.
        if ((grantResults.length > 0) && (requestCode == 1000)) {
            //
            // 結果はmRequestCodeListに積んだ順に対応させて処理する
            //
            int i = 0;
            for (int idx : grantResults) {
                // The loop stops if more results arrive than codes were recorded, so get(i) never
                // goes past the end of the list.
                if (i >= mRequestCodeList.size()) { break; }
                // Codes 1010, 1011 and 1012 have no case here. Their results leave no flag or message,
                // and they are not part of the check that follows.
                switch (mRequestCodeList.get(i)) {
                    // Each handled code sets its flag from its result, and a denial also queues
                    // that permission's explanation for the final dialog. Example: codes 1009,
                    // 1001, 1012 with results granted, denied, denied set notifications to true
                    // and location to false and add the location message; the third result is
                    // passed over.
                    case 1009:    // 通知
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_PostNotifications = true;
                        }
                        else {
                            mbGrantPermission_PostNotifications = false;
                            messages.add(getString(R.string.msg_PermissionExplain_PostNotifications));
                        }
                        break;
                    case 1001:    // 位置アクセス権
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_Location = true;
                        }
                        else {
                            mbGrantPermission_Location = false;
                            messages.add(getString(R.string.msg_PermissionExplain_Location));
                        }
                        break;
                    case 1002:    // 外部ストレージへの書き込み権限
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_Storage = true;
                        }
                        else {
                            mbGrantPermission_Storage = false;
                            messages.add(getString(R.string.msg_PermissionExplain_Storage));
                        }
                        break;
                    case 1003:    // 電話読み取り権限
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_Phone = true;
                        }
                        else {
                            mbGrantPermission_Phone = false;
                            messages.add(getString(R.string.msg_PermissionExplain_Phone));
                        }
                        break;
                    case 1004:    // 連絡帳読み取り権限
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_Contacts = true;
                        }
                        else {
                            mbGrantPermission_Contacts = false;
                            messages.add(getString(R.string.msg_PermissionExplain_Contacts));
                        }
                        break;
                    case 1008:    // Bluetooth接続権限
                        if (idx == PackageManager.PERMISSION_GRANTED) {
                            mbGrantPermission_Bluetooth = true;
                        }
                        else {
                            mbGrantPermission_Bluetooth = false;
                            messages.add(getString(R.string.msg_PermissionExplain_Bluetooth));
                        }
                        break;
                }
                i++;
            }

            //
            // 全てのパーミッションが許可された場合のみ、次の画面への遷移ができる
            //
            if (mbGrantPermission_Location && mbGrantPermission_Storage && mbGrantPermission_Phone && mbGrantPermission_Contacts && mbGrantPermission_Bluetooth && mbGrantPermission_PostNotifications) {
                //
                // システム設定画面からのパーミッション権限がそろっているかどうかを確認する
                //
                mbGrantPermission_SysOverlay = PermissionsLib.CheckOverlayPermission(mContext);
                // This block follows the settings branch of CheckSelfPermissions: the first
                // missing settings permission is requested, and if none is missing the main screen
                // starts.
                mbGrantPermission_SysSetWrite = PermissionsLib.CheckSystemSettingsWritable(mContext);
                mbGrantPermission_NotifyAccess = PermissionsLib.CheckNotificationPolicyAccessPermission(mContext);

                //
                // 一つでも不足している場合は、その権限要求処理を呼び出す
                //
                if (!mbGrantPermission_SysOverlay) {
                    //
                    // 重ね合わせ表示
                    //
                    requestOverlayPermission();
                }
                else {
                    if (!mbGrantPermission_SysSetWrite) {
                        //
                        // システム設定の書き込み
                        //
                        requestSysSetWritePermission();
                    }
                    else {
                        if (!mbGrantPermission_NotifyAccess) {
                            //
                            // 通知ポリシーアクセス 権限を取得
                            //
                            requestNotificationPolicyAccessPermission();
                        }
                        else {
                            //
                            // 本アプリが必要とするパーミッションが全て許可されている状態であれば、
                            // メインの画面に遷移する
                            //
                            StartMainActivity();
                        }
                    }
                }
            }
            else {
                //
                // 許可されていないパーミッションがあるので、その旨を表示、ダイアログ終了後Activityを終了させる
                //
                messages.add(getString(R.string.msg_DoesnotHave_Permissions));
                // Each denied permission's explanation comes first, then the general message, each
                // ending in a newline. Denied location and Bluetooth, for example, produce three
                // lines.
                StringBuilder txtMessage = new StringBuilder();
                for (int at=0;at<messages.size();at++) {
                    txtMessage.append(messages.get(at));
                    txtMessage.append("\n");
                }

                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle(getString(R.string.txt_PermissionAlertDialog_Title));
                alertDlg.setMessage(txtMessage.toString());
                alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
                alertDlg.setCancelable(false);
                alertDlg.setPositiveButton(getString(R.string.txt_Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アプリ終了する
                                finish();
                            }
                        });
                // AlertDialogのインスタンスを作成して表示する
                AlertDialog dstDlg = alertDlg.create();
                dstDlg.show();
            }
        }
        // The superclass is called for every request code, after this activity has already acted
        // on the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every successful path goes through this method. On API 23 and later it may stop at the
     * battery-optimization dialog, and then the dialog's OK button or the battery settings return
     * calls ActualStartMainActivity later.
     */
    private void StartMainActivity() {
        //
        // まず、バッテリー最適化対象外設定を要求する場合の処理（次回以降表示しない設定がされていなければ、都度表示）、
        // OKボタンがクリックされたときに、改めて、ActualStartMainActivity()の処理を行う
        //
        if (Build.VERSION.SDK_INT >= 23) {
            if (RequestIgnoreBatteryOptimization(mContext)) {
                //
                // ダイアログが表示されるので、メインページの遷移は行わずに、次のダイアログのボタン押下を待つ
                //
                return;
            }
        }

        //
        // 実際のActivity遷移を行うメソッド（複数箇所から呼び出される為）
        //
        ActualStartMainActivity();
    }

    //
    // バッテリー最適化対象外設定要求の画面表示を行う
    //
    //   戻り値：true=対象外設定は未実施の為、表示を行う
    //           false=表示は行わない（次の処理へすすむ）
    //
    private boolean RequestIgnoreBatteryOptimization(Context context) {
        // Returns true only when the dialog was requested, that is, when the do-not-show
        // preference is false and CheckIfIgnoringBatteryOptimizations returns 1. Any other return
        // value lets the caller continue at once.
        boolean blInvoked = false;

        //
        // SharedPreferencesのインスタンス取得
        //
        final SharedPreferences sharedPreferences = getSharedPreferences("SceneSwitch_Pref",
                Context.MODE_PRIVATE);

        //
        // 本ダイアログの表示必要に関する情報が保持されているかどうかをチェックする
        //
        boolean boNotShow = sharedPreferences.getBoolean("key_androidM_NotShowIgnoreDozeMode", false);
        // The dialog's OK button writes this key from its checkbox. Once it has been saved as
        // true, this method returns false on every later launch.
        if (boNotShow) {
            //
            // 次回以降非表示設定がされているので、処理せずに終了（次の処理に入る）
            //
            return false;
        }

        //
        // このアプリがバッテリー最適化の対象外になっているかどうかを確認する
        //
        int callid= SceneSwitchLib.CheckIfIgnoringBatteryOptimizations(context);
        if (callid == 1) {
            //
            // ダイアログを表示して、ユーザによる明示的な「OK」ボタンタップ入力を待つようにする
            //
            blInvoked = true;
            // blInvoked is already true before the dialog is built, so the caller waits even if
            // the dialog method returns early without showing anything.
            ShowIgnoreDozeModeAppDialog();
        }

        return blInvoked;
    }

    //
    // バッテリー最適化対象外設定要求のメッセージを表示する
    //
    private void ShowIgnoreDozeModeAppDialog() {

        //
        // LayoutInflaterを取得する
        //
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the method returns without a dialog.
        // RequestIgnoreBatteryOptimization still reports true, so StartMainActivity stops and no
        // transition happens.
        if(inflater == null) {
            //
            // 取得できなかったので、何もしない
            //
            return;
        }

        //
        // LayoutInflaterからカスタムViewのレイアウトを指定してViewクラスを取得する
        //
        final View layout = inflater.inflate(R.layout.layout_ignoredozemodeappdialog,
                (ViewGroup)findViewById(R.id.ignoredozemodeappdialog));

        //
        // ダイアログを作成しカスタマイズ
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // タイトル
        builder.setTitle(R.string.txt_Title_NotShowIgnoreDozeMode);

        // 追加したカスタムビューを設定
        builder.setView(layout);

        // バックキーを無効化、ダイアログ領域外タッチも無効化
        builder.setCancelable(false);

        // アイコン
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // OKボタン
        builder.setPositiveButton(R.string.txt_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 次回以降このダイアログは表示しない場合は、その状態を保持する
                CheckBox checkbox = (CheckBox)layout.findViewById(R.id.checkbox);
                // The checkbox state is saved whether it is ticked or not, so an unticked box
                // overwrites an earlier true value.
                boolean boNotShow = checkbox.isChecked();
                //
                // SharedPreferencesのインスタンス取得
                //
                final SharedPreferences sharedPreferences = getSharedPreferences("SceneSwitch_Pref",
                        Context.MODE_PRIVATE);
                //
                // 本ダイアログの表示必要に関する情報を保持する
                //
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("key_androidM_NotShowIgnoreDozeMode", boNotShow);
                // commit writes synchronously, so the preference is stored before the transition
                // is scheduled.
                editor.commit();

                //
                // メインページへの遷移を行う
                //
                ActualStartMainActivity();
            }
        });

        //
        // AlertDialogを表示する
        //
        Button btnShowBatteryOptSetting = null;
        AlertDialog dstDlg = builder.create();
        dstDlg.show();

        //
        // OKボタンの文字色を変更する
        //
        int colorId = ContextCompat.getColor(mContext, R.color.colorNotSelectedTextColor);
        // The positive button can be looked up only after show(), which is why its color is
        // changed after the dialog is displayed.
        Button btn = dstDlg.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTextColor(colorId);


        //
        // 以下はAlertDialogではなくViewに対する処理
        //
        btnShowBatteryOptSetting = (Button) layout.findViewById(R.id.btn_show_batteryoption);
        // The settings button belongs to the custom layout. If it is not found, it simply gets no
        // listener and the dialog still works through OK.
        if (btnShowBatteryOptSetting != null) {
            btnShowBatteryOptSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The settings return goes to LauncherShowBatteryOptimizationActivity,
                        // which rechecks the exemption while this dialog stays open. An exception
                        // while launching shows a toast instead, and the dialog remains.
                        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        final Intent create = Intent.createChooser(intent, "");
                        LauncherShowBatteryOptimizationActivity.launch(create);
                    }
                    catch (Exception ex) {
                        //
                        // バッテリー最適化設定の画面を表示できなかった場合はメッセージを表示
                        //
                        String msg = getResources().getString(R.string.msg_CannotOpenBatteryOptimizationSettings);
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    //
    // メインページへの遷移を行う
    //
    private void ActualStartMainActivity() {
        // メインページの遷移を行う(0.05秒後に遷移開始する)
        Handler mHandler = new Handler(Looper.getMainLooper());
        // The transition runs as a separate main-thread message 50 ms later, after the current
        // dialog click or activity-result callback has returned.
        mHandler.postDelayed(new splashHandler(), 50);
    }

    /**
     * Opens the main screen and then finishes the splash activity, so back navigation from the
     * main screen does not return here.
     */
    class splashHandler implements Runnable {
        public void run() {
            // メインページ用のIntent
            Intent intent = new Intent(getApplication(), Activity_SceneSwitchMain.class);
            startActivity(intent);
            // Splash画面を終了
            finish();
        }
    }

}
