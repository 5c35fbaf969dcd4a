package com.huawei.agconnect.credential.obs;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.agconnect.AGConnectInstance;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of local storage, kept in the default instance's private preferences
 * "com.huawei.agconnect.credential": the AES key (V2), created on first use, and an older key
 * text, which is there only when an earlier version left one.
 */
public enum LocalKeyProvider {
    INSTANCE;

    private static final String FILE_NAME = "com.huawei.agconnect.credential";

    private SecretKey keyV2;

    /**
     * The older key, or null.
     */
    public String getKey() {
        SharedPreferences preferences = preferences();
        return preferences == null ? null : preferences.getString("key", null);
    }

    /**
     * The AES key, or null before AGConnectInstance.initialize.
     */
    public synchronized SecretKey getSecretKeyV2() {
        if (keyV2 != null) {
            return keyV2;
        }
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return null;
        }
        String stored = preferences.getString("keyV2", null);
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = ByteEncoder.encode(generator.generateKey().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
            preferences.edit().putString("keyV2", stored).commit();
        }
        keyV2 = new SecretKeySpec(ByteEncoder.decode(stored), "AES");
        return keyV2;
    }

    private static SharedPreferences preferences() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        return instance == null ? null : instance.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
