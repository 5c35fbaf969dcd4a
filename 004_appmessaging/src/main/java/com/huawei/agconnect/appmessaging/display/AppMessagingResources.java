package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

/**
 * the class to provider the context resources
 */
public class AppMessagingResources {
    /**
     * Holds the context passed to AppMessagingServiceRegistrar.initialize for the life of the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static String packageName;

    /**
     * initialize the context
     *
     * @param context context
     */
    public static void init(Context context) {
        // A null context is ignored, and earlier values are kept.
        if (context != null) {
            AppMessagingResources.context = context;
            packageName = context.getPackageName();
        }
    }

    /**
     * get layout id
     *
     * @param name name id
     * @return name id
     */
    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    /**
     * get view id
     *
     * @param name name id
     * @return name id
     */
    public static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    /**
     * get resource id
     *
     * @param name name id
     * @param defType DefType
     * @return name id
     */
    private static int getResourceId(String name, String defType) {
        // Returns -1 before init. After init, getIdentifier returns 0 for a name that is not
        // found.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        return context.getResources().getIdentifier(name, defType, packageName);
    }
}
