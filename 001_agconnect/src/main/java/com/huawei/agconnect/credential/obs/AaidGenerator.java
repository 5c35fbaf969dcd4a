package com.huawei.agconnect.credential.obs;

import java.util.UUID;

/**
 * Creates the device's instance id once and keeps it, with its creation time, in a store.
 */
public final class AaidGenerator {
    private AaidGenerator() {
    }

    /**
     * The id kept under "aaid"; when there is none, a new random one is kept with the time now
     * under "creationTime".
     */
    public static synchronized String getOrCreateId(PreferenceStore store) {
        String id = store.getString("aaid");
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.putString("aaid", id);
            store.putLong("creationTime", System.currentTimeMillis());
        }
        return id;
    }
}
