/*
 * Checks, under Robolectric, what AGConnectInstance.initialize sets up from the test application.
 * It covers the default instance and its options, the services TestRegistrar lists, when
 * init-finish callbacks run, and which components AGConnectApi finds for AuthApi. start
 * initializes before each test.
 */
package com.huawei.agconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.core.service.ChannelService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AGConnectInstanceTest {
    @Before
    public void start() {
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initializeRegistersTheListedServices() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        assertSame(instance, AGConnectInstance.getInstance("DEFAULT_INSTANCE"));
        assertSame(RuntimeEnvironment.getApplication(), instance.getContext());
        assertEquals("DEFAULT_INSTANCE", instance.getIdentifier());
        // Option paths both with and without a leading slash resolve.
        assertEquals("89012001", instance.getOptions().getString("/client/cp_id"));
        assertEquals("10086001", instance.getOptions().getString("client/app_id"));

        ChannelService channel = instance.getService(ChannelService.class);
        assertTrue(channel instanceof TestRegistrar.Channel);
        assertSame(instance, ((TestRegistrar.Channel) channel).instance);
        // Channel is marked Singleton, so both lookups give one object. Work is not, so each
        // Runnable lookup builds a new one. A type that no registrar lists gives null.
        assertSame(channel, instance.getService(ChannelService.class));
        assertNotSame(instance.getService(Runnable.class), instance.getService(Runnable.class));
        assertNull(instance.getService(Comparable.class));
        // TestRegistrar adds its callback during initialize, and the callback looks up a service.
        // The flag is true only if callbacks run after services are registered.
        assertTrue("finish callbacks run after registration", TestRegistrar.serviceSeenAtFinish);

        AtomicBoolean late = new AtomicBoolean();
        AGCInitFinishManager.getInstance().addAGCInitFinishCallback(() -> late.set(true));
        assertTrue("a callback added after the start runs at once", late.get());
    }

    @Test
    public void componentsAreFoundByApiAndKeptByName() {
        AGConnectApi api = AGConnectApi.getInstance();
        // Only "facebook" is registered for AuthApi. Repeated lookups by that name return the same
        // object, and an unknown name gives null.
        assertEquals(Collections.singletonList("facebook"), api.getComponents(AuthApi.class));
        AuthApi first = api.getObject(AuthApi.class, "facebook");
        assertEquals(AGConnectAuthCredential.Facebook_Provider, first.providerId());
        assertSame(first, api.getObject(AuthApi.class, "facebook"));
        assertNull(api.getObject(AuthApi.class, "second"));
    }
}
