package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Home-screen widget. Each update broadcast also starts SceneSwitchService with trigger 7.
 */
public class AppWidget_PauseTimerSchedule extends AppWidgetProvider
{
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // AppWidgetが削除された時に呼ばれる
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        // AppWidgetが無効化された時に呼ばれる
        // 最後のインスタンスが削除された時
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        // AppWidgetが有効化された時に呼ばれる
        // 最初のインスタンスが生成された時
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();

        // Runs before super.onReceive, which is what dispatches the update broadcast to onUpdate.
        if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intentAction))
        {
            StartServiceWithTrigger(context, 7);
        }

        super.onReceive(context, intent);
    }

    /**
     * Starts the service with the given trigger, which is also the PendingIntent's request code.
     */
    static void StartServiceWithTrigger(Context context, int trigger)
    {
        Intent serviceIntent = new Intent(context, SceneSwitchService.class);
        serviceIntent.putExtra("ServiceTrigger", trigger);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // From API 31 a PendingIntent must state its mutability. Extras take no part in
            // PendingIntent matching, so the trigger as request code keeps this one apart from
            // others for the same service. An existing match is reused as it is.
            PendingIntent pi = PendingIntent.getForegroundService(
                    context,
                    trigger,
                    serviceIntent,
                    PendingIntent.FLAG_MUTABLE);
            try
            {
                pi.send();
            }
            catch (PendingIntent.CanceledException e)
            {
                e.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // A service started this way has to call startForeground promptly or the system
            // stops it.
            context.startForegroundService(serviceIntent);
        }
        else
        {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // AppWidgetの更新時に呼ばれる
        for (int appWidgetId : appWidgetIds)
        {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the widget layout and its click handler, then pushes the result to one widget id.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // 表示する内容を準備
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_pausetimerscheduleappwidget);

        // クリック時の動作を登録
        SceneSwitchService.RegisterPauseTimerScheduleAppWidgetClickPendingIntent(context, views);

        // Widgetの表示を更新を通知
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
