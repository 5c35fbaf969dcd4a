package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Provides functions for you to use transactions.
 * <p>
 * All reads of a transaction must be done before any write. Only one object type is supported
 * for each batch operation; an exception is thrown otherwise.
 * </p>
 * <p>
 * Possible exceptions are:
 * </p>
 * <p>
 * {@link AGConnectCloudDBException}
 * when an error occurs during a query.
 * </p>
 * <p>
 * {@link IllegalStateException}
 * when an unknown error occurs during an operation or a read follows a write.
 * </p>
 * <p>
 * {@link IllegalArgumentException}
 * when multiple types of objects are included in one batch operation.
 * </p>
 */
public class Transaction {
    private static final String TAG = "Transaction";

    private static final int INITIAL_CAPACITY = 2;

    private final CloudDBZone mCloudDBZone;

    /**
     * Sum of getObjectSize over every object passed to upsert or delete. For example, objects of
     * 40 and 60 give 100. Only release resets it.
     */
    private long mTransactionObjectsSize = 0L;

    private final List<CloudDBZoneObject> needVerifyObjects = new ArrayList<>();

    /**
     * One entry per non-empty upsert or delete call, in call order. The key is the OperationType
     * code and the value holds one native data map handle per object. The handles are owned here
     * until release frees them.
     */
    List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList = new ArrayList<>(INITIAL_CAPACITY);

    Transaction(CloudDBZone zone) {
        this.mCloudDBZone = zone;
    }

    /**
     * Defines a function for processing the data within a transaction.
     **/
    public interface Function {
        /**
         * Processes the data within a transaction.
         *
         * @param transaction Transaction object.
         * @return Result of the processing.
         */
        boolean apply(Transaction transaction);
    }

    /**
     * Obtain the objects read by queries of this transaction, which need to be verified.
     *
     * @return List of CloudDBZoneObject objects.
     */
    List<CloudDBZoneObject> getNeedVerifyObjects() {
        return needVerifyObjects;
    }

    /**
     * Query data.
     *
     * @param query CloudDBZoneQuery object.
     * @param <T> CloudDBZoneObject object type.
     * @return List of objects queried.
     */
    public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> query)
            throws AGConnectCloudDBException {
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        // Any queued upsert or delete makes a later read illegal. Writes with an empty list add no
        // entry, so they do not block reads.
        if (!transactionList.isEmpty()) {
            throw new IllegalStateException("All transaction read need before all transaction write.");
        }
        // Transaction reads always go to the cloud, never to the local cache.
        Task<CloudDBZoneSnapshot<T>> snapshotTask = mCloudDBZone
                .executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
        try {
            Tasks.await(snapshotTask);
        } catch (InterruptedException e) {
            throw new IllegalStateException("Await for query task fail.");
        } catch (ExecutionException ignored) { }
        if (!snapshotTask.isSuccessful()) {
            Log.e(TAG, "executeQuery: query task is failed.");
            // AGConnectCloudDBException and IllegalArgumentException are rethrown as is. Any other
            // cause is wrapped in IllegalStateException, and a missing cause gives a bare
            // IllegalStateException.
            Exception exception = snapshotTask.getException();
            if (exception != null) {
                if (exception instanceof AGConnectCloudDBException) {
                    throw (AGConnectCloudDBException) exception;
                }
                if (exception instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) exception;
                }
                throw new IllegalStateException(exception);
            } else {
                throw new IllegalStateException();
            }
        }
        CloudDBZoneSnapshot<T> snapshot = snapshotTask.getResult();
        CloudDBZoneObjectList<T> snapshotObjects = snapshot.getSnapshotObjects();
        int count = snapshotObjects.size();
        // The objects are copied into a plain list because the snapshot is released before
        // returning.
        List<T> objects = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            objects.add(snapshotObjects.get(i));
        }
        // Every object read is kept for verification until release clears the list.
        needVerifyObjects.addAll(objects);
        snapshot.release();
        return objects;
    }

    /**
     * Upsert some objects.
     *
     * @param objectList List of objects to upsert.
     * @return Current transaction.
     */
    public Transaction executeUpsert(List<? extends CloudDBZoneObject> objectList) {
        CloudDBHelper.checkNotNull(objectList, "The object list must not be null.");
        int count = objectList.size();
        // An empty list adds no entry, so it does not count as a write for the read-before-write
        // rule.
        if (count <= 0) {
            return this;
        }
        if (!ObjectTypeUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
        long[] dataMaps = new long[count];
        for (int i = 0; i < count; i++) {
            CloudDBZoneObject object = objectList.get(i);
            dataMaps[i] = object.generateDataMap(object);
            mTransactionObjectsSize += object.getObjectSize();
        }
        transactionList.add(new AbstractMap.SimpleEntry<>(OperationType.UPSERT.getCode(), dataMaps));
        return this;
    }

    /**
     * Delete some objects.
     *
     * @param objectList List of objects to delete.
     * @return Current transaction.
     */
    public Transaction executeDelete(List<? extends CloudDBZoneObject> objectList) {
        CloudDBHelper.checkNotNull(objectList, "The object list must not be null.");
        int count = objectList.size();
        if (count <= 0) {
            return this;
        }
        if (!ObjectTypeUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
        long[] dataMaps = new long[count];
        for (int i = 0; i < count; i++) {
            CloudDBZoneObject object = objectList.get(i);
            dataMaps[i] = object.generateDataMap(object);
            mTransactionObjectsSize += object.getObjectSize();
        }
        transactionList.add(new AbstractMap.SimpleEntry<>(OperationType.DELETE.getCode(), dataMaps));
        return this;
    }

    // Frees the native data maps and resets the transaction state.
    void release() {
        // Every handle is freed once, and the list is then cleared, so a second release frees
        // nothing.
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            long[] objects = entry.getValue();
            for (long ref : objects) {
                CloudDBZoneObject.releaseNativeObject(ref);
            }
        }
        transactionList.clear();
        needVerifyObjects.clear();
        mTransactionObjectsSize = 0;
    }

    /**
     * True when there are no entries or every entry's array is empty. Upsert and delete never add
     * empty arrays.
     */
    boolean isTransactionEmpty() {
        boolean isEmpty = true;
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            long[] objects = entry.getValue();
            if (objects.length != 0) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    long getTransactionObjectsSize() {
        return mTransactionObjectsSize;
    }

    /**
     * Recomputed on each call: a data map is generated and freed for every object read.
     */
    long getNeedVerifyObjectsSize() {
        long size = 0;
        for (CloudDBZoneObject object : needVerifyObjects) {
            // The data map is generated before reading the object size and released right away.
            long dataMap = object.generateDataMap(object);
            CloudDBZoneObject.releaseNativeObject(dataMap);
            size += object.getObjectSize();
        }
        return size;
    }

    enum OperationType {
        NONE(0), UPSERT(1), DELETE(2), QUERY(3);

        private final int code;

        OperationType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }
}
