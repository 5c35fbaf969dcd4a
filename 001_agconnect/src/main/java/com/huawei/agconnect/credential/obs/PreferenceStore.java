/*
 * Wraps one MODE_PRIVATE preferences file. Reads give null or 0 for an absent key. Writes use
 * apply, so they show in memory at once and reach disk later.
 */
package com.huawei.agconnect.credential.obs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public long getLong(String key) {
        // A stored 0 and a missing key both read as 0; use contains to tell them apart.
        return preferences.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
