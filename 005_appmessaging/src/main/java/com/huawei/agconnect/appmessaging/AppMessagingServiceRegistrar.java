/*
 * Connects app messaging to the AGConnect service framework. initialize prepares resource lookup
 * and event triggering from the given context, and registers work that runs when AGC
 * initialisation finishes; getServices binds the MessageRenderer key to AppMessagingImpl.
 */
package com.huawei.agconnect.appmessaging;

import android.content.Context;

import com.huawei.agconnect.AGCInitFinishManager;
import com.huawei.agconnect.appmessaging.display.ResourceUtils;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.appmessaging.internal.EventTriggerManager;
import com.huawei.agconnect.appmessaging.internal.HaClient;
import com.huawei.agconnect.appmessaging.internal.MessageRenderer;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.appmessaging.internal.storage.MessageStateStore;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.Collections;
import java.util.List;

public class AppMessagingServiceRegistrar implements ServiceRegistrar {

    @Override
    public void initialize(Context context) {
        // Saves the context and package name so ResourceUtils can resolve layout and view ids by
        // name; until this runs, those lookups return -1.
        ResourceUtils.init(context);
        EventTriggerManager.getInstance().start(context);
        // Once AGC initialisation finishes, cached messages and their stored state are keyed to the
        // instance identifier and reloaded, and the HaClient bridge is renewed.
        AGCInitFinishManager.getInstance().addAGCInitFinishCallback(new AGCInitFinishManager.AGCInitFinishCallback() {
            @Override
            public void onFinish() {
                MessageCache.getInstance().refreshResponseKey();
                MessageStateStore.getInstance().refreshCacheKey();
                HaClient.getInstance().resetBridge();
            }
        });
    }

    @Override
    public List<Service> getServices(Context context) {
        // AGConnectAppMessaging.getInstance looks up this MessageRenderer key and casts the result
        // to AGConnectAppMessaging, so AppMessagingImpl has to be both types or that cast fails.
        return Collections.singletonList(
                Service.builder(MessageRenderer.class, AppMessagingImpl.class)
                .build());
    }
}
