package com.huawei.agconnect.common.appinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package info without exceptions.
 */
public final class SafeAppInfo {
    private SafeAppInfo() {
    }

    /**
     * The package's info, or null when it cannot be read.
     */
    public static PackageInfo safeGetPackageInfo(PackageManager packageManager, String packageName, int flags) {
        try {
            return packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
