package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

/**
 * Listener of a snapshot subscription: called once when it is registered and again after each
 * write to its object type.
 *
 * @param <T> the object type.
 */
public interface OnSnapshotListener<T extends CloudDBZoneObject> {
    /**
     * Called with the objects that match the subscription's query.
     *
     * @param snapshot the matching objects, with those upserted and deleted since the last call.
     * @param e the error, or null.
     */
    void onSnapshot(CloudDBZoneSnapshot<T> snapshot, AGConnectCloudDBException e);
}
