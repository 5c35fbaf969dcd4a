/*
 * Keeps one lazily loaded TestDevice in a process-wide singleton, bound to an encrypted shared
 * preference through the SharedPreference annotation. Each public method first loads the field if
 * it is still null and then reads or changes the force-fetch flag. The whole singleton is written
 * back only when the TestDevice call returns true, so callers need no setup call first.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.internal.TestDevice;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

public class FetchOverride {
    private static final FetchOverride instance = new FetchOverride();

    public static FetchOverride getInstance() {
        return instance;
    }

    /**
     * Filled and saved by SharedPreferenceBinder using this annotation; null until loadTestDevice
     * runs.
     */
    @SharedPreference(key = "testDevice",
            fileName = "com.huawei.agc.appmessaging.device",
            crypto = AgcCrypto.class)
    TestDevice testDevice;

    public boolean isTestDevice() {
        if (testDevice == null) {
            loadTestDevice();
        }
        return testDevice.isForceFetchAllowed();
    }

    /**
     * Binding the singleton fills testDevice from storage, and a fresh TestDevice takes its place
     * when nothing was stored, so callers can dereference it afterwards.
     */
    private void loadTestDevice() {
        SharedPreferenceBinder.getInstance().load(instance);
        if (testDevice == null) {
            testDevice = new TestDevice();
        }
    }

    public void refreshTestDevice() {
        if (testDevice == null) {
            loadTestDevice();
        }
        if (testDevice.enableForceFetch()) {
            saveTestDevice();
        }
    }

    public void updateTestDevice() {
        if (testDevice == null) {
            loadTestDevice();
        }
        if (testDevice.disableForceFetch()) {
            saveTestDevice();
        }
    }

    private synchronized void saveTestDevice() {
        SharedPreferenceBinder.getInstance().save(instance);
    }
}
