package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.api.Api;
import com.huawei.agconnect.api.component.Component;
import com.huawei.agconnect.api.component.ComponentRegistrar;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.service.ChannelService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A part as the tests see it: registers a singleton ChannelService, a Runnable built anew on each
 * lookup, and one TestApi component.
 */
public class TestRegistrar implements ServiceRegistrar, ComponentRegistrar {
    static volatile boolean serviceSeenAtFinish;

    @Override
    public void initialize(Context context) {
        serviceSeenAtFinish = false;
        AGCInitFinishManager.getInstance().addAGCInitFinishCallback(() -> serviceSeenAtFinish =
                AGConnectInstance.getInstance().getService(ChannelService.class) != null);
    }

    @Override
    public List<Service> getServices(Context context) {
        return Arrays.asList(Service.builder(ChannelService.class, Channel.class).build(),
                Service.builder(Runnable.class, Work.class).build());
    }

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(
                Component.<TestApi>newBuilder().setName("first").setApi(TestApi.class).setCreator(() -> () -> 1).build());
    }

    /**
     * A component api.
     */
    public interface TestApi extends Api {
        int number();
    }

    /**
     * Built through its (Context, AGConnectInstance) constructor.
     */
    @Singleton
    public static class Channel implements ChannelService {
        final AGConnectInstance instance;

        public Channel(Context context, AGConnectInstance instance) {
            this.instance = instance;
        }

        @Override
        public String getCurrentChannelId() {
            return "channel";
        }
    }

    /**
     * Built through its no-argument constructor.
     */
    public static class Work implements Runnable {
        @Override
        public void run() {
        }
    }
}
