// Stand-in for the mobile services' device id service (AAID): a random id kept in the app's preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this app on this device one id, created on first use and kept until the app's data is
 * cleared.
 */
public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getSharedPreferences("hms_aaid", Context.MODE_PRIVATE);
    }

    /**
     * The id service of the given app
     *
     * @param context a context of the app
     * @return the id service
     */
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * The app's id on this device
     *
     * @return the id
     */
    public synchronized String getId() {
        String id = preferences.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("aaid", id).commit();
        }
        return id;
    }
}
