/*
 * Returns android.os.Build.HARDWARE as is, with no caching or fallback.
 */
package com.huawei.agconnect.common.api;

import android.os.Build;

/**
 * The device's chip.
 */
public final class CPUModelUtil {
    private CPUModelUtil() {
    }

    public static String getCpuModel() {
        return Build.HARDWARE;
    }
}
