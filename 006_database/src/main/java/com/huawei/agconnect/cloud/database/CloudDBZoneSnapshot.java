package com.huawei.agconnect.cloud.database;

/**
 * represents the read result of certain database type or the upserted & deleted data from both local and cloud.
 */
public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneSnapshot";

    private boolean isPendingWrites;

    private boolean isSourceFromCloud;

    /**
     * 0 means this snapshot holds no native resource.
     */
    private long nativeHandle = 0;

    private CloudDBZoneObjectList<T> snapshotObjects;

    private CloudDBZoneObjectList<T> upsertedObjects;

    private CloudDBZoneObjectList<T> deletedObjects;

    private native void nativeRelease(long handle);

    /**
     * Created inside the package. State is filled in through the package-private setters.
     */
    CloudDBZoneSnapshot() {
    }

    /**
     * Whether the unique data in one snapshot is from local without sync to cloud.
     *
     * @return {@code true} if there are local data not be flush to cloud,{@code false} otherwise.
     */
    public boolean hasPendingWrites() {
        return isPendingWrites;
    }

    /**
     * Whether the unique data in one snapshot is from cloud.
     *
     * @return {@code true} if the data of the dbzone snapshot is sourced from the cloud and {@code false} otherwise.
     */
    public boolean isFromCloud() {
        return isSourceFromCloud;
    }

    /**
     * Obtain values from cloudDBZoneSnapshot in the form of objects.
     *
     * @return CloudDBZone Object List - The values in the database type are obtained. A null pointer is returned if
     *         there is no value.
     */
    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    /**
     * Obtain upserted data objects after one query (incremental query) or change.
     *
     * @return the objects list which is upserted.
     */
    public CloudDBZoneObjectList<T> getUpsertedObjects() {
        return upsertedObjects;
    }

    /**
     * Obtain the deleted data objects after one query (incremental query) or change.
     *
     * @return the objects list which is deleted.
     */
    public CloudDBZoneObjectList<T> getDeletedObjects() {
        return deletedObjects;
    }

    void setHasPendingWrites(boolean hasPendingWrites) {
        isPendingWrites = hasPendingWrites;
    }

    void setIsFromCloud(boolean isFromCloud) {
        isSourceFromCloud = isFromCloud;
    }

    void setSnapshotObjects(CloudDBZoneObjectList<T> objects) {
        snapshotObjects = objects;
    }

    // release snapshot resource in jni layer.
    public void release() {
        if (nativeHandle != 0) {
            nativeRelease(nativeHandle);
            if (snapshotObjects != null) {
                snapshotObjects.setNativeHandle(0);
            }
            if (upsertedObjects != null) {
                upsertedObjects.setNativeHandle(0);
            }
            if (deletedObjects != null) {
                deletedObjects.setNativeHandle(0);
            }
        } else {
            if (snapshotObjects != null) {
                snapshotObjects.release();
            }
        }
        nativeHandle = 0;
    }
}
