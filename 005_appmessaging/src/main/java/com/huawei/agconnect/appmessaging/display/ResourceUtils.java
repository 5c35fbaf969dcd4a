/*
 * Resolves layout and view ids by resource name against the host app's package, using the context
 * saved by init.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

public class ResourceUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static String packageName;

    /**
     * A null context is ignored, which keeps any values saved earlier.
     */
    public static void init(Context context) {
        if (context != null) {
            ResourceUtils.context = context;
            packageName = context.getPackageName();
        }
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        // Returns -1 before init. Resources.getIdentifier itself returns 0 for an unknown name, so
        // callers can get two different failure values.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
