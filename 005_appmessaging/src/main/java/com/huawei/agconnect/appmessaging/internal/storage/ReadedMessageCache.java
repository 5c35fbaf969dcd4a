/*
 * Holds the map from message id to ReadedMessage and makes it Parcelable. writeToParcel packs the
 * map into a Bundle keyed by the decimal string of each id, and the Parcel constructor reverses
 * this by parsing each key back to a long; for example, key "42" becomes id 42L.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.agconnect.common.api.Logger;

import java.util.HashMap;
import java.util.Map;

public class ReadedMessageCache implements Parcelable {
    /**
     * Maps each message id to its read record; a newly built instance starts with an empty map.
     */
    private Map<Long, ReadedMessage> messages = new HashMap<Long, ReadedMessage>();

    public Map<Long, ReadedMessage> getMessages() {
        return messages;
    }

    public ReadedMessageCache() {
    }

    /**
     * Drops entries whose value is null, and logs and skips any key that fails to parse or any
     * value that fails to read, so one bad entry does not stop the others from loading.
     */
    protected ReadedMessageCache(Parcel in) {
        // Uses this class's loader so the Bundle can create the ReadedMessage values.
        Bundle data = in.readBundle(ReadedMessageCache.class.getClassLoader());
        if (data != null) {
            for (String key : data.keySet()) {
                try {
                    ReadedMessage value = data.getParcelable(key);
                    if (value != null) {
                        messages.put(Long.parseLong(key), value);
                    }
                } catch (Exception e) {
                    Logger.e("ReadedMessageCache", "Parcelable error");
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();
        for (Map.Entry<Long, ReadedMessage> entry : messages.entrySet()) {
            data.putParcelable(String.valueOf(entry.getKey()), entry.getValue());
        }
        parcel.writeBundle(data);
    }

    public static final Parcelable.Creator<ReadedMessageCache> CREATOR
            = new Parcelable.Creator<ReadedMessageCache>() {
        @Override
        public ReadedMessageCache createFromParcel(Parcel in) {
            return new ReadedMessageCache(in);
        }

        @Override
        public ReadedMessageCache[] newArray(int size) {
            return new ReadedMessageCache[size];
        }
    };
}
