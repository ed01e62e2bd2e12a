/*
 * Home screen widget provider whose drawing is split with the scene service. Every
 * ACTION_APPWIDGET_UPDATE broadcast starts SceneSwitchService with trigger 3, and the service
 * draws the name and icon. When the broadcast carries widget IDs, the base class then calls
 * onUpdate. onUpdate only attaches click handling to a fresh layout_main for each widget.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * シーンウィジェット。更新のたびにSceneSwitchServiceをトリガ3で起動し、サービスが表示を描き直す。
 * 色定数(DEF_COLOR_*)はARGB値。
 */
public class SceneSwitch extends AppWidgetProvider
{
	/**
	 * Opaque ARGB colors: a top byte of 0xFF means full alpha, and the low three bytes give red,
	 * green and blue.
	 */
	public static final int DEF_COLOR_BLACK				= 0xFF000000;
	public static final int DEF_COLOR_WHITE				= 0xFFFFFFFF;
	public static final int DEF_COLOR_RED				= 0xFFFF0000;
	public static final int DEF_COLOR_ORANGE			= 0xFFFF8C00;
	public static final int DEF_COLOR_YELLOW			= 0xFFFFFF00;
	public static final int DEF_COLOR_GREEN				= 0xFF00C000;
	public static final int DEF_COLOR_BLUE				= 0xFF0000FF;
	public static final int DEF_COLOR_PURPLE			= 0xFF800080;
	public static final int DEF_COLOR_GRAY				= 0xFF808080;
	public static final int DEF_COLOR_VERYLIGHTGREEN	= 0xFFE0FFE0;
	public static final int DEF_COLOR_VERYLIGHTBLUE		= 0xFFE0F0FF;
	public static final int DEF_COLOR_MIDLIGHTGRAY		= 0xFFA0A0A0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// システムの更新(ID付き)もサービスからの更新(ID無し)もここで受ける。
		// ID付きの場合はこの後super.onReceiveがonUpdateを呼ぶ。
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
		{
			// Runs before super.onReceive, so the service starts even for an update that has no
			// IDs, which never reaches onUpdate.
			AppWidget_PauseTimerSchedule.StartServiceWithTrigger(context, 3);
		}

		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// クリック時の動作を登録する(名前・アイコンはサービスが描く)
		for (int appWidgetId : appWidgetIds)
		{
			// updateAppWidget replaces the whole view with this bare layout, so anything drawn
			// earlier is redrawn by the service run started in onReceive.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_main);
			SceneSwitchService.RegisterAppWidgetClickPendingIntent(context, views);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
