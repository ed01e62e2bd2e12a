package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Service that applies a selected scene and keeps the scene widget, the flick switch, the
 * notification bar and the pause-timer widget in step with it.
 */
public class SceneSwitchService extends Service {

    private int Get24dpImageIconId(Context context, int tiImageID) {
        // The two tables are parallel. Entry i here and entry i in the 24dp table must be the same
        // icon, so add, remove or reorder entries in both together.
        int[] tiLargeicon =
                {
                        R.drawable.ic_notif_small_001, R.drawable.ic_notif_small_002, R.drawable.ic_notif_small_003, R.drawable.ic_notif_small_004, R.drawable.ic_notif_small_005, R.drawable.ic_notif_small_006, R.drawable.ic_notif_small_007, R.drawable.ic_notif_small_008, R.drawable.ic_notif_small_009, R.drawable.ic_notif_small_010,
                        R.drawable.ic_notif_small_011, R.drawable.ic_notif_small_012, R.drawable.ic_notif_small_013, R.drawable.ic_notif_small_014, R.drawable.ic_notif_small_015, R.drawable.ic_notif_small_016, R.drawable.ic_notif_small_017, R.drawable.ic_notif_small_018, R.drawable.ic_notif_small_019, R.drawable.ic_notif_small_020,
                        R.drawable.ic_notif_small_021, R.drawable.ic_notif_small_022, R.drawable.ic_notif_small_023, R.drawable.ic_notif_small_024, R.drawable.ic_notif_small_025, R.drawable.ic_notif_small_026, R.drawable.ic_notif_small_027, R.drawable.ic_notif_small_028, R.drawable.ic_notif_small_029, R.drawable.ic_notif_small_030,
                        R.drawable.ic_notif_small_031, R.drawable.ic_notif_small_032, R.drawable.ic_notif_small_033, R.drawable.ic_notif_small_034, R.drawable.ic_notif_small_035, R.drawable.ic_notif_small_036, R.drawable.ic_notif_small_037, R.drawable.ic_notif_small_038, R.drawable.ic_notif_small_039, R.drawable.ic_notif_small_040,
                        R.drawable.ic_notif_small_041, R.drawable.ic_notif_small_042, R.drawable.ic_notif_small_043, R.drawable.ic_notif_small_044, R.drawable.ic_notif_small_045, R.drawable.ic_notif_small_046, R.drawable.ic_notif_small_047, R.drawable.ic_notif_small_048, R.drawable.ic_notif_small_049, R.drawable.ic_notif_small_050,
                        R.drawable.ic_notif_small_051, R.drawable.ic_notif_small_052, R.drawable.ic_notif_small_053, R.drawable.ic_notif_small_054, R.drawable.ic_notif_small_055, R.drawable.ic_notif_small_056, R.drawable.ic_notif_small_057, R.drawable.ic_notif_small_058, R.drawable.ic_notif_small_059, R.drawable.ic_notif_small_060,
                        R.drawable.ic_notif_small_061, R.drawable.ic_notif_small_062, R.drawable.ic_notif_small_063, R.drawable.ic_notif_small_064, R.drawable.ic_notif_small_065, R.drawable.ic_notif_small_066, R.drawable.ic_notif_small_067, R.drawable.ic_notif_small_068, R.drawable.ic_notif_small_069, R.drawable.ic_notif_small_070,
                        R.drawable.ic_notif_small_071, R.drawable.ic_notif_small_072, R.drawable.ic_notif_small_073, R.drawable.ic_notif_small_074, R.drawable.ic_notif_small_075, R.drawable.ic_notif_small_076, R.drawable.ic_notif_small_077, R.drawable.ic_notif_small_078, R.drawable.ic_notif_small_079, R.drawable.ic_notif_small_080,
                        R.drawable.ic_notif_small_081, R.drawable.ic_notif_small_082, R.drawable.ic_notif_small_083, R.drawable.ic_notif_small_084, R.drawable.ic_notif_small_085, R.drawable.ic_notif_small_086, R.drawable.ic_notif_small_087, R.drawable.ic_notif_small_088, R.drawable.ic_notif_small_089, R.drawable.ic_notif_small_090,
                        R.drawable.ic_notif_small_091, R.drawable.ic_notif_small_092, R.drawable.ic_notif_small_093, R.drawable.ic_notif_small_094, R.drawable.ic_notif_small_095, R.drawable.ic_notif_small_096, R.drawable.ic_notif_small_097, R.drawable.ic_notif_small_098, R.drawable.ic_notif_small_099, R.drawable.ic_notif_small_100,
                        R.drawable.ic_notif_small_101, R.drawable.ic_notif_small_102, R.drawable.ic_notif_small_103, R.drawable.ic_notif_small_104, R.drawable.ic_notif_small_105, R.drawable.ic_notif_small_106, R.drawable.ic_notif_small_107, R.drawable.ic_notif_small_108, R.drawable.ic_notif_small_109, R.drawable.ic_notif_small_110,
                        R.drawable.ic_notif_small_111, R.drawable.ic_notif_small_112, R.drawable.ic_notif_small_113, R.drawable.ic_notif_small_114, R.drawable.ic_notif_small_115,
                };
        int[] ti24dpLargeicon =
                {
                        R.drawable.ic_notif_small_001_24, R.drawable.ic_notif_small_002_24, R.drawable.ic_notif_small_003_24, R.drawable.ic_notif_small_004_24, R.drawable.ic_notif_small_005_24, R.drawable.ic_notif_small_006_24, R.drawable.ic_notif_small_007_24, R.drawable.ic_notif_small_008_24, R.drawable.ic_notif_small_009_24, R.drawable.ic_notif_small_010_24,
                        R.drawable.ic_notif_small_011_24, R.drawable.ic_notif_small_012_24, R.drawable.ic_notif_small_013_24, R.drawable.ic_notif_small_014_24, R.drawable.ic_notif_small_015_24, R.drawable.ic_notif_small_016_24, R.drawable.ic_notif_small_017_24, R.drawable.ic_notif_small_018_24, R.drawable.ic_notif_small_019_24, R.drawable.ic_notif_small_020_24,
                        R.drawable.ic_notif_small_021_24, R.drawable.ic_notif_small_022_24, R.drawable.ic_notif_small_023_24, R.drawable.ic_notif_small_024_24, R.drawable.ic_notif_small_025_24, R.drawable.ic_notif_small_026_24, R.drawable.ic_notif_small_027_24, R.drawable.ic_notif_small_028_24, R.drawable.ic_notif_small_029_24, R.drawable.ic_notif_small_030_24,
                        R.drawable.ic_notif_small_031_24, R.drawable.ic_notif_small_032_24, R.drawable.ic_notif_small_033_24, R.drawable.ic_notif_small_034_24, R.drawable.ic_notif_small_035_24, R.drawable.ic_notif_small_036_24, R.drawable.ic_notif_small_037_24, R.drawable.ic_notif_small_038_24, R.drawable.ic_notif_small_039_24, R.drawable.ic_notif_small_040_24,
                        R.drawable.ic_notif_small_041_24, R.drawable.ic_notif_small_042_24, R.drawable.ic_notif_small_043_24, R.drawable.ic_notif_small_044_24, R.drawable.ic_notif_small_045_24, R.drawable.ic_notif_small_046_24, R.drawable.ic_notif_small_047_24, R.drawable.ic_notif_small_048_24, R.drawable.ic_notif_small_049_24, R.drawable.ic_notif_small_050_24,
                        R.drawable.ic_notif_small_051_24, R.drawable.ic_notif_small_052_24, R.drawable.ic_notif_small_053_24, R.drawable.ic_notif_small_054_24, R.drawable.ic_notif_small_055_24, R.drawable.ic_notif_small_056_24, R.drawable.ic_notif_small_057_24, R.drawable.ic_notif_small_058_24, R.drawable.ic_notif_small_059_24, R.drawable.ic_notif_small_060_24,
                        R.drawable.ic_notif_small_061_24, R.drawable.ic_notif_small_062_24, R.drawable.ic_notif_small_063_24, R.drawable.ic_notif_small_064_24, R.drawable.ic_notif_small_065_24, R.drawable.ic_notif_small_066_24, R.drawable.ic_notif_small_067_24, R.drawable.ic_notif_small_068_24, R.drawable.ic_notif_small_069_24, R.drawable.ic_notif_small_070_24,
                        R.drawable.ic_notif_small_071_24, R.drawable.ic_notif_small_072_24, R.drawable.ic_notif_small_073_24, R.drawable.ic_notif_small_074_24, R.drawable.ic_notif_small_075_24, R.drawable.ic_notif_small_076_24, R.drawable.ic_notif_small_077_24, R.drawable.ic_notif_small_078_24, R.drawable.ic_notif_small_079_24, R.drawable.ic_notif_small_080_24,
                        R.drawable.ic_notif_small_081_24, R.drawable.ic_notif_small_082_24, R.drawable.ic_notif_small_083_24, R.drawable.ic_notif_small_084_24, R.drawable.ic_notif_small_085_24, R.drawable.ic_notif_small_086_24, R.drawable.ic_notif_small_087_24, R.drawable.ic_notif_small_088_24, R.drawable.ic_notif_small_089_24, R.drawable.ic_notif_small_090_24,
                        R.drawable.ic_notif_small_091_24, R.drawable.ic_notif_small_092_24, R.drawable.ic_notif_small_093_24, R.drawable.ic_notif_small_094_24, R.drawable.ic_notif_small_095_24, R.drawable.ic_notif_small_096_24, R.drawable.ic_notif_small_097_24, R.drawable.ic_notif_small_098_24, R.drawable.ic_notif_small_099_24, R.drawable.ic_notif_small_100_24,
                        R.drawable.ic_notif_small_101_24, R.drawable.ic_notif_small_102_24, R.drawable.ic_notif_small_103_24, R.drawable.ic_notif_small_104_24, R.drawable.ic_notif_small_105_24, R.drawable.ic_notif_small_106_24, R.drawable.ic_notif_small_107_24, R.drawable.ic_notif_small_108_24, R.drawable.ic_notif_small_109_24, R.drawable.ic_notif_small_110_24,
                        R.drawable.ic_notif_small_111_24, R.drawable.ic_notif_small_112_24, R.drawable.ic_notif_small_113_24, R.drawable.ic_notif_small_114_24, R.drawable.ic_notif_small_115_24,
                };
        // If the image id is not found in the table, this app icon is returned instead, so the
        // result is always a valid drawable.
        int tiImageIconID = R.drawable.ic_notif_small_app_24;
        int ti22dpIconID = -1;
        // The loop bound must stay equal to the length of both tables; 115 is written out here
        // rather than read from the arrays.
        for (int i = 0; i < 115; i++) {
            if (tiLargeicon[i] == tiImageID) {
                ti22dpIconID = i;
                break;
            }
        }
        // Only a failed search leaves -1 here; any index found by the loop is already within
        // 0..114.
        if (ti22dpIconID != -1 && ti22dpIconID >= 0 && ti22dpIconID < 115) {
            tiImageIconID = ti24dpLargeicon[ti22dpIconID];
        }
        return tiImageIconID;
    }

