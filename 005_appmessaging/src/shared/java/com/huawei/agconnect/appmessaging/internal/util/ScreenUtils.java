/*
 * Reads screen size class, orientation, display metrics and status bar height, and converts dp to
 * pixels. Most methods query Resources.getSystem(), which reflects the system configuration rather
 * than an app's or activity's own resources. isLargeScreen and isLandscape use the passed context
 * or application, and getRealMetrics asks the activity's window manager.
 */
package com.huawei.agconnect.appmessaging.internal.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Masks out the size bits of screenLayout; both LARGE and XLARGE pass the comparison, since
     * the size constants rise with screen size.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSystemLargeScreen() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Application application) {
        return application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isSystemLandscape() {
        return Resources.getSystem().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
    }

    /* Real metrics of the default display; empty metrics when no window manager is available. */
    public static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * @return The display metrics of the system resources.
     */
    public static DisplayMetrics getSystemMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Adds 0.5 so that truncating the result to int rounds to nearest: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0.
     */
    public static float dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }

    public static int getStatusBarHeight() {
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        //NB. fall back to 80 px when the system reports no height
        statusBarHeight = (statusBarHeight==0) ? 80 : statusBarHeight;
        return  statusBarHeight;
    }

    /**
     * Uses the system display metrics, which can be smaller than the real metrics from
     * getRealMetrics because they may leave out area taken by system decorations.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
