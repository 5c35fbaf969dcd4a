/*
 * A ServiceRegistrar that the instance picks up during initialize. initialize clears
 * serviceSeenAtFinish and adds an init-finish callback that records whether ChannelService could
 * be looked up at that point. getServices lists two services that are built through different
 * constructors. AGConnectInstanceTest reads the flag and inspects the built objects.
 */
package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.service.ChannelService;

import java.util.Arrays;
import java.util.List;

/**
 * A part as the tests see it: registers a singleton ChannelService and a Runnable built anew on
 * each lookup.
 */
public class TestRegistrar implements ServiceRegistrar {
    /**
     * Written by the finish callback and read by the test. It is cleared on each initialize so a
     * result from an earlier run does not carry over.
     */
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

    /**
     * Built through its (Context, AGConnectInstance) constructor.
     */
    @Singleton
    public static class Channel implements ChannelService {
        /**
         * Kept so the test can check that the constructor received the instance that built it.
         */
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
     * Built through its private no-argument constructor.
     */
    public static class Work implements Runnable {
        private Work() {
        }

        @Override
        public void run() {
        }
    }
}
