package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

/**
 * Each method makes one platform call that exists only from a newer API level. This lets callers
 * keep that call behind their own SDK_INT check. Overloads differ only in their parameter types.
 */
public final class NewerApiCalls {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static ComponentName m(Activity_SceneSwitchMain activity_SceneSwitchMain, Intent intent) {
        return activity_SceneSwitchMain.startForegroundService(intent);
    }

    public static ShortcutInfo.Builder m(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }

    public static Object m(Activity_CreateShortCut activity_CreateShortCut, Class cls) {
        return activity_CreateShortCut.getSystemService(cls);
    }

    public static Object m(Activity_SceneSelect activity_SceneSelect, Class cls) {
        return activity_SceneSelect.getSystemService(cls);
    }

    public static void m(Activity_SceneSelect activity_SceneSelect, boolean z) {
        activity_SceneSelect.setShowWhenLocked(z);
    }

    public static void m(SceneSwitchService sceneSwitchService, int i) {
        sceneSwitchService.stopForeground(i);
    }

    public static void m$1(Activity_SceneSelect activity_SceneSelect, boolean z) {
        activity_SceneSelect.setTurnScreenOn(z);
    }
}