    public void SetSerivceForeground(boolean fSetForeground, int notification_id, Notification notification) {
        if (fSetForeground == true) {
            startForeground(notification_id, notification);
        } else {
            // Leaving the foreground always removes the notification as well.
            StopForeground(true);
        }
    }

    private void StopForeground(boolean removenotification) {
        // API 33 splits removal and detach into separate flags, and the boolean overload is
        // deprecated from that level on.
        if (Build.VERSION.SDK_INT >= 33) {
            StopForeground_OverTiramisu(removenotification);
        } else {
            StopForeground_UnderTiramisu(removenotification);
        }
    }

    private void StopForeground_OverTiramisu(boolean removenotification) {
        if (removenotification) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            // Detach ends foreground state but leaves the notification showing.
            stopForeground(Service.STOP_FOREGROUND_DETACH);
        }
    }

    @SuppressWarnings("deprecation")
    private void StopForeground_UnderTiramisu(boolean removenotification) {
        stopForeground(removenotification);
    }

    public void ClearNotificationBar() {
        // A failure to stop the foreground state is only printed, never passed to the caller.
        try {
            StopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // RemoteViews do not survive a configuration change, so the widget is rebuilt from the
        // stored scene. -1 is passed when no scene has been saved yet.
        ChangeSceneView(this, getSharedPreferences("SceneSwitch_Pref", 0).getInt("key_selected_scene", -1));
    }


    void SetSelectedScene(Context context, final int fiSelectedSceneNo, final int fiTrigger, final boolean fdoWallPaperAndApp, boolean fdoSceneRelay) {
        // -1 means no scene is selected, and then nothing is started.
        if (fiSelectedSceneNo != -1) {
            // Work runs on its own thread so the caller returns at once. Ordering between calls
            // comes only from the synchronized method.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    ChangeSceneMainThreadProc(context, fiSelectedSceneNo, fiTrigger, fdoWallPaperAndApp, fdoSceneRelay);
                }
            });
            thread.start();
        }
    }

    /**
     * Synchronized so that scene changes started on separate threads run one at a time on this
     * service, and their preference writes and view updates do not interleave.
     */
    synchronized void ChangeSceneMainThreadProc(Context context, int fiSelectedSceneNo, int fiTrigger, boolean fdoWallPaperAndApp, boolean fdoSceneRelay) {
        // Keeps the CPU awake until all four steps below have finished, because this runs off the
        // main thread and can be triggered while the screen is off.
        PowerManager.WakeLock WakeLockPower = LocalWakeLockCPUPowerOn(context, "SceneSwitch:ChangeSceneWakeLock");
        SharedPreferences tSharedPref = context.getSharedPreferences("SceneSwitch_Pref", 0);
        // Written with commit() so the value is on disk before the steps below run. A later
        // onConfigurationChanged redraws from this key.
        tSharedPref.edit().putInt("key_selected_scene", fiSelectedSceneNo).commit();
        // 1. ウィジェットの変更
        ChangeSceneView(context, fiSelectedSceneNo);
        // 2. フリック切り替えの変更
        ChangeFlickSwitchView(context, fiSelectedSceneNo);
        // 3. NotificationBarを更新
        MakeNotificationBar(context, fiSelectedSceneNo);
        // 4. シーン設定の変更
        ChangeSceneSetting(context, fiSelectedSceneNo, fiTrigger, fdoWallPaperAndApp, fdoSceneRelay);
        LocalReleaseCPUPowerOn(WakeLockPower);
    }

    private void ChangeSceneView(Context context, int fiSelectedSceneNo) {
        // A fresh RemoteViews replaces the widget's whole view state, so the display and the click
        // intent are both set again before updateAppWidget.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_main);
        ComponentName componentName = new ComponentName(context, SceneSwitch.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        UpdateWidgetDisplay(context, views, fiSelectedSceneNo);
        RegisterAppWidgetClickPendingIntent(context, views);
        // Passing the ComponentName updates every placed instance of this widget at once.
        manager.updateAppWidget(componentName, views);
    }

    private void UpdateWidgetDisplay(Context context, RemoteViews views, int fiSelectedSceneNo) {
        String tKeyNum = Integer.toString(fiSelectedSceneNo);
        SharedPreferences tsharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", 0);
        views.setTextViewText(R.id.textSelectedScene, SceneSwitchLib.GetSceneName(context, fiSelectedSceneNo));
        views.setImageViewBitmap(R.id.imageSelectedScene, GetSceneBitmap(context, fiSelectedSceneNo,
                tsharedPreferences.getInt("key_sceneiconcode_" + tKeyNum, -3)));
        // Any nonzero value shows the name, and an unset key counts as 1. INVISIBLE keeps the
        // name's space in the layout, so the icon does not move.
        if (tsharedPreferences.getInt("key_displayname_" + tKeyNum, 1) != 0) {
            views.setViewVisibility(R.id.textSelectedScene, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textSelectedScene, View.INVISIBLE);
        }
        views.setTextColor(R.id.textSelectedScene,
                getColorFromCode(tsharedPreferences.getInt("key_namecolor_" + tKeyNum, 0)));
    }

    private Bitmap GetSceneBitmap(Context context, int fiSelectedSceneNo, int icon_code) {
        Bitmap tLargeIconBMP;
        SharedPreferences tsharedPreferences = context.getSharedPreferences("SceneSwitch_Pref", 0);
        String tKeyNum = Integer.toString(fiSelectedSceneNo);
        // -2 uses the scene's locally saved bitmap and -4 uses an icon from an icon pack. Both can
        // return null, and then the no-image drawable is shown.
        if (icon_code == -2 || icon_code == -4) {
            if (icon_code == -2) {
                tLargeIconBMP = SceneBitmapLib.LoadLocalBitmap(context, fiSelectedSceneNo, false);
            } else {
                tLargeIconBMP =
                        SceneBitmapLib.getBitmapOfIconPack(context, tsharedPreferences.getInt("key_iconpack_vol_" + tKeyNum, 0),
                                tsharedPreferences.getInt("key_iconpack_iconno_" + tKeyNum, 0));
            }
            if (tLargeIconBMP == null) {
                tLargeIconBMP = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_noimage);
            }
        } else {
            // Every other code, including the default -3 from UpdateWidgetDisplay, is mapped to a
            // bundled drawable.
            int iconid = SceneSwitchLib.getIconIdFromIconCode(context, icon_code);
            tLargeIconBMP = BitmapFactory.decodeResource(this.getResources(), iconid);
        }
        return tLargeIconBMP;
    }

    public static void RegisterAppWidgetClickPendingIntent(Context context, RemoteViews views) {
        // Request code 2 and the same intent give the same PendingIntent on every call. Android
        // does not compare extras, so a changed ServiceTrigger value would not make a separate
        // PendingIntent.
        Intent intent = new Intent(context, SceneSwitchService.class);
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.WIDGET_CLICK");
        intent.putExtra("ServiceTrigger", 2);
        int request = 2;
        int flag = PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntentWidget = PendingIntent.getService(context, request, intent, flag);
        // The image and the name share one PendingIntent, so a tap on either sends the same
        // trigger.
        views.setOnClickPendingIntent(R.id.imageSelectedScene, pendingIntentWidget);
        views.setOnClickPendingIntent(R.id.textSelectedScene, pendingIntentWidget);
    }


    private void UpdateAndRegisterPauseTimerAppWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName pausetimercomponentName = new ComponentName(context, AppWidget_PauseTimerSchedule.class);
        RemoteViews remoteViewsPauseTimer = new RemoteViews(context.getPackageName(), R.layout.layout_pausetimerscheduleappwidget);
        // The image and the click intent are both set on this new RemoteViews before it replaces
        // the widget's current views.
        UpdatePauseTimerScheduleAppWidget(context, remoteViewsPauseTimer);
        RegisterPauseTimerScheduleAppWidgetClickPendingIntent(context, remoteViewsPauseTimer);
        appWidgetManager.updateAppWidget(pausetimercomponentName, remoteViewsPauseTimer);
    }


    private void UpdatePauseTimerScheduleAppWidget(Context context, RemoteViews views) {
        SharedPreferences tshared = context.getSharedPreferences("SceneSwitch_Pref", 0);
        int PauseTimerSchedule = tshared.getInt("key_pause_timerschedule", 0);
        // Only the value 1 shows the paused image. The default 0 and any other value show the
        // running image.
        int tid = (PauseTimerSchedule == 1) ? R.drawable.ic_widget_pausetimerschedule_paused : R.drawable.ic_widget_pausetimerschedule_running;
        views.setImageViewResource(R.id.PauseTimerScheduleImage, tid);
    }

    public static void RegisterPauseTimerScheduleAppWidgetClickPendingIntent(Context context, RemoteViews views) {
        Intent intent_pausetimerschedule = new Intent();
        intent_pausetimerschedule.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_PAUSETIMER_WIDGET_CLICK");
        // The package is set so that this implicit broadcast is delivered only to receivers inside
        // this app.
        intent_pausetimerschedule.setPackage(context.getPackageName());
        // The intent carries no extras, so it can be immutable. Request code 0 reuses one
        // PendingIntent across updates.
        views.setOnClickPendingIntent(R.id.PauseTimerScheduleImage, PendingIntent.getBroadcast(context, 0, intent_pausetimerschedule, PendingIntent.FLAG_IMMUTABLE));
    }


    private void ChangeSceneSetting(Context context, int SelectedSceneNo, int Trigger, boolean dowallpaperandapp, boolean dosceneRelay) {
        ChangeSceneSettingProc(context, SelectedSceneNo, Trigger, dowallpaperandapp, dosceneRelay);
    }
}
