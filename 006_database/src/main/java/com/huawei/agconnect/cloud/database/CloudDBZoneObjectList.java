package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * CloudDBZoneObjectList
 *
 * @param <E> There is a single entity class that inherits CloudDBZoneObject
 *
 */
public class CloudDBZoneObjectList<E extends CloudDBZoneObject> {

    /**
     * Log tag of this class.
     */
    private static final String TAG = CloudDBZoneObjectList.class.getSimpleName();

    /**
     * Mount mNativeObjectListHandle to the c++ layer.
     *
     * @param nativeHandle Handle to native query
     * @return mNativeObjectListHandle
     */
    private static native long nativeCreate(long nativeHandle);

    /**
     * Handle to native CloudDBZoneObjectList.
     */
    private long mNativeObjectListHandle = 0;

    /**
     * Indicate the position during ergodic
     */
    private int pos = 0;

    /**
     * Leaves the handle at 0, so every public accessor throws until setNativeHandle supplies a
     * handle.
     */
    private CloudDBZoneObjectList() {
    }

    /**
     * Query data from a cloud using the handle of native query content.
     *
     * @param queryHandle Handle to native query
     */
    CloudDBZoneObjectList(long queryHandle) {
        // A returned handle of 0 makes size, get, next and hasNext throw IllegalStateException.
        mNativeObjectListHandle = nativeCreate(queryHandle);
    }

    /**
     * This interface is used to invoke the method in c++.
     * Close the query result set based on the handle passed in
     *
     * @param objectListHandle Handle to native object list
     * @return result of the release
     */
    private static native boolean nativeRelease(long objectListHandle);

    /**
     * This interface is used to invoke the method in c++.
     * Calculate the size of the query result set based on the passed handle
     *
     * @param objectListHandle Handle to native object list
     * @return the size of the result set
     */
    private native int nativeSize(long objectListHandle);

    /**
     * This interface is used to invoke the method in c++.
     * Obtain the value from the query result set by index
     *
     * @param objectListHandle Handle to native object list
     * @param index The data you want to access in the query result set
     * @param cloudDBZoneObjectList CloudDBZoneObjectList You need to manually pass an empty list
     * @throws AGConnectCloudDBException An exception occurred while performing the query operation.
     */
    private native void nativeGet(long objectListHandle, int index, List<E> cloudDBZoneObjectList) throws AGConnectCloudDBException;

    /**
     * Query result handle.
     *
     * @return mNativeObjectListHandle at the c++ layer
     */
    long getObjectListHandle() {
        return mNativeObjectListHandle;
    }

    /**
     * Obtain the size of the result set
     *
     * @return The total number of pieces of query data.
     */
    public int size() {
        if (mNativeObjectListHandle != 0) {
            return nativeSize(mNativeObjectListHandle);
        } else {
            throw new IllegalStateException("Native handle is invalid.");
        }
    }

    /**
     * Obtain a value based on the specified position in the query result set.
     *
     * @param position The data you want to access with the query result set
     * @return The value of this position
     */
    public E get(int position) throws AGConnectCloudDBException {
        if (mNativeObjectListHandle != 0) {
            // The native call fills this list instead of returning a value. Only the first element
            // is used, and an empty list yields null rather than an exception.
            List<E> cloudDBZoneObjectList = new ArrayList<E>(1);
            nativeGet(mNativeObjectListHandle, position, cloudDBZoneObjectList);
            Log.i(TAG, "get: after nativeGetObjectFromCursor.");
            if (cloudDBZoneObjectList.isEmpty()) {
                Log.w(TAG, "get: cloudDBZoneObjectList is empty.");
                return null;
            }
            return cloudDBZoneObjectList.get(0);
        } else {
            throw new IllegalStateException("Native handle is invalid.");
        }
    }

    /**
     * Get the next value.
     *
     * @return The value of the next position
     */
    public E next() throws AGConnectCloudDBException {
        if (mNativeObjectListHandle != 0) {
            // size() is a native call on every check. pos is incremented before get runs, so a
            // position is skipped even when get throws.
            if (pos < size()) {
                return get(pos++);
            } else {
                Log.w(TAG, "next: there is no next element, size: " + size() + " pos: " + pos);
                throw new NoSuchElementException("There is no next element.");
            }
        } else {
            throw new IllegalStateException("Native handle is invalid.");
        }
    }

    /**
     * Assess whether there is a next value.
     *
     * @return Whether there is a next value.
     */
    public boolean hasNext() {
        if (mNativeObjectListHandle != 0) {
            return pos < size();
        } else {
            throw new IllegalStateException("Native handle is invalid.");
        }
    }

    /**
     * Clear handle referenced by CloudDBZoneObjectList.
     *
     * @return result of the native release, true if there was no handle.
     */
    boolean release() {
        boolean isReleased = true;
        if (mNativeObjectListHandle != 0) {
            // The handle is cleared even when the native release returns false. Later calls then
            // return true without retrying.
            isReleased = nativeRelease(mNativeObjectListHandle);
            mNativeObjectListHandle = 0;
        }
        return isReleased;
    }

    /**
     * Set the handle to native CloudDBZoneObjectList.
     *
     * @param handle mNativeObjectListHandle.
     */
    void setNativeHandle(long handle) {
        // Overwrites the handle without releasing the previous one, and does not reset pos.
        this.mNativeObjectListHandle = handle;
    }
}
