package com.huawei.agconnect.appmessaging.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size, orientation and density for sizing the message windows
 */
public class DisplayUtils {
    /**
     * @param context an activity or the application
     * @return whether its configuration is portrait
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @param activity the activity
     * @return the real metrics of its display, empty if it has no window manager
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

    /**
     * @return the metrics of the system resources
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * @param dp a length in dp
     * @return the length in px, rounded by the 0.5 added
     */
    public static float dpToPx(float dp) {
        return dp * getDisplayMetrics().density + 0.5f;
    }

    /**
     * @return whether the screen is landscape, where the top offset of a window is smaller
     */
    public static boolean useSmallTopOffset() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return whether the screen is large or extra large
     */
    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return the status bar height in px, 80 when the system has none
     */
    public static int getStatusBarHeight() {
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int height = id == 0 ? 0 : Resources.getSystem().getDimensionPixelSize(id);
        return height == 0 ? 80 : height;
    }

    /**
     * @return the screen height in px
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }
}
