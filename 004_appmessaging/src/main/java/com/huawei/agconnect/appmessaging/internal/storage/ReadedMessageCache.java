/*
 * Holds display records keyed by message id. For a Parcel it flattens them into a Bundle whose
 * keys are the ids as decimal text, each mapped to its ReadedMessage.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * ReadedMessageCache
 */
public class ReadedMessageCache implements Parcelable {

    /**
     * Starts empty and is never replaced, so getReadedMessages never returns null and callers
     * change this map in place.
     */
    private Map<Long, ReadedMessage> readedMessages = new HashMap<>();

    public Map<Long, ReadedMessage> getReadedMessages() {
        return readedMessages;
    }

    public ReadedMessageCache() {

    }

    protected ReadedMessageCache(Parcel in) {
        // The class loader lets the Bundle build the nested ReadedMessage values.
        Bundle bundle = in.readBundle(ReadedMessageCache.class.getClassLoader());
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Keys convert back through Long.valueOf, so "42" becomes 42; a non-numeric key
                // would throw NumberFormatException.
                readedMessages.put(Long.valueOf(key), bundle.getParcelable(key));
            }
        }
    }

    public static final Creator<ReadedMessageCache> CREATOR = new Creator<ReadedMessageCache>() {
        @Override
        public ReadedMessageCache createFromParcel(Parcel source) {
            return new ReadedMessageCache(source);
        }

        @Override
        public ReadedMessageCache[] newArray(int size) {
            return new ReadedMessageCache[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // Each id becomes its decimal string, the reverse of the conversion in the Parcel
        // constructor.
        for (Map.Entry<Long, ReadedMessage> entry : readedMessages.entrySet()) {
            bundle.putParcelable(String.valueOf(entry.getKey()), entry.getValue());
        }
        dest.writeBundle(bundle);
    }
}
