/*
 * Forwards each call, tag and message unchanged, to the android.util.Log method of the same level;
 * the three-argument e also passes the throwable so its stack trace is logged.
 */
package com.huawei.agconnect.common.api;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
