/*
 * Converts between density-independent pixels (dp) and physical pixels for the current screen.
 * Each public conversion picks one of two formulas by API level. From Android R it scales by the
 * configuration's densityDpi over 160. Below R it multiplies or divides by DisplayMetrics.density
 * read from the default display. The Svc_ methods repeat the same math but get the WindowManager
 * through getSystemService instead of casting the Context to an Activity, so below R they accept a
 * non-Activity Context such as a Service.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

//
// AndroidでDpとPixcelの相互変換を正しく行うためのDisplayユーティリティ
//
// -> 1 mm = 1 / 25.4 inch 1dp = 1 / 160 = 0.00625inch
//    1mm = 1 / 25.4 * 160 dp = 6.29dp

public class AndroidDisplayUtil
{
    /**
     * Only static members, so no instances are made.
     */
    private AndroidDisplayUtil()
    {
    }

    /**
     * The baseline density, 160 dpi, at which one dp equals one pixel.
     */
    static final float DEF_DENSITY_UNIT_160 = (float)DisplayMetrics.DENSITY_DEFAULT;

    public static final int dipToPixel(Context context, int dip)
    {
        // Rounds to the nearest pixel: 3 dp at 420 dpi is 3 * 2.625 = 7.875, which rounds to 8.
        return Math.round(dipToPixcelFloat(context, (float)dip));
    }

    public static final float dipToPixcelFloat(Context context, float inDip)
    {
        // API level R and later read densityDpi from the resource configuration; earlier levels go
        // through the display metrics, which here requires an Activity Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return dipToPixcelFloat_OverR(context, inDip);
        }
        else
        {
            return dipToPixcelFloat_UnderR(context, inDip);
        }
    }

    public static final float dipToPixcelFloat_OverR(Context context, float inDip)
    {
        // With densityDpi 480 the factor is 480 / 160 = 3.0, so 10 dp becomes 30.0 px.
        return inDip * (context.getResources().getConfiguration().densityDpi / AndroidDisplayUtil.DEF_DENSITY_UNIT_160);
    }

    public static final float dipToPixcelFloat_UnderR(Context context, float inDip)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return inDip * displayMetrics.density;
    }

    public static int pixelToDip(Context context, int inPixcelVal)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return pixelToDip_OverR(context, inPixcelVal);
        }
        else
        {
            return pixelToDip_UnderR(context, inPixcelVal);
        }
    }

    public static int pixelToDip_OverR(Context context, int inPixcelVal)
    {
        // The cast truncates toward zero rather than rounding: 100 px at 420 dpi is 100 / 2.625 =
        // 38.09, giving 38 dp.
        return (int)(inPixcelVal / (context.getResources().getConfiguration().densityDpi / 160f));
    }

    public static int pixelToDip_UnderR(Context context, int inPixcelVal)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return (int)(inPixcelVal / displayMetrics.density);
    }

    public static final DisplayMetrics getDisplayMetrics(Context context)
    {
        DisplayMetrics ret_dm = new DisplayMetrics();

        // The Context is cast to Activity, so passing an Application or Service Context throws
        // ClassCastException; Svc_getDisplayMetrics covers that case.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        if (windowManager != null)
        {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null)
                defaultDisplay.getMetrics(ret_dm);
        }

        // If the WindowManager or its default display is null, the metrics object comes back
        // without being filled in.
        return ret_dm;
    }

    /**
     * Same rounding as dipToPixel, but below R the metrics come from Svc_getDisplayMetrics.
     */
    public static final int Svc_dipToPixel(Context context, int dip)
    {
        return Math.round(Svc_dipToPixcelFloat(context, (float)dip));
    }

    public static final float Svc_dipToPixcelFloat(Context context, float inDip)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return Svc_dipToPixcelFloat_OverR(context, inDip);
        }
        else
        {
            return Svc_dipToPixcelFloat_UnderR(context, inDip);
        }
    }

    public static final float Svc_dipToPixcelFloat_OverR(Context context, float inDip)
    {
        return inDip * (context.getResources().getConfiguration().densityDpi / AndroidDisplayUtil.DEF_DENSITY_UNIT_160);
    }

    public static final float Svc_dipToPixcelFloat_UnderR(Context context, float inDip)
    {
        DisplayMetrics displayMetrics = Svc_getDisplayMetrics(context);
        return inDip * displayMetrics.density;
    }

    public static final DisplayMetrics Svc_getDisplayMetrics(Context context)
    {
        DisplayMetrics ret_dm = new DisplayMetrics();

        // getSystemService is available on any Context, so no Activity cast is needed here.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
        {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null)
                defaultDisplay.getMetrics(ret_dm);
        }

        return ret_dm;
    }

    public static int Svc_pixelToDip(Context context, int inPixcelVal)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return Svc_pixelToDip_OverR(context, inPixcelVal);
        }
        else
        {
            return Svc_pixelToDip_UnderR(context, inPixcelVal);
        }
    }

    public static int Svc_pixelToDip_OverR(Context context, int inPixcelVal)
    {
        return (int)(inPixcelVal / (context.getResources().getConfiguration().densityDpi / 160f));
    }

    public static int Svc_pixelToDip_UnderR(Context context, int inPixcelVal)
    {
        DisplayMetrics displayMetrics = Svc_getDisplayMetrics(context);
        return (int)(inPixcelVal / displayMetrics.density);
    }
}
