/*
 * Records, in preferences, the local calendar day of the last fetch as a "yyyy-MM-dd" string. The
 * constructor reads it once and defaults to an empty string. updateLastFetchDay overwrites both
 * the memory copy and storage with the current date.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResponseCache {
    private static final ResponseCache instance = new ResponseCache();

    public static ResponseCache getInstance() {
        return instance;
    }

    private String lastFetchDay;

    private ResponseCache() {
        lastFetchDay = SharedPrefUtil.getInstance().get("com.huawei.agc.appmessagingSameDay",
                "message_lastFetchDay", String.class, "",
                DefaultCrypto.class);
    }

    public void updateLastFetchDay() {
        // Uses the default locale and time zone, so the stored day follows the device's local
        // date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        lastFetchDay = formatter.format(new Date().getTime());
        SharedPrefUtil.getInstance().put("com.huawei.agc.appmessagingSameDay", "message_lastFetchDay",
                String.class, lastFetchDay, DefaultCrypto.class);
    }

    public String getLastFetchDay() {
        return lastFetchDay;
    }
}
