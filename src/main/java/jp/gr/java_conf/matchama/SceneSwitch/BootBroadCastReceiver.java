/*
 * Handles boot-completed and package-replaced broadcasts. When a necessary permission is missing
 * on Android M or later, it opens the splash screen; otherwise it starts SceneSwitchService with
 * trigger value 4. All of onReceive runs between goAsync and finishing that pending result, with a
 * partial wake lock held so the CPU stays on. Both the lock and the pending result are released at
 * the end of the same call.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

/**
 * ブートレシーバ
 * ブート後に自動起動させたいサービスがある場合は、こいつを編集するべし
 *
 */
public class BootBroadCastReceiver extends BroadcastReceiver
{
    private PowerManager.WakeLock   mPmWakeLock = null;

    private PendingResult           mPendingResult = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // goAsync keeps the broadcast open until finish is called in RelaseCPUandPensingResult.
        mPendingResult = goAsync();

        WakeUpCPUPowerOn(context);

        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null)
            {
                // Action strings are compared exactly; any other action skips straight to the
                // release step.
                if(action.equals("android.intent.action.BOOT_COMPLETED")
                        || action.equals("android.intent.action.MY_PACKAGE_REPLACED"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (!PermissionsLib.CheckAllNecessaryPermissions(context))
                        {
                            Intent NotifyIntent = new Intent(context, Activity_Splash.class);
                            // The new-task flag is needed because a receiver's Context is not an
                            // Activity.
                            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(NotifyIntent);
                        }
                        else
                        {
                            Intent serviceIntent = new Intent(context, SceneSwitchService.class);
                            serviceIntent.putExtra("ServiceTrigger", 4);
                            // startForegroundService exists only from O, so older versions fall
                            // back to plain startService.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                context.startService(serviceIntent);
                            else
                                context.startForegroundService(serviceIntent);
                        }
                    }
                    else
                    {
                        Intent serviceIntent = new Intent(context, SceneSwitchService.class);
                        serviceIntent.putExtra("ServiceTrigger", 4);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            context.startService(serviceIntent);
                        else
                            context.startForegroundService(serviceIntent);
                    }
                }
            }
        }

        RelaseCPUandPensingResult();
    }

    // CPUをONにするｗｗｗ
    private void WakeUpCPUPowerOn(Context context)
    {
        if (mPmWakeLock == null)
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager no lock is taken and mPmWakeLock stays null, which the
            // release path tolerates.
            if (pm == null) return;

            mPmWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SceneSwitch:BootBroadcastWakeLock");
            // Not reference counted, so one release frees the lock however many times acquire ran.
            mPmWakeLock.setReferenceCounted(false);
        }

        // The 30-minute timeout frees the lock by itself if the release step is never reached.
        mPmWakeLock.acquire(1800000L /*30 minutes*/);
    }

    // CPUをOFFにすることで消費電力を・・・ｗｗ
    // （終局的方法）
    private void ReleaseCPUPowerOn()
    {
        //
        // ここでwakelockをリリースして自動スリープが出来るようにする。
        //
        if (mPmWakeLock != null)
        {
            if (mPmWakeLock.isHeld())
                mPmWakeLock.release();
            // Clearing the field makes a later WakeUpCPUPowerOn build a fresh lock.
            mPmWakeLock = null;
        }
    }

    // BroadcastReceiverのResultを閉じ、WakeLockをリリースすることで自動スリープ解禁
    private void RelaseCPUandPensingResult()
    {
        ReleaseCPUPowerOn();

        if (mPendingResult != null)
        {
            mPendingResult.finish();
        }
    }
}
