package com.huawei.agconnect.appmessaging.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size, orientation and density for sizing the message windows, under the names this
 * version's callers use; dpToPx, getStatusBarHeight and getScreenHeight are ScreenUtils'
 */
public class DisplayUtils extends ScreenUtils {
    /**
     * @param context an activity or the application
     * @return whether its configuration is portrait
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @param activity the activity
     * @return the real metrics of its display
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return getRealMetrics(activity);
    }

    /**
     * @return the metrics of the system resources
     */
    public static DisplayMetrics getDisplayMetrics() {
        return getSystemMetrics();
    }

    /**
     * @return whether the screen is landscape, where the top offset of a window is smaller
     */
    public static boolean useSmallTopOffset() {
        return isSystemLandscape();
    }

    /**
     * @return whether the screen is large or extra large
     */
    public static boolean isTablet() {
        return isSystemLargeScreen();
    }
}
