package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 常駐・アプリ本体サービスクラス
 */
public class SceneSwitchService extends Service {
  private Context mContext = null;
  private Handler mHandler = null;
  private boolean mServiceStop;
  private int mWifiTetheringSuppoted;
  private Handler mRelaySceneHandler = null;
  private int mSelectedSceneNo = -1;
  private int mScene_Max = 10;
  private int mSchedule_Max = 10;
  private boolean mSkipSlideLockOn = false;
  private Object mSkipSlideLockObject = new Object();
  private AccelerometerSensorListener mAccelerometerSensorListener;
  private List<Timer> mAppTimerList;

  private BroadcastReceiver SceneSwitchEventReceiver;
  @Override
  public void onCreate() {
    super.onCreate();
    mContext = this;
    mServiceStop = false;
    mHandler = new Handler(Looper.getMainLooper());
    mRelaySceneHandler = new Handler(Looper.getMainLooper());
    //通知チャンネルを生成する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      SceneSwitchLib.CreateAllNotificationChannels(mContext);
    }

    //ノーティフィケーション領域に表示
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
    int iCurrentSceneNo = pref.getInt("key_selected_scene", -1);
    MakeNotificationBar(mContext, iCurrentSceneNo);

    //このサービスが動作するために必要な状況か判定
    if (!PermissionsLib.CheckAllNecessaryPermissions(mContext)) {
      ShowMessage(getString(R.string.msg_CannotStartService_DoesnotHave_Permissions), Toast.LENGTH_LONG);
      mServiceStop = true;
      stopSelf();
    }
    //Pro版ならシーン数を30にセット
    if (VersionsLib.isProVersion(this)) {
      mScene_Max = 30;
      mSchedule_Max = 30;

      //無料版パッケージとの共存はできないので終了
      if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitch")) {
        ShowMessage(getString(R.string.msg_Versions_CannotStartService), Toast.LENGTH_LONG);
        mServiceStop = true;
        stopSelf();
      }
    } else {
      mScene_Max = 10;
      mSchedule_Max = 10;

      //Pro版パッケージとの共存はできないので終了
      if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitchPro")) {
        ShowMessage(getString(R.string.msg_Versions_CannotStartService), Toast.LENGTH_LONG);
        mServiceStop = true;
        stopSelf();
      }
    }

    //シーンDBファイル存在チェック、無ければ作成+初期データ投入
    int iRet = SceneSwitchDBLib.CreateSceneDatabaseIfNotExist(mContext);
    if (iRet != 0) {
      ShowMessage(getString(R.string.msg_Database_InsertError), Toast.LENGTH_SHORT);
    }
    SceneBitmapLib.InitializeBitmapCache(mContext);
    //各種イベントを受け付けるReceiverをコンテクストに登録
    IntentFilter intentFilter = new IntentFilter();
    //Scene選択Act→サービスイベント（これは受け逃してはいけないイベントなのでReceiverに送る）
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
    //スケジュールタイマイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_ONOFF");
    //画面スリープ・起動スリープ復帰スリープイベントはAndroidAPIの関係上ServiceのReceiverでしか受け付けられない
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    //設定画面からのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
    //シェイクイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DEVICE_SHAKED");
    //明るさ変更用補助Actからの返答イベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DUMMYACT_FORBRIGHTNESS_DONE");
    //停止タイマーウィジェットからのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK");
    //Sceneリレーイベント通知
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_STARTRELAYEDSCENE");
    //2つのシーンを入れ替えたのでSceneSwitchWidgetをアップデート
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TWOSCENES_SWAPPED");
    //シーンスイッチ制御イベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCENESWITCH_CONTROL");
    //通知のDirectアクションからのイベント
    intentFilter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION");
    ContextCompat.registerReceiver(this, SceneSwitchEventReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    //スケジュールタイマセット
    InitialScheduleTimerSet(getApplicationContext());
    mAccelerometerSensorListener = new AccelerometerSensorListener();
    //フリックスイッチの準備
    CreateFlickSwitch(this);
    PrepareFlickSwitch(this);
    if (iCurrentSceneNo != -1) {
      ChangeFlickSwitchView(this, iCurrentSceneNo);
    }
    //シーンごとのタイマを停止状態で用意
    mAppTimerList = new ArrayList<Timer>();
    for (int i = 0; i < mScene_Max; i++) {
      Timer timer = new Timer(true);
      timer.cancel();
      timer.purge();
      mAppTimerList.add(timer);
    }
    //Wifiテザリング対応状況(-1:初期化失敗, 0:非対応, 1:対応)
    if (TetheringLib.Initialize_WifiTether(mContext) != 0) {
      mWifiTetheringSuppoted = -1;
    } else if (TetheringLib.isTetheringSupported(mContext)) {
      mWifiTetheringSuppoted = 1;
    } else {
      mWifiTetheringSuppoted = 0;
    }
    UpdateAndRegisterPauseTimerAppWidget(mContext);
    return;
  }
  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    return;
  }
  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }
  @Override
  public void onDestroy() {
    //スケジュールタイマ解除
    TerminateScheduleTimerSet(getApplicationContext());
    //Receiverをコンテクストから解除
    unregisterReceiver(SceneSwitchEventReceiver);
    super.onDestroy();
  }
  // Service起動処理
  @Override
  public int onStartCommand(Intent intent, final int flags, int startId) {
    if (mServiceStop) { //サービス停止条件の場合は即終了
      return Service.START_STICKY_COMPATIBILITY;
    }
    PowerManager.WakeLock cpuPowerLock = LocalWakeLockCPUPowerOn(getApplicationContext(), "SceneSwitch:ServiceWakeLock");

    mContext = this;
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iNowSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    int iTrigger = 1; //デフォルトはアプリ起動時の処理

    AppWidgetManager wm = AppWidgetManager.getInstance(mContext);
    ComponentName comp_name = new ComponentName(mContext, SceneSwitch.class);
    RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.layout_main);
    switch (intent != null ? intent.getIntExtra("ServiceTrigger", iTrigger) : iTrigger) {
      case 4 :
        //ブートアップ処理
        BootUpProcess(mContext);
        //ウィジェット更新処理へ続く
      case 3 :
      case 5 :
        if (iNowSelectedSceneNo != -1) {
          UpdateWidgetDisplay(mContext, views, iNowSelectedSceneNo);
        }
        //クリックイベントの登録
        RegisterAppWidgetClickPendingIntent(mContext, views);
        wm.updateAppWidget(comp_name, views);
        break;
      case 2 :
        //最終選択ウィジェットインスタンスを保存読み込み
        mSelectedSceneNo = iNowSelectedSceneNo;
        //シーン選択の永続保存
        SaveCurrentSelectedScene(iNowSelectedSceneNo);

        //シーン未選択なら初期画面を起動
        if (iNowSelectedSceneNo == -1) {
          Intent intent1 = new Intent(mContext, Activity_SceneSwitchInitial.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent1);
        }

        //ClickによるService起動なのかどうかの判定
        if ("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK".equals(intent.getAction())) {
          AppWidgetClicked();
        }
        break;
      case 10 :
        //通知を消してシーンDBを作り直し、アプリ起動時と同じ処理を行う
        ClearNotificationBar();
        Adjust3GcontrolMethod(mContext);
        SceneSwitchDBLib.ClearSceneDatabase(mContext);
        SceneSwitchDBLib.CreateSceneDatabaseIfNotExist(mContext);
      case 1 :
        int iVersionCode = (int)SceneSwitchLib.GetPackageVersionCode(mContext);
        try {
          int iPrevVersionCode = pref.getInt("key_product_versioncode", -1);
          //バージョンが変わった時のみ更新
          if (iPrevVersionCode != iVersionCode) {
            if (iPrevVersionCode < 231) {
              //バージョン231より前のpref→バージョン231以降の方式のpref
              UpdatePreferenceMode();
            }
            //バージョンコードをプリファレンスに保存
            pref.edit()
                .putInt("key_product_versioncode", iVersionCode)
                .commit();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        //最終選択ウィジェットインスタンスを保存読み込み
        mSelectedSceneNo = iNowSelectedSceneNo;
        //シーン選択の永続保存
        SaveCurrentSelectedScene(iNowSelectedSceneNo);

        //シーン未選択なら初期画面を起動
        if (iNowSelectedSceneNo == -1) {
          Intent intent1 = new Intent(mContext, Activity_SceneSwitchInitial.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent1);
        }

        PrepareFlickSwitch(mContext);
        //シーンスイッチrun
        SetSelectedScene(mContext, iNowSelectedSceneNo, 0, true, true);
        wm.updateAppWidget(comp_name, views);

        //各種内部状態の復元
        SetInitialSkipSlideLockState(mContext);
        Adjust3GcontrolMethod(mContext);
        UpdateAndRegisterPauseTimerAppWidget(mContext);
        break;
      case 7 :
        UpdateAndRegisterPauseTimerAppWidget(mContext);
        break;
      default :
        break;
    }

    LocalReleaseCPUPowerOn(cpuPowerLock);
    return Service.START_STICKY_COMPATIBILITY;
  }
  private void UpdatePreferenceMode() {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

    //選択中シーン番号を取得
    int iOldSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    //選択中シーン番号更新
    pref.edit().putInt("key_selected_scene", iOldSelectedSceneNo).commit();

    //シーン名を取得して新PrefのKeyに代入する
    String sNoSettingSceneName = getResources().getString(R.string.txt_Define_SceneName_NoSettings);
    for (int i = 0; i < mScene_Max; i++) {
      String sSceneKey = "key_scenename_" + Integer.toString(i);
      String sSceneName = pref.getString(sSceneKey, sNoSettingSceneName);
      pref.edit().putString(sSceneKey, sSceneName).commit();
    }
  }
  private void SetInitialSkipSlideLockState(Context fcontext) {
    //前回のslidelock状態を取得して、画面オン時のキーガードON操作に利用
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    boolean bLastSkipSlideLock = pref.getBoolean("key_last_skipslidelock", false);
    synchronized (mSkipSlideLockObject) {
      mSkipSlideLockOn = bLastSkipSlideLock;
    }
  }
  private void SaveSkipSlideLockState(Context fcontext) {
    //現在のslidelock状態を保存
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    boolean bSkipSlideLockOn;
    synchronized (mSkipSlideLockObject) {
      bSkipSlideLockOn = mSkipSlideLockOn;
    }
    pref.edit().putBoolean("key_last_skipslidelock", bSkipSlideLockOn).commit();
  }
  private void SetAlarmProc(Context fcontext, int iAlarmType, long lTriggerAtMillis, PendingIntent pendingintent, boolean isSetRepeating, long lRepeatIntervalMillis) {
    AlarmManager alarmManager = (AlarmManager)fcontext.getSystemService(ALARM_SERVICE);
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //Dozeモード中でも動作するAlarm
        if (alarmManager != null) alarmManager.setExactAndAllowWhileIdle(iAlarmType, lTriggerAtMillis, pendingintent);
      } else {
        if (alarmManager != null) alarmManager.setExact(iAlarmType, lTriggerAtMillis, pendingintent);
      }
      return;
    } catch (IllegalArgumentException ie) {
      ie.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    //正確なAlarmが設定できなかった場合の代替
    if (isSetRepeating) {
      if (alarmManager != null) alarmManager.setRepeating(iAlarmType, lTriggerAtMillis, lRepeatIntervalMillis, pendingintent);
    } else {
      if (alarmManager != null) alarmManager.set(iAlarmType, lTriggerAtMillis, pendingintent);
    }
  }
  private void BootUpProcess(Context fcontext) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iPrefSelectedSceneNo = pref.getInt("key_selected_scene", -1);
    if (iPrefSelectedSceneNo != -1) {
      //シーンとウィジェットの整合性確認
      ComponentName comp_name = new ComponentName(fcontext, SceneSwitch.class);
      int[] iWidgetIds = AppWidgetManager.getInstance(fcontext).getAppWidgetIds(comp_name);
      if (iWidgetIds.length <= 0) { //ウィジェットが存在しない場合はここでシーンを再設定
        SetSelectedScene(fcontext, iPrefSelectedSceneNo, 1, true, true);
      }
    }

    //前回のslidelock状態を取得して、画面オン時のキーガード操作に利用
    SetInitialSkipSlideLockState(fcontext);
  }
  private void InitialScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOff(fcontext, i, true);
      }
    }
  }
  private void ReInitialScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOffProc(fcontext, i, false); //スケジュールタイマ解除
        SetScheduledTimerOnOffProc(fcontext, i, true); //スケジュールタイマセット
      }
    }
  }
  private void TerminateScheduleTimerSet(Context fcontext) {
    SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE );
    for (int i = 0; i < mSchedule_Max; i++) {
      if (pref.getBoolean("key_schedule_onoff_" + Integer.toString(i), false)) {
        SetScheduledTimerOnOff(fcontext, i, false);
      }
    }
  }
  //ノーティフィケーションステータスバーにアプリ常駐状態をユーザに伝える表示を追加
  //受け取ったシーンインデックスをユーザに伝える表示を追加
  public void MakeNotificationBar(Context context, int fiSceneNo) {
    Resources res = context.getResources();
    try {
      //既存の通知をキャンセル
      NotificationManager notificationManager = (NotificationManager) getSystemService(
        Context.NOTIFICATION_SERVICE);
      if (notificationManager == null) {
        return;
      } else {
        notificationManager.cancel(1);
      }

      SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);

      String sTitle = res.getString(R.string.msg_Notification_Ticker);
      String sSceneName = SceneSwitchLib.GetSceneName(context, fiSceneNo);
      String sMessage = sTitle + sSceneName;
      int iSceneIconCode;
      int iSceneSmallIconCode;
      int iIconId;
      int iSmallIconId;
      //-3:アイコン無し, -2:デフォルト画像, -4:アイコンパック
      iSceneIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(fiSceneNo), -3);
      if (iSceneIconCode == -2) {
        iIconId = getSceneSwitchIconIdFromSceneNo(fiSceneNo);
      } else if (iSceneIconCode == -4) {
        int iPackNo = pref.getInt("key_iconpack_vol_" + Integer.toString(fiSceneNo), 0);
        int iIconNo = pref.getInt("key_iconpack_iconno_" + Integer.toString(fiSceneNo), 0);
        iIconId = SceneBitmapLib.getResourceIdFromIconPack(context, iPackNo, iIconNo);
        SceneBitmapLib.getContextOfIconPack(context, iPackNo);
      } else {
        iIconId = SceneSwitchLib.getIconIdFromIconCode(context, iSceneIconCode);
      }
      iSceneSmallIconCode = pref.getInt("key_scenesmalliconcode_" + Integer.toString(fiSceneNo), -3);
      if (iSceneSmallIconCode != -3) {
        iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iSceneSmallIconCode);
      } else {
        int iNearSmallIconCode = SceneSwitchLib.getNearSmallIconCode(context, iSceneIconCode, fiSceneNo);
        iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iNearSmallIconCode);
      }
      Context contextAppBase = mContext;
      Intent intent = new Intent(context, SceneSwitchService.class);
      intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK");
      intent.putExtra("ServiceTrigger", 2);
      PendingIntent pendingintent =
              PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_MUTABLE);
      //常駐状態でのNotificationとしてSet
      Notification notification =
              MakeSceneSwitchCustomNotification(
                      contextAppBase,
                      "NOTIFCHID_FORESERVICE",
                      res.getString(R.string.app_name),
                      sSceneName,
                      iIconId,
                      iSmallIconId,
                      pendingintent,
                      sMessage,
                      fiSceneNo,
                      iSceneIconCode, false
              );
      SetSerivceForeground(true, 1, notification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private Notification MakeSceneSwitchCustomNotification(Context contextApp, String channelid_forgroundservice, CharSequence szNotificationTitle, String szSceneName, int iConId, int iSmallIconId, PendingIntent pendingIntent, String szNotifyTicker, int iSceneNo, int iSceneIconCode, boolean isInitStart) {
    NotificationCompat.Builder notification;
    notification = new NotificationCompat.Builder(contextApp, "NOTIFCHID_FORESERVICE");
    notification.setSmallIcon(iSmallIconId);
    notification.setContentIntent(pendingIntent);
    notification.setWhen(System.currentTimeMillis());
    notification.setOngoing(true);
    Bitmap bitmap = GetSceneBitmap(contextApp, iSceneNo, iSceneIconCode);

    notification.setStyle(new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle());
    notification.setContentTitle(szNotificationTitle); //自サービスが常駐してます的な表示タイトル
    notification.setContentText(szSceneName);
    notification.setLargeIcon(bitmap);
    List<NotificationCompat.Action> ListDirectActions = MakeNotificationDirectActions(contextApp);
    //Directアクション表示
    for (NotificationCompat.Action action : ListDirectActions) {
      notification.addAction(action);
    }

    return notification.build();
  }
  private List<NotificationCompat.Action> MakeNotificationDirectActions(Context context) {
    List<NotificationCompat.Action> listNotificationActions = new ArrayList<NotificationCompat.Action>();
    //Directアクション表示
    for (int iActionNo = 0; iActionNo < 5; iActionNo++) {
      int iSceneNo = GetSceneNoFromActionNo(context, iActionNo);
      String sSceneName = SceneSwitchLib.GetSceneName(context, iSceneNo);
      int iIconId = GetSceneIconIdInActionButton(context, iSceneNo);
      PendingIntent pendingIntent = MakeDirectActionPendingIntent(context, iActionNo);
      listNotificationActions.add(new NotificationCompat.Action(iIconId, sSceneName, pendingIntent));
    }
    return listNotificationActions;
  }
  PendingIntent MakeDirectActionPendingIntent(Context context, int iActionNo) {
    //リクエストコードはアクション番号ごとに分ける
    Intent intentActionButton = new Intent();
    intentActionButton.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_DIRECTACTION_NOTIFICATION");
    intentActionButton.putExtra("PARAM_DIRECTACTION_ACTION_NO", iActionNo);
    int iRequestSeed = 200;
    PendingIntent pendingIntentActionButton = PendingIntent.getBroadcast(context, iRequestSeed + iActionNo, intentActionButton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return pendingIntentActionButton;
  }
  private int GetSceneNoFromActionNo(Context fcontext, int iActionNo) {
    if (iActionNo < 0) iActionNo = 0;
    else if (iActionNo >= 5) iActionNo = 4;

    //シーン番号を取得
    SharedPreferences prefs = fcontext.getSharedPreferences("SceneSwitch_Pref",MODE_PRIVATE);
    int iSceneNo = prefs.getInt("key_directaction_notify_sceneno_" + Integer.toString(iActionNo), iActionNo);
    return iSceneNo;
  }
  private int GetSceneIconIdInActionButton(Context fcontext, int iSceneNo) {
    SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
    int iSceneIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(iSceneNo), -3);
    int iSceneSmallIconCode = pref.getInt("key_scenesmalliconcode_" + Integer.toString(iSceneNo), -3);
    int iSmallIconId;
    if (iSceneSmallIconCode != -3) {
      iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iSceneSmallIconCode);
    } else {
      iSmallIconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(SceneSwitchLib.getNearSmallIconCode(fcontext, iSceneIconCode, iSceneNo));
    }
    int iIconId = Get24dpImageIconId(fcontext, iSmallIconId);
    return iIconId;
  }
}
