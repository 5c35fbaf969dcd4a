/*
 * Registers two singleton services with the core: AGConnectAuth, backed by AGConnectAuthImpl, and
 * AuthProvider, backed by AuthProviderImpl. AGConnectAuth.getInstance later resolves the first one
 * through AGConnectInstance.getService.
 */
package com.huawei.agconnect.auth;

import android.content.Context;

import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.auth.internal.AuthProviderImpl;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.service.auth.AuthProvider;

import java.util.Arrays;
import java.util.List;

/**
 * AuthServiceRegistrar
 *
 */
public class AuthServiceRegistrar implements ServiceRegistrar {
    /**
     * Nothing to set up here; both services are described entirely in getServices.
     */
    @Override
    public void initialize(Context context) {}

    @Override
    public List<Service> getServices(Context context) {
        // isSingleton(true) marks the service so that one implementation instance serves the
        // interface.
        final Service authService =
                new Service.Builder()
                        .setInterface(AGConnectAuth.class)
                        .setClass(AGConnectAuthImpl.class)
                        .isSingleton(true)
                        .build();
        final Service authProviderService =
                new Service.Builder()
                        .setInterface(AuthProvider.class)
                        .setClass(AuthProviderImpl.class)
                        .isSingleton(true)
                        .build();
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(authService, authProviderService);
    }
}
