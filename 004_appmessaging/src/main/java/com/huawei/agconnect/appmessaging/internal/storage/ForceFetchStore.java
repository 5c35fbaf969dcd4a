/*
 * Holds a TestDevice whose force-fetch flag is read and toggled here. The TestDevice is loaded
 * once through TestDeviceStore, with a new TestDevice used when nothing is stored. A write happens
 * only when the enable or disable call returns true.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.internal.TestDevice;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

/**
 * ForceFetchStore
 */
public class ForceFetchStore {

    private static final ForceFetchStore INSTANCE = new ForceFetchStore();

    @SharedPreference(key = "testDevice", fileName = "com.huawei.agc.appmessaging.device", crypto = AgcCrypto.class)
    TestDevice testDevice;

    public static ForceFetchStore getInstance() {
        return INSTANCE;
    }

    public boolean isForceFetchRequested() {
        if (testDevice == null) {
            loadTestDevice();
        }
        return testDevice.isForceFetchAllowed();
    }

    /**
     * After this call testDevice is non-null, which each caller relies on before dereferencing it.
     */
    private void loadTestDevice() {
        TestDeviceStore.getInstance().get(INSTANCE);
        if (testDevice == null) {
            testDevice = new TestDevice();
        }
    }

    public void requestForceFetch() {
        if (testDevice == null) {
            loadTestDevice();
        }
        if (testDevice.enableForceFetch()) {
            saveTestDevice();
        }
    }

    public void clearForceFetch() {
        if (testDevice == null) {
            loadTestDevice();
        }
        if (testDevice.disableForceFetch()) {
            saveTestDevice();
        }
    }

    /**
     * TestDeviceStore reads testDevice from INSTANCE, so the current field value is what gets
     * written.
     */
    private synchronized void saveTestDevice() {

        TestDeviceStore.getInstance().put(INSTANCE);
    }

}
