/*
 * Reads screen facts from a Context. getDisplayMetrics fills metrics from the default display of
 * the window service, and the width and dp helpers build on it. If the context or window manager
 * is null, the metrics stay at their defaults, so width and dp conversion come out as 0.
 * isLandscape reads the resource configuration and treats a null context as landscape.
 */
package com.sylarix.township.cyledor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class UiHelper {

    public static final String TAG = "UiHelper";

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if(context != null){
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if(wm != null){
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }
        return dm;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.widthPixels;
    }

    /**
     * Multiplies by density without rounding, e.g. 16 dp at density 2.0 gives 32.0.
     */
    public static float dp2px(Context context, int dp) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dp * dm.density;
    }

    public static boolean isLandscape(Context context) {
        if(context == null) {
            return true;
        }

        // 通过系统配置判断是横屏
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.i(TAG, "landscape");
            return true;
        }
        Log.i(TAG, "portrait");
        return false;
    }
}
