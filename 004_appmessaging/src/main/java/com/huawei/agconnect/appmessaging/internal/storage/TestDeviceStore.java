/*
 * A lazily created singleton that copies ForceFetchStore.testDevice to and from shared preferences
 * through SharedPrefUtil, passing AgcCrypto.class with the value. Both methods do nothing when
 * given a null store.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.internal.TestDevice;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * TestDeviceStore
 */
public class TestDeviceStore {

    private SharedPrefUtil sharedPrefUtil;

    private static TestDeviceStore instance;

    private TestDeviceStore() {
        sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    /**
     * Being synchronized means concurrent first calls create only one instance.
     */
    public synchronized static TestDeviceStore getInstance() {
        if (instance == null) {
            instance = new TestDeviceStore();
        }
        return instance;
    }

    public void put(ForceFetchStore store) {
        if (store != null) {
            // The file name and key match the @SharedPreference annotation on
            // ForceFetchStore.testDevice.
            sharedPrefUtil.put("com.huawei.agc.appmessaging.device",
                    "testDevice",
                    TestDevice.class, store.testDevice, AgcCrypto.class);
        }
    }

    public void get(ForceFetchStore store) {
        if (store != null) {
            // Replaces store.testDevice with whatever SharedPrefUtil returns, passing the current
            // value along in the call.
            store.testDevice = sharedPrefUtil.get("com.huawei.agc.appmessaging.device",
                    "testDevice",
                    TestDevice.class, store.testDevice, AgcCrypto.class);
        }
    }
}
