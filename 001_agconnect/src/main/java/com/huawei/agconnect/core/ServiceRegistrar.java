package com.huawei.agconnect.core;

import android.content.Context;

import java.util.List;

/**
 * Declares a part's services. Listed in META-INF/services/com.huawei.agconnect.core.ServiceRegistrar,
 * it is found by AGConnectInstance.initialize, which calls initialize and then getServices.
 */
public interface ServiceRegistrar {
    void initialize(Context context);

    List<Service> getServices(Context context);
}
