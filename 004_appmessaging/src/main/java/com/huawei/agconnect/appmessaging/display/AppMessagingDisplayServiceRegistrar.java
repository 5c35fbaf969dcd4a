/*
 * Registers AppMessagingDisplayImpl as a service keyed by its own class, and on initialization
 * asks the event manager to register its display callbacks.
 */
package com.huawei.agconnect.appmessaging.display;

import android.content.Context;

import com.huawei.agconnect.appmessaging.internal.AppMessagingEventManager;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.Arrays;
import java.util.List;

/**
 * the display service registrar
 */
public class AppMessagingDisplayServiceRegistrar implements ServiceRegistrar {
    @Override
    public void initialize(Context context) {
        /**
         * enable display callback
         */
        AppMessagingEventManager.getInstance().registerDisplayCallbacks();
    }

    @Override
    public List<Service> getServices(Context context) {
        // Interface and implementation are the same class, which is what lets
        // AppMessagingDisplayImpl.getInstance() look the service up by that class.
        return Arrays.asList(Service.builder(AppMessagingDisplayImpl.class, AppMessagingDisplayImpl.class).build());
    }
}
