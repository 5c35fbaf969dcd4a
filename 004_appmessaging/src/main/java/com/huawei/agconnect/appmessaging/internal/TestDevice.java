package com.huawei.agconnect.appmessaging.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.agconnect.appmessaging.internal.util.TimeUtils;
import com.huawei.agconnect.common.api.Logger;

/**
 * Registrationable device for debug app message
 */
public class TestDevice implements Parcelable {
    private int callCount;
    private long lastCountTime;
    private boolean enabled;

    /**
     * create a TestDevice
     *
     */
    public TestDevice() {
    }

    /**
     * judge whether force fetch is allowed
     *
     * @return true if force fetch is allowed
     */
    public boolean isForceFetchAllowed() {
        if (enabled) {
            long currentTimeMillis = TimeUtils.getCurrentTimeMillis();
            // Starts a new window once more than 24 hours have passed since the window began. This
            // is only checked while enabled.
            if (lastCountTime + (1000 * 3600 * 24L) < currentTimeMillis) {
                lastCountTime = currentTimeMillis;
                callCount = 0;
            }
        }
        // Up to 5 enables per window are allowed. The sixth still sets enabled, but it is logged
        // as over the limit and refused here until the window resets.
        return enabled && callCount <= 5;
    }

    /**
     * enable force fetch, It is limited to call this method more than 5 times a day
     *
     * @return true if this operation enables force fetch successfully
     */
    public boolean enableForceFetch() {
        if (!enabled) {
            enabled = true;
            // The window starts at the first enable after a reset. Later enables in the same
            // window keep that start time.
            if (callCount == 0) {
                lastCountTime = TimeUtils.getCurrentTimeMillis();
            }
            // Counted only on a real change from disabled to enabled. Calls made while already
            // enabled return false and are not counted.
            ++callCount;
            if (callCount > 5){
                Logger.w("ForceFetch", "The number of method calls exceeds the maximum limit");
            } else {
                Logger.i("ForceFetch", "count is " + callCount + ", please add AAID in agc website");
            }
            return true;
        }
        return false;
    }

    /**
     * disable force fetch
     *
     * @return true if this operation disables force fetch successfully
     */
    public boolean disableForceFetch() {
        if (enabled) {
            enabled = false;
            return true;
        }
        return false;
    }
    /**
     * create a TestDevice by parcel, this constructor is called by CREATOR
     *
     * @param in the parcel to create this object
     */
    protected TestDevice(Parcel in) {
        // Read order must match writeToParcel: the count as an int, the time as a long, then the
        // flag as a byte.
        callCount = in.readInt();
        lastCountTime = in.readLong();
        enabled = in.readByte() != 0;
    }

    /**
     * describe Contents
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * write this object into parcel
     *
     * @param dest the parcel to write
     * @param flags flag
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callCount);
        dest.writeLong(lastCountTime);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * creator for this class
     *
     */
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


}
