package com.huawei.agconnect.appmessaging;

import android.content.Context;

import com.huawei.agconnect.appmessaging.display.AppMessagingResources;
import com.huawei.agconnect.appmessaging.internal.AppMessagingApi;
import com.huawei.agconnect.appmessaging.internal.AppMessagingEventManager;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.Arrays;
import java.util.List;

/**
 * The application message service register
 */
public class AppMessagingServiceRegistrar implements ServiceRegistrar {

    /**
     *  init something
     *
     * @param context the context
     */
    @Override
    public void initialize(Context context) {
        // AppMessagingResources keeps this context for later resource id lookups.
        AppMessagingEventManager.getInstance().init(context);
        AppMessagingResources.init(context);
    }

    /**
     * Register application message service
     *
     * @param context the context
     * @return list of service
     */
    @Override
    public List<Service> getServices(Context context) {

        // Registered under the AppMessagingApi key. AGConnectAppMessaging.getInstance looks it up
        // by that key and casts it to AGConnectAppMessaging.
        return Arrays.asList(Service.builder(AppMessagingApi.class, AppMessagingImpl.class).build());

    }
}
