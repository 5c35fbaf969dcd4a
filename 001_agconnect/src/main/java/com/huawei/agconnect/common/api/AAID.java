package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;

/**
 * The device's instance id (AGCInstanceID) of the default instance's context.
 */
public enum AAID {
    INSTANCE;

    public String getId() {
        return AGCInstanceID.getInstance(AGConnectInstance.getInstance().getContext()).getId();
    }
}
