package jp.gr.java_conf.matchama.SceneSwitch;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SceneSwitchService extends Service {

    //シーンの登録数
    private int mScene_Max = 10;


    private Method mSetMobileDataEnabledMethod;
    /**
     * Returns 0 once the state is confirmed, or -1 when the method is unavailable, the call
     * throws, or confirmation times out. The lookup result is cached after the first success.
     */
    private int setMobileDataEnabled(Context context, boolean enable) {
        if (mSetMobileDataEnabledMethod == null) {
            mSetMobileDataEnabledMethod = getCmTargetMethod(context, "setMobileDataEnabled");
            //mSetMobileDataEnabledMethodはnullのことがある
        }


        if (mSetMobileDataEnabledMethod == null) return -1;

        int code = 0;
        try {
            ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            mSetMobileDataEnabledMethod.setAccessible(true);
            mSetMobileDataEnabledMethod.invoke(mCM, enable);
        } catch (SecurityException e) {
            code = -1;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            code = -1;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            code = -1;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            code = -1;
            e.printStackTrace();
        }
        if ( code != -1) {
            int count, retval, target;
            retval = -1;
            target = 1;
            // Target 0 is awaited when enabling and 1 when disabling, the same codes
            // getDataEnabledForLollipop returns for on and off.
            if (enable) {
                //3GをonにするときにAPIのレスポンスが遅い時があるので、OnになるまでSleepする
                target = 0;
            }

            // Polls at most 10 times, 300 ms apart (about 3 s in total), until the read-back state
            // matches target. An interrupted sleep is swallowed and the loop keeps counting.
            for ( count = 0; count < 10; count++ ) {
                if ( getMobileDataEnabled(context) == target ) {
                    retval = 0;
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Returns -1 when the state never reached target within the polling window, even
            // though the reflective call itself succeeded.
            code = retval;
        }
        return code;
    }



    /**
     * Returns 0 when data is enabled, 1 when disabled, and -1 when the method or manager is
     * missing or any exception occurs, including a null result failing to unbox.
     */
    private int getDataEnabledForLollipop(Context context) {
        int code = -1;

        try {
            Method tmTargetForLollipopMethod =
                    getTmTargetForLollipopMethod(context, "getDataEnabled");
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tmTargetForLollipopMethod != null && tm != null) {
                boolean result = (boolean) tmTargetForLollipopMethod.invoke(tm);
                code = 1;
                if (result) {
                    code = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private int setDataEnabledForLollipop(Context context, boolean enable) {
        int code = -1;
        try {
            Method tmTargetForLollipopMethod =
                    getTmTargetForLollipopMethod(context, "setDataEnabled");
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            code = 0;
            if (tmTargetForLollipopMethod != null && tm != null) {
                tmTargetForLollipopMethod.invoke(tm, enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;

    }


    private Method mIsDataConnectivityPossible;
    private Method mGetITelephonyMethod;
    private Method getTmTargetMethod(Context context, String key) {
        Method method = null;
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Also caches getITelephony in a field. IsDataConnectivityPossible and
                // setDataConnectivityEnabled invoke that field directly, so this lookup has to run
                // before either of them calls it.
                mGetITelephonyMethod = tm.getClass().getDeclaredMethod("getITelephony");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (mGetITelephonyMethod != null) {
                mGetITelephonyMethod.setAccessible(true);
                try {
                    Object iTelephony = mGetITelephonyMethod.invoke(tm);
                    // getMethod with no parameter types only finds no-argument methods on the
                    // object getITelephony returns.
                    method = iTelephony.getClass().getMethod(key);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (method != null) method.setAccessible(true);
            }
        }
        return method;
    }

    private Method getTmTargetForLollipopMethod(Context context, String key) {
        Method method = null;

        try {
            TelephonyManager telManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telManager != null) {
                // Only these two names are recognised, case-insensitively; any other key yields
                // null. The lookup is not cached and is repeated on every call.
                if (key.equalsIgnoreCase("getDataEnabled")) {
                    method = telManager.getClass().getDeclaredMethod("getDataEnabled");
                } else if (key.equalsIgnoreCase("setDataEnabled")) {
                    method = telManager.getClass().getDeclaredMethod("setDataEnabled", boolean
                            .class);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (method != null) {
            method.setAccessible(true);

        }
        return method;
    }


    /*許可されているならば0、許可されていないならば1、失敗時は-1*/
    private int IsDataConnectivityPossible(Context context) {
        if (mIsDataConnectivityPossible == null) mIsDataConnectivityPossible = getTmTargetMethod
                (context, "isDataConnectivityPossible");
        if (mIsDataConnectivityPossible != null) {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mIsDataConnectivityPossible.setAccessible(true);
                // The method belongs to the getITelephony result, not to TelephonyManager, so it
                // is invoked on that inner object.
                Object temp = mIsDataConnectivityPossible.invoke(mGetITelephonyMethod.invoke(tm));
                // Compares the string form, so a boxed Boolean true gives 0 and any other value
                // gives 1.
                if (temp.toString().equalsIgnoreCase("true")) {
                    return 0;
                } else {
                    return 1;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    private Method mEnableDataConnectivity;
    private Method mDisableDataConnectivity;
    /**
     * Returns 0 on success and -1 when the method is missing or the call fails. Enable and disable
     * each keep their own cached Method.
     */
    private int setDataConnectivityEnabled(Context context, boolean bEnable) {
        TelephonyManager tm;
        if (bEnable) {
            if (mEnableDataConnectivity == null) mEnableDataConnectivity = getTmTargetMethod
                    (context, "enableDataConnectivity");
            if (mEnableDataConnectivity == null) return -1;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mEnableDataConnectivity.setAccessible(true);
                mEnableDataConnectivity.invoke(mGetITelephonyMethod.invoke(tm));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            if (mDisableDataConnectivity == null) mDisableDataConnectivity = getTmTargetMethod
                    (context, "disableDataConnectivity");
            if (mDisableDataConnectivity == null) return -1;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                mDisableDataConnectivity.setAccessible(true);
                mDisableDataConnectivity.invoke(mGetITelephonyMethod.invoke(tm));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -1;
            }


        }
        return 0;
    }


    //3G設定を変更するために使用するメソッドが2つとも存在しているか監視します。↓
    private int CheckFix3GControlMethod(Context context) {
        // Returns 1 when both methods are found, otherwise -2.
        int retval = 1;
        if (getTmTargetForLollipopMethod(context, "getDataEnabled") == null || getTmTargetForLollipopMethod(context, "setDataEnabled") == null) {

            retval = -2;
        }
        return retval;
    }
    //3G設定を変更するために使用するメソッドが2つとも存在しているか監視します。↑




    private void SaveCurrentSelectedScene(int scene) {
        SharedPreferences sp = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_work_selected_current_scene", scene);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();

    }

    /**
     * Returns null when context is null or no PowerManager is available; callers pass the result
     * straight to LocalReleaseCPUPowerOn.
     */
    private WakeLock LocalWakeLockCPUPowerOn(Context context, String logTag) {
        WakeLock wakeLock = null;
        PowerManager pm = null;
        if (context != null) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
            // Not reference-counted, so a single release frees the lock no matter how many
            // acquires happened.
            wakeLock.setReferenceCounted(false);
            // The 1,800,000 ms (30 minute) timeout releases the lock automatically if it is never
            // released explicitly.
            wakeLock.acquire(30 * 60 * 1000L  /*30 minutes*/);
        }
        return wakeLock;
    }

    private void LocalReleaseCPUPowerOn(WakeLock wakeLock) {
        if (wakeLock != null) {
            // The lock may already be gone after the timeout, so it is only released while still
            // held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }



    /**
     * Differs from the UnderR variant only by leaving out FLAG_LAYOUT_INSET_DECOR.
     */
    private int GetGetFlickSwitchLayoutParams_OverR() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    private int GetGetFlickSwitchLayoutParams_UnderR() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
    }


    private int GetGetFlickSwitchOverlayParams_OverO() {
        // TYPE_APPLICATION_OVERLAY exists only from API level 26.
        int retval = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        return retval;
    }

    private int GetGetFlickSwitchOverlayParams_UnderO() {
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }



    private int getSceneSwitchIconIdFromSceneNo(int sceneno) {

        int res = R.drawable.icon;
        // Scene numbers are zero-based; for example, 3 maps to icon_scene_4. Numbers at or above
        // mScene_Max return the default icon, and negative numbers match no case and also return
        // it.
        if (sceneno >= mScene_Max) return res;
        switch (sceneno) {
            case 0:
                res = R.drawable.icon_scene_1;
                break;
            case 1:
                res = R.drawable.icon_scene_2;
                break;
            case 2:
                res = R.drawable.icon_scene_3;
                break;
            case 3:
                res = R.drawable.icon_scene_4;
                break;
            case 4:
                res = R.drawable.icon_scene_5;
                break;
            case 5:
                res = R.drawable.icon_scene_6;
                break;
            case 6:
                res = R.drawable.icon_scene_7;
                break;
            case 7:
                res = R.drawable.icon_scene_8;
                break;
            case 8:
                res = R.drawable.icon_scene_9;
                break;
            case 9:
                res = R.drawable.icon_scene_10;
                break;
            case 10:
                res = R.drawable.icon_scene_11;
                break;
            case 11:
                res = R.drawable.icon_scene_12;
                break;
            case 12:
                res = R.drawable.icon_scene_13;
                break;
            case 13:
                res = R.drawable.icon_scene_14;
                break;
            case 14:
                res = R.drawable.icon_scene_15;
                break;
            case 15:
                res = R.drawable.icon_scene_16;
                break;
            case 16:
                res = R.drawable.icon_scene_17;
                break;
            case 17:
                res = R.drawable.icon_scene_18;
                break;
            case 18:
                res = R.drawable.icon_scene_19;
                break;
            case 19:
                res = R.drawable.icon_scene_20;
                break;
            case 20:
                res = R.drawable.icon_scene_21;
                break;
            case 21:
                res = R.drawable.icon_scene_22;
                break;
            case 22:
                res = R.drawable.icon_scene_23;
                break;
            case 23:
                res = R.drawable.icon_scene_24;
                break;
            case 24:
                res = R.drawable.icon_scene_25;
                break;
            case 25:
                res = R.drawable.icon_scene_26;
                break;
            case 26:
                res = R.drawable.icon_scene_27;
                break;
            case 27:
                res = R.drawable.icon_scene_28;
                break;
            case 28:
                res = R.drawable.icon_scene_29;
                break;
            case 29:
                res = R.drawable.icon_scene_30;
                break;

        }

        return res;
    }


    class AccelerometerSensorListener implements SensorEventListener {
        float[] mGravity = {0.0f, 0.0f, 0.0f};
        int mShakeLevel = 5;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignores events from any other sensor type this listener may be registered for.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (IsShakeDetected(event)) {
                    Intent shakedet = new Intent();
                    // Restricting the broadcast to this package keeps other apps from receiving
                    // the shake event.
                    shakedet.setPackage(getPackageName());
                    shakedet.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService" +
                            ".EVENT_DEVICE_SHAKED");
                    sendBroadcast(shakedet);
                }
            }

            return;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            return;
        }


        private boolean IsShakeDetected(SensorEvent event) {
            //閾値=1+(level-1)x2.5

            if (ShakedValueFromSensor(event) > 1 + ((mShakeLevel - 1) * 2.5f)) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * Low-pass filter with alpha 0.9 estimates gravity. Shake is the summed absolute deviation
         * of each axis from that estimate. Gravity starts at zero, so the first reading (0, 0,
         * 9.8) gives gravity z 0.98 and shake 8.82.
         */
        private float ShakedValueFromSensor(SensorEvent event) {
            final float alpha = (float) 0.9;
            float shake;

            mGravity[0] = alpha * mGravity[0] + 0.1f * event.values[0];
            mGravity[1] = alpha * mGravity[1] + 0.1f * event.values[1];
            mGravity[2] = alpha * mGravity[2] + 0.1f * event.values[2];

            shake = Math.abs(event.values[0] - mGravity[0])
                    + Math.abs(event.values[1] - mGravity[1])
                    + Math.abs(event.values[2] - mGravity[2]);

            return shake;
        }

        /**
         * Clamps level to 1..10 and inverts it, so a higher level is more sensitive. Level 10
         * stores 1 (threshold 1.0) and level 1 stores 10 (threshold 23.5).
         */
        public void SetShakeLevel(int level) {
            if (level < 1) {
                level = 1;

            } else if (level > 10) {
                level = 10;
            }
            mShakeLevel = 11 - level;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
