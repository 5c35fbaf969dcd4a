package com.huawei.agconnect.appmessaging.internal.util;

import java.util.Calendar;

/**
 * Wall-clock time for the display records and frequency rules
 */
public class TimeUtils {
    /**
     * @return the current time in epoch milliseconds
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return the current time in epoch milliseconds
     */
    public static long getCurrentTimeMillis() {
        return currentTime();
    }

    /**
     * Whether a time falls on the current calendar day in the device's time zone
     *
     * @param millis epoch milliseconds
     * @return true on the same day as now
     */
    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
