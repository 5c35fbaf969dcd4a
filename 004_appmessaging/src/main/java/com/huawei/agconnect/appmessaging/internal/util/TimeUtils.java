package com.huawei.agconnect.appmessaging.internal.util;

/**
 * Wall-clock time for the display records and frequency rules, under the names this version's
 * callers use; isToday(long) is TimeUtil's
 */
public class TimeUtils extends TimeUtil {
    /**
     * @return the current time in epoch milliseconds
     */
    public static long currentTime() {
        return currentTimeMillis();
    }

    /**
     * @return the current time in epoch milliseconds
     */
    public static long getCurrentTimeMillis() {
        return currentTimeMillis();
    }
}
