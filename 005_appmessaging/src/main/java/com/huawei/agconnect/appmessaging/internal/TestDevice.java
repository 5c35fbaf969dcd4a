/*
 * Tracks force-fetch state for one device and carries it as a Parcelable: whether force fetch is
 * on, how many enable calls were counted, and when the current day-long window began.
 * enableForceFetch switches the flag on and counts the call, isForceFetchAllowed rolls an expired
 * window and checks the count, and disableForceFetch switches the flag off.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.agconnect.appmessaging.internal.util.TimeUtil;
import com.huawei.agconnect.common.api.Logger;

public class TestDevice implements Parcelable {
    // Maximum number of times to fetch messages on one device
    private static final int MAX_FORCE_FETCH_COUNT = 5;
    private int forceFetchCount;
    private long firstCallTime;
    private boolean forceFetchEnabled;

    public TestDevice() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, int then long then byte; the two
     * methods must change together.
     */
    protected TestDevice(Parcel parcel) {
        forceFetchCount = parcel.readInt();
        firstCallTime = parcel.readLong();
        forceFetchEnabled = parcel.readByte() != 0;
    }

    public static final Creator<TestDevice> CREATOR = new Creator<TestDevice>() {
        @Override
        public TestDevice createFromParcel(Parcel in) {
            return new TestDevice(in);
        }

        @Override
        public TestDevice[] newArray(int size) {
            return new TestDevice[size];
        }
    };

    /**
     * Check is Force Fetch Allowed
     */
    public boolean isForceFetchAllowed() {
        if (forceFetchEnabled) {
            long now = TimeUtil.currentTimeMillis();
            // reset the counter once a day has passed
            if (firstCallTime + 86400000L < now) {
                firstCallTime = now;
                forceFetchCount = 0;
            }
            // Counts 1 through 5 pass and 6 or more fail, e.g. a sixth enable in one window leaves
            // the count at 6 and blocks force fetch until the window rolls over and zeroes it.
            return forceFetchEnabled && forceFetchCount <= MAX_FORCE_FETCH_COUNT;
        }
        return false;
    }

    /**
     * Enable Force Fetch
     * @return true:fetch again , false:not fetch
     */
    public boolean enableForceFetch() {
        if (!forceFetchEnabled) {
            forceFetchEnabled = true;
            // The window starts only from a zero count; this method never rolls an expired window,
            // which only isForceFetchAllowed does.
            if (forceFetchCount == 0) {
                firstCallTime = TimeUtil.currentTimeMillis();
            }
            forceFetchCount++;
            if (forceFetchCount > MAX_FORCE_FETCH_COUNT) {
                Logger.w("ForceFetch", "The number of method [setForceFetch()] calls exceeds the maximum limit");
            } else {
                Logger.i("ForceFetch", "The number of times the [setForceFetch()] "
                        + "method is invoked is " + forceFetchCount);
            }
            return true;
        } else {
            // Calling while already enabled neither counts nor restarts anything, so repeated
            // calls before a disable cost one count.
            if (forceFetchCount > MAX_FORCE_FETCH_COUNT) {
                Logger.w("ForceFetch", "The number of method [setForceFetch()] calls exceeds the maximum limit");
            }
            return false;
        }
    }

    /**
     * Disable Force Fetch
     * @return true:refresh ,false:not refresh
     */
    public boolean disableForceFetch() {
        if (forceFetchEnabled) {
            forceFetchEnabled = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(forceFetchCount);
        dest.writeLong(firstCallTime);
        dest.writeByte((byte) (forceFetchEnabled ? 1 : 0));
    }
}
