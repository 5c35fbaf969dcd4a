/*
 * A singleton that reads and writes single values by file name and key in private preferences of
 * the default AGConnectInstance's context. put turns a Parcelable into Base64 of its marshalled
 * Parcel and anything else into String.valueOf. It then passes that text through a cached instance
 * of the given ICrypto class. get reverses this: it returns Strings directly and builds other
 * types through their static CREATOR. get, put and remove all go through preferences(), so each
 * needs AGConnectInstance.initialize to have run.
 */
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.ICrypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Strings and Parcelables in the default instance's private preferences, each passed
 * through the given ICrypto. A Parcelable is stored as its Parcel bytes in Base64 and read back
 * through its CREATOR.
 */
public final class SharedPrefUtil {
    private static final String TAG = "SharedPrefUtil";

    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    /**
     * Holds one ICrypto per class, built on first use and then reused; access goes only through
     * the synchronized crypto().
     */
    private final Map<Class<? extends ICrypto>, ICrypto> cryptos = new HashMap<>();

    private SharedPrefUtil() {
    }

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The stored value, or defValue when there is none or it cannot be read.
     */
    public <T> T get(String fileName, String key, Class<T> type, T defValue, Class<? extends ICrypto> crypto) {
        String stored = preferences(fileName).getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            String plain = crypto(crypto).decrypt(stored);
            // Only String skips the Parcel step. Any other type must be a Parcelable with a public
            // static CREATOR field, or the reflective lookup throws and defValue is returned.
            if (type == String.class) {
                return type.cast(plain);
            }
            byte[] bytes = Base64.decode(plain, Base64.NO_WRAP);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so it is reset to 0
                // before createFromParcel reads from the start.
                parcel.setDataPosition(0);
                Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
                return type.cast(creator.createFromParcel(parcel));
            } finally {
                parcel.recycle();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.e(TAG, "cannot read " + fileName + "/" + key + ": " + e);
            return defValue;
        }
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public <T> void put(String fileName, String key, Class<T> type, T value, Class<? extends ICrypto> crypto) {
        if (value == null) {
            remove(fileName, key);
            return;
        }
        String plain;
        if (value instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                ((Parcelable) value).writeToParcel(parcel, 0);
                plain = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            } finally {
                parcel.recycle();
            }
        } else {
            // Non-Parcelable values are stored as their String.valueOf text; get gives them back
            // only when asked for String.
            plain = String.valueOf(value);
        }
        preferences(fileName).edit().putString(key, crypto(crypto).encrypt(plain)).apply();
    }

    public void remove(String fileName, String key) {
        preferences(fileName).edit().remove(key).apply();
    }

    private SharedPreferences preferences(String fileName) {
        return AGConnectInstance.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private synchronized ICrypto crypto(Class<? extends ICrypto> type) {
        ICrypto crypto = cryptos.get(type);
        if (crypto == null) {
            try {
                crypto = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + type.getName(), e);
            }
            cryptos.put(type, crypto);
        }
        return crypto;
    }
}
