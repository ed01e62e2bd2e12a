/*
 * Static wrappers, each holding one platform call from a newer API level and returning its result
 * unchanged. None of them checks the version itself, so each call must sit inside the caller's own
 * SDK_INT check. Otherwise an older device fails at runtime when it looks up the missing method.
 * The service and activity overloads only forward to the given component.
 */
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
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns the ComponentName that the platform call gives back for the started service.
     */
    public static ComponentName startForegroundService(Activity_SceneSwitchMain activity_SceneSwitchMain, Intent intent) {
        return activity_SceneSwitchMain.startForegroundService(intent);
    }

    public static ShortcutInfo.Builder newShortcutInfoBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    /**
     * The class-based lookup returns Object, so callers cast the result to the service type they
     * asked for.
     */
    public static Object getSystemService(Activity_CreateShortCut activity_CreateShortCut, Class serviceClass) {
        return activity_CreateShortCut.getSystemService(serviceClass);
    }

    public static Object getSystemService(Activity_SceneSelect activity_SceneSelect, Class serviceClass) {
        return activity_SceneSelect.getSystemService(serviceClass);
    }

    /**
     * Lets Activity_SceneSelect appear over the lock screen; the flag applies to that activity's
     * own window only.
     */
    public static void setShowWhenLocked(Activity_SceneSelect activity_SceneSelect, boolean showWhenLocked) {
        activity_SceneSelect.setShowWhenLocked(showWhenLocked);
    }

    /**
     * flags are the platform stopForeground flags, passed through as given.
     */
    public static void stopForeground(SceneSwitchService sceneSwitchService, int flags) {
        sceneSwitchService.stopForeground(flags);
    }

    /**
     * Asks the platform to turn the screen on when Activity_SceneSelect is shown.
     */
    public static void setTurnScreenOn(Activity_SceneSelect activity_SceneSelect, boolean turnScreenOn) {
        activity_SceneSelect.setTurnScreenOn(turnScreenOn);
    }
}
