package com.huawei.agconnect.cloud.database;

/**
 * Handle of a snapshot subscription, returned by
 * {@link CloudDBZone#subscribeSnapshot(CloudDBZoneQuery, CloudDBZoneQuery.CloudDBZoneQueryPolicy, OnSnapshotListener)}.
 */
public class ListenerHandler {
    private final long mNativeNSHandle;

    private final String mSubscriptionId;

    private final RemoveCallback mRemoveCallback;

    ListenerHandler(long nsHandle, String subscriptionId, RemoveCallback removeCallback) {
        this.mNativeNSHandle = nsHandle;
        this.mSubscriptionId = subscriptionId;
        this.mRemoveCallback = removeCallback;
    }

    /**
     * Remove the subscription: its listener is called no more.
     */
    public void remove() {
        nativeRemove(mNativeNSHandle, mSubscriptionId);
        mRemoveCallback.onRemoved(this);
    }

    private static native void nativeRemove(long nsHandle, String subscriptionId);

    /**
     * Told when a subscription has been removed.
     */
    interface RemoveCallback {
        void onRemoved(ListenerHandler listenerHandler);
    }
}
