package com.huawei.agconnect.credential.obs;

import android.content.Context;

/**
 * The device's AAID service, when one is installed. None can be had here, so it is never
 * available and AGCInstanceID keeps its own id.
 */
public class AaidServiceWrapper {
    public AaidServiceWrapper(Context context) {
    }

    public boolean isAvailable() {
        return false;
    }

    public String getId() {
        return null;
    }

    public long getCreationTime() {
        return 0L;
    }

    public void deleteId() {
    }
}
