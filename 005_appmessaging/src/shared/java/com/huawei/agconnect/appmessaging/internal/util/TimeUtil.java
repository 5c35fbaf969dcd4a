package com.huawei.agconnect.appmessaging.internal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and calendar-day checks, in the device's default time zone.
 */
public class TimeUtil {
    /**
     * The current time
     *
     * @return epoch milliseconds
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the time falls on today's date
     *
     * @param millis epoch milliseconds
     * @return true for today
     */
    public static boolean isToday(long millis) {
        return isToday(format(millis));
    }

    /**
     * Whether the day is today's date
     *
     * @param day day as "yyyy-MM-dd", as ResponseCache stores it
     * @return true for today
     */
    public static boolean isToday(String day) {
        return format(currentTimeMillis()).equals(day);
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
