/*
 * Holds one display record, made of a message id, the last display time and a display count,
 * parcelled as two longs and an int in a fixed order.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ReadedMessage
 */
public class ReadedMessage implements Parcelable {
    private long id;

    private long time;

    private int count;

    /**
     * A new record counts its first display, so count starts at 1 rather than 0.
     */
    public ReadedMessage(long id, long time) {
        this.id = id;
        this.time = time;
        this.count = 1;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads id, time and count in the order writeToParcel writes them; ReadedMessageCache rebuilds
     * records from its Bundle through this path.
     */
    protected ReadedMessage(Parcel in) {
        this.id = in.readLong();
        this.time = in.readLong();
        this.count = in.readInt();
    }

    public static final Creator<ReadedMessage> CREATOR = new Creator<ReadedMessage>() {
        @Override
        public ReadedMessage createFromParcel(Parcel source) {
            return new ReadedMessage(source);
        }

        @Override
        public ReadedMessage[] newArray(int size) {
            return new ReadedMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor, or time and count would be read into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeInt(count);
    }
}
