/*
 * Gives a zone of the cloud database its write, query, aggregate, subscription and transaction
 * calls, each checked in Java and then passed to native methods through a long zone handle. Each
 * public call checks its arguments on the caller's thread, then in most cases does its work inside
 * a background Task that first confirms the zone handle is non-zero. Objects are turned into
 * native handles before writes and transactions, and the query objects' fetch requests are
 * destroyed after the one-off queries. Snapshot subscriptions are kept in a list that the handlers
 * clear through a shared remove callback, and hasSnapshot reports whether any remain.
 */
package com.huawei.agconnect.cloud.database;

import android.support.annotation.NonNull;
import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Cloud DB zone.
 */
public class CloudDBZone {
    /**
     * Log tag used by every log line in this class.
     */
    private static final String TAG = "CloudDBZone";
    /**
     * Upper bound on the number of objects in one upsert or delete list, in the combined upsert
     * and delete handles of a transaction, and in a transaction's objects to verify.
     */
    private final static int MAX_OBJECT_LIST_SIZE = 1000;
    /**
     * Byte limit of 2 MiB (2097152 bytes) on the objects written in one batch or one transaction;
     * batch writes check it only for a non-persistent cloud-cache zone.
     */
    private final static int MAX_OBJECT_LIST_CAPACITY = 2 * 1024 * 1024;
    /**
     * Byte limit of 5 MiB (5242880 bytes) on the objects a transaction must verify.
     */
    private final static int MAX_QUERY_OBJECT_LIST_CAPACITY = 5 * 1024 * 1024;

    /**
     * Number of attempts getCloudDBZoneResult makes before it gives up and returns the last
     * result.
     */
    private final static int MAX_FAILED_COUNT = 5;

    /**
     * Inclusive lower bound on the conditions a subscribed query may have.
     */
    private final static int MIN_SUBSCRIBE_FIELD_COUNT = 1;
    /**
     * Inclusive upper bound on the conditions a subscribed query may have, so counts from 1 to 5
     * are accepted.
     */
    private final static int MAX_SUBSCRIBE_FIELD_COUNT = 5;

    /**
     * Zone id returned by getID; releaseNSResources sets it to null.
     */
    private String mCloudDBZoneID;

    /**
     * Native zone handle passed to every native call; zero means the zone is not usable, and
     * checkCloudDBZoneHandle rejects every operation while it is zero.
     */
    private long mNativeNSHandle = 0;

    /**
     * Settings given at construction; its sync property and persistence flag decide which
     * operations are allowed and whether the batch byte limit applies.
     */
    private CloudDBZoneConfig mCloudDBZoneConfig = null;

    /**
     * Handlers of active snapshot subscriptions; hasSnapshot is true while it holds any.
     */
    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();

    /**
     * Given to each new ListenerHandler so that removing the handler also drops it from
     * listenerHandlers.
     */
    private final ListenerHandler.RemoveCallback callBack = new ListenerHandler.RemoveCallback() {
        @Override
        public void onRemoved(ListenerHandler listenerHandler) {
            listenerHandlers.remove(listenerHandler);
        }
    };

    /**
     * Package-private, so zones are built only by code in this package; the native handle stays
     * zero until it is set elsewhere.
     */
    CloudDBZone(CloudDBZoneConfig dbZoneConfig) {
        mCloudDBZoneConfig = dbZoneConfig;
    }


    /**
     * Upserts the objects behind the given native handles, all of one type, and returns an int
     * that executeUpsert hands back as the task result.
     */
    private native int nativeUpsert(long nsHandle, String objectTypeName, long[] handles)
            throws AGConnectCloudDBException;

    private native int nativeDelete(long nsHandle, String objectTypeName, long[] handles)
            throws AGConnectCloudDBException;

    /**
     * Runs the query behind queryHandle under the given policy index, writing results into the
     * native object list and the snapshot passed in.
     */
    private native void nativeQueryObjectList(long nsHandle, long queryHandle, int policy, long objectListHandle,
        CloudDBZoneSnapshot<?> snapshot) throws AGConnectCloudDBException;

    /**
     * Runs one aggregate (average, sum, max, min or count, chosen by queryType) over fieldName and
     * stores the number in queryResult.
     */
    private native void nativeAggregateQuery(long nsHandle, long queryHandle, String fieldName, int policy, int queryType,
        CloudDBZoneQuery.AggregateQueryResult<? extends Number> queryResult) throws AGConnectCloudDBException;

    private native void nativeQueryUnsynced(long nsHandle, long queryHandle, long objectListHandle)
            throws AGConnectCloudDBException;

    /**
     * Registers the listener for the query; the caller reads the new subscription id from element
     * 0 of subscriptionId afterwards.
     */
    private native void nativeAddSnapshotListener(long nsHandle, long queryHandle, int policy,
        OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] subscriptionId)
            throws AGConnectCloudDBException;

    /**
     * Runs one transaction over the handles of objects to verify and the list of operations, each
     * entry an operation code paired with its object handles.
     */
    private native boolean nativeRunTransaction(long nsHandle, long[] dataList,
        List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList)
        throws AGConnectCloudDBException;

    /**
     * Checks that a subscribed query's JSON condition list has 1 to 5 entries, each of type
     * EqualTo and none on a Text field; anything else throws IllegalArgumentException.
     */
    private void checkSubscribeQuery(String query) throws JSONException {
        JSONObject queryObject = new JSONObject(query);
        // Throws JSONException if the text is not a JSON object or has no queryConditions array;
        // subscribeSnapshot turns that into IllegalArgumentException.
        JSONArray conditions = queryObject.getJSONArray("queryConditions");
        int size = conditions.length();
        // An empty list (0) or one of 6 or more conditions is rejected here before any single
        // condition is read.
        if (size < MIN_SUBSCRIBE_FIELD_COUNT || size > MAX_SUBSCRIBE_FIELD_COUNT) {
            throw new IllegalArgumentException("Invalid query object. Only support 1 to 5 conditions.");
        }

        for (int i = 0; i < size; i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String conditionType = condition.getString("conditionType");

            // The constant is placed first so a null condition type is also rejected.
            if (!"EqualTo".equals(conditionType)) {
                throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
            }

            // The field type is stored as a string, so the Text enum value is turned into a string
            // before the compare.
            String conditionFieldType = condition.getString("fieldType");
            if (String.valueOf(FieldType.OBJECT_FIELD_TYPE_TEXT.getValue()).equals(conditionFieldType)) {
                throw new IllegalArgumentException("Invalid query object. Not support EqualTo condition on Text field.");
            }
        }
    }

    /**
     * Fills nativeObjects[i] with a native handle for each object and adds up their sizes;
     * nativeObjects must be at least as long as the list. On any rejection the handles made so far
     * are released and the exception goes to the caller.
     */
    private void generateNativeHandles(@NonNull List<? extends CloudDBZoneObject> objectList, long[] nativeObjects)
            throws AGConnectCloudDBException {
        int size = objectList.size();
        long dataSize = 0;
        for (int i = 0; i < size; i++) {
            try {
                CloudDBZoneObject object = objectList.get(i);
                // A slot is filled only after generateDataMap returns, so slots not yet reached
                // stay 0 and releaseObjects skips them.
                nativeObjects[i] = object.generateDataMap(object);
                dataSize += object.getObjectSize();
            } catch (IllegalArgumentException e) {
                releaseObjects(nativeObjects);
                throw e;
            }
        }

        // The 2 MiB limit applies only when persistence is off and the zone is cloud-cache; a 3 MB
        // batch is rejected there but passes any other configuration.
        if (!mCloudDBZoneConfig.getPersistenceEnabled()
                && mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                && dataSize > MAX_OBJECT_LIST_CAPACITY) {
            releaseObjects(nativeObjects);
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
    }

    /**
     * Called first inside each background task and in subscribeSnapshot, so work on a zone not yet
     * opened or already released fails at once.
     */
    private void checkCloudDBZoneHandle() {
        if (mNativeNSHandle == 0) {
            throw new IllegalArgumentException("The CloudDBZone has not been created or opened.");
        }
    }

    /**
     * Applies the caller's function to a transaction, checks it and runs it, retrying while the
     * native run returns false. The result is true as soon as one attempt succeeds, false if the
     * function returns false, or false after MAX_FAILED_COUNT failed attempts.
     */
    private Boolean getCloudDBZoneResult(Transaction.Function function) throws AGConnectCloudDBException {
        // The same transaction object is reused for every attempt and released after each one
        Transaction transaction = new Transaction(this);
        int failedCount = 0;
        boolean result = false;
        // With MAX_FAILED_COUNT at 5, four false results followed by true end the loop on the
        // fifth attempt with true; five false results end it with false.
        while (!result && failedCount < MAX_FAILED_COUNT) {
            try {
                // A false from the caller's function stops at once with no retry, and the finally
                // block still releases the transaction.
                if (!function.apply(transaction)) {
                    Log.w(TAG, "getCloudDBZoneResult: apply caller function failed, terminate transaction.");
                    return false;
                }
                // Limit violations throw IllegalArgumentException out of the loop, so they are
                // never retried.
                verifyTransaction(transaction);
                result = getTransactionResult(transaction);
                // Counted on every finished attempt, so the count is the number of attempts, not
                // only failures.
                failedCount++;
            } finally {
                transaction.release();
            }
        }
        return result;
    }

    /**
     * Checks a transaction against the limits before any native work: at most 1000 upsert and
     * delete handles in total, 2 MiB of written objects, 1000 objects to verify and 5 MiB of
     * objects to verify.
     */
    private void verifyTransaction(Transaction transaction) {
        int dataSize = 0;
        // Handles are summed across entries, so an upsert of 600 and a delete of 500 fail on the
        // second entry at 1100; entries of other operation codes are not counted.
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transaction.transactionList) {
            if (entry.getKey() == Transaction.OperationType.UPSERT.getCode()
                || entry.getKey() == Transaction.OperationType.DELETE.getCode()) {
                dataSize += entry.getValue().length;
                if (dataSize > MAX_OBJECT_LIST_SIZE) {
                    throw new IllegalArgumentException("The size of object list exceeds the limit.");
                }
            }
        }
        // Byte limits are checked after the count limits, so an over-count list reports its count
        // error first.
        if (transaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list to be verified exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects to be verified exceeds the limit.");
        }
    }

    /**
     * Turns the objects to verify into native handles and runs the transaction natively, or
     * returns true without native work when the operation list is empty.
     */
    private boolean getTransactionResult(Transaction transaction) throws AGConnectCloudDBException {
        List<CloudDBZoneObject> needVerifyObjects = transaction.getNeedVerifyObjects();
        int size = needVerifyObjects.size();
        long[] verifyHandles = new long[size];
        try {
            // 需要校验的对象转换为 native 数据对象，参与事务
            for (int i = 0; i < size; i++) {
                CloudDBZoneObject object = needVerifyObjects.get(i);
                verifyHandles[i] = object.generateDataMap(object);
            }

            //如果transactionList不为空执行事务
            if (!transaction.isTransactionEmpty()) {
                // The array is passed even when empty, so a transaction with only operations and
                // nothing to verify still runs.
                boolean result = nativeRunTransaction(mNativeNSHandle, verifyHandles, transaction.transactionList);
                // Once the native transaction has run, the handles are not released here
                verifyHandles = null;
                return result;
            } else {
                Log.i(TAG, "getTransactionResult: nothing need to execute in the transaction, transaction succeed.");
                return true;
            }
        } finally {
            // 释放掉
            releaseObjects(verifyHandles);
        }
    }

    /**
     * Releases every non-zero handle in the array; null and zero slots are skipped, so partly
     * filled arrays from a failed conversion are handled.
     */
    private void releaseObjects(long[] nativeObjects) {
        if (nativeObjects == null) {
            return;
        }
        for (long handle : nativeObjects) {
            if (handle != 0) {
                CloudDBZoneObject.releaseNativeObject(handle);
            }
        }
    }

    /**
     * Rewrites an INDEX_NOT_FOUND error into one naming the index used by the query's conditions;
     * any other error code is returned unchanged.
     */
    private AGConnectCloudDBException modifyQueryExceptionMessage(
        @NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query, String nameExceptionMsg,
        AGConnectCloudDBException e) {
        int exceptionCode = e.getCode();
        // The new exception keeps the original code, so callers that test the code see the same
        // value.
        if (exceptionCode == ErrorCode.INDEX_NOT_FOUND.getCode()) {
            String exceptionMsg = buildErrorMsgForPaginateQuery(nameExceptionMsg, query.getIndexByQueryCondition());
            return new AGConnectCloudDBException(exceptionMsg, exceptionCode);
        } else {
            return e;
        }
    }

    /**
     * Builds the message for a missing index; with an empty name and index idx it gives "query
     * with pagination from the cloud database failed: idx no such index for query.", and a name N
     * is put after "query ".
     */
    private String buildErrorMsgForPaginateQuery(String exceptionMsg, String index) {
        StringBuilder exceptionBuilder = new StringBuilder();
        exceptionBuilder.append("query ");
        // An empty name adds nothing, which avoids a double space after "query".
        if (!exceptionMsg.isEmpty()) {
            exceptionBuilder.append(exceptionMsg).append(" ");
        }
        exceptionBuilder.append("with pagination from the cloud database failed: ")
            .append(index)
            .append(" no such index for query.");
        return exceptionBuilder.toString();
    }

    /**
     * Returns null once releaseNSResources has run.
     */
    String getID() {
        return mCloudDBZoneID;
    }

    /**
     * Clears only the Java-side handle and id; once the handle is zero every later operation fails
     * in checkCloudDBZoneHandle.
     */
    void releaseNSResources() {
        mNativeNSHandle = 0;
        mCloudDBZoneID = null;
    }

    /**
     * Subscribe snapshot listener handler.
     *
     * @param query    the query
     * @param policy   the policy
     * @param listener the listener
     * @param <T>      the type parameter
     * @return the listener handler
     * @throws AGConnectCloudDBException the ag connect cloud db exception
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(@NonNull CloudDBZoneQuery<T> query,
        @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy, @NonNull OnSnapshotListener<T> listener)
            throws AGConnectCloudDBException {
        // All of the subscription checks below run on the caller's thread and throw at once,
        // unlike the task-based methods.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(listener, "Listener must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");

        // Subscriptions are accepted only in cloud-cache zones; any other sync property throws.
        CloudDBZoneConfig.CloudDBZoneSyncProperty syncProperty = mCloudDBZoneConfig.getSyncProperty();
        if (syncProperty != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }
        // Local-only policy is rejected because a subscription needs a policy that can reach the
        // cloud.
        if (policy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            throw new IllegalArgumentException(
                "Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY is not supported.");
        }
        // The zone handle is checked after the argument and mode checks, so an unopened zone with
        // a bad policy reports the policy error.
        checkCloudDBZoneHandle();

        //生成查询条件
        query.generateQueryCondition();
        // The fetch request must be read after generateQueryCondition so that it carries the
        // condition JSON checked next.
        FetchRequest fetchRequest = query.getFetchRequest();
        try {
            // Both error paths destroy the fetch request before throwing, so a rejected query
            // leaves no native request behind.
            checkSubscribeQuery(fetchRequest.getQueryCondition());
        } catch (JSONException e) {
            fetchRequest.destroy();
            // A malformed or incomplete condition JSON becomes an IllegalArgumentException with no
            // message.
            throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            // A rejected query releases the native request it made.
            fetchRequest.destroy();
            throw e;
        }
        // Runs only after the conditions pass checkSubscribeQuery.
        fetchRequest.generateSnapshotCondition();

        // 向JNI调用添加监听器的方法
        String[] subscriptionId = new String[1];
        // If the native call throws, no handler is made or added to the list.
        nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(), policy.getIndex(), listener,
                subscriptionId);

        // new 一个ListenerHandler实例放入列表中
        ListenerHandler listenerHandler = new ListenerHandler(mNativeNSHandle, subscriptionId[0], callBack);
        // Added so hasSnapshot stays true until the handler's remove callback takes it out.
        listenerHandlers.add(listenerHandler);
        return listenerHandler;
    }

    /**
     * Package-level removal that does the same as the remove callback.
     */
    void remove(ListenerHandler listenerHandler) {
        listenerHandlers.remove(listenerHandler);
    }

    /**
     * True while at least one subscription handler is still registered.
     */
    boolean hasSnapshot() {
        return !listenerHandlers.isEmpty();
    }

    /**
     * Execute upsert task.
     *
     * @param objectList the object list
     * @return the task
     */
    public Task<Integer> executeUpsert(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // Count and type checks throw on the caller's thread; the handle check and native work
        // happen later in the background task.
        CloudDBHelper.checkNotNull(objectList, "The object list must not be null.");
        // A list of 1001 objects is rejected; exactly 1000 is allowed.
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list exceeds the limit.");
        }
        if (!ObjectTypeUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
        // The task runs on a background thread, so a closed zone or an oversized payload fails the
        // task rather than throwing here.
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                // An empty list returns 0 without touching native code.
                if (objectList.isEmpty()) {
                    Log.w(TAG, "executeUpsert: objectList is empty when executeUpsert!");
                    return 0;
                }

                long[] dataMaps = new long[objectList.size()];
                // Reading the type from element 0 is enough because all objects were checked to
                // share one type.
                String objectTypeName = objectList.get(0).getObjectTypeName();
                // May throw IllegalArgumentException, releasing the handles first, if an object
                // cannot be converted or the batch passes 2 MiB in a non-persistent cloud-cache
                // zone.
                generateNativeHandles(objectList, dataMaps);

                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                // The native call gets the handles made above; they are not released here after it
                // returns.
                int result = nativeUpsert(mNativeNSHandle, objectTypeName, dataMaps);
                Log.i(TAG, "executeUpsert: after nativeUpsert!");
                return result;
            }
        });
    }

    /**
     * Execute upsert task.
     *
     * @param object the object
     * @return the task
     */
    public Task<Integer> executeUpsert(@NonNull CloudDBZoneObject object) {
        // Wraps the single object in a one-element list so it goes through the same checks and
        // task as a batch.
        CloudDBHelper.checkNotNull(object, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(object);
        return executeUpsert(objectList);
    }

    /**
     * Execute delete task.
     *
     * @param objectList the object list
     * @return the task
     */
    public Task<Integer> executeDelete(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // Same caller-thread checks as executeUpsert: non-null list, at most 1000 objects, one
        // object type.
        CloudDBHelper.checkNotNull(objectList, "The object list must not be null.");
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list exceeds the limit.");
        }
        if (!ObjectTypeUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        // Deletes follow the same path as upserts: handle check, empty list gives 0, convert to
        // native handles, then the native delete.
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();

                if (objectList.isEmpty()) {
                    Log.w(TAG, "executeDelete: the object list is empty.");
                    return 0;
                }

                // One slot per object; unfilled slots stay 0 if conversion fails.
                long[] dataMaps = new long[objectList.size()];
                String objectTypeName = objectList.get(0).getObjectTypeName();
                generateNativeHandles(objectList, dataMaps);
                Log.i(TAG, "executeDelete: before nativeDelete!");
                int result = nativeDelete(mNativeNSHandle, objectTypeName, dataMaps);
                Log.i(TAG, "executeDelete: after nativeDelete!");
                return result;
            }
        });
    }

    /**
     * Execute delete task.
     *
     * @param object the object
     * @return the task
     */
    public Task<Integer> executeDelete(@NonNull CloudDBZoneObject object) {
        CloudDBHelper.checkNotNull(object, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(object);
        return executeDelete(objectList);
    }

    /**
     * Execute query task.
     *
     * @param <T>    the type parameter
     * @param query  the query
     * @param policy the policy
     * @return the task
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQuery(
        @NonNull CloudDBZoneQuery<T> query, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Only null checks run on the caller's thread; the query conditions are built in the
        // background task.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");

        // 这里也是异步的
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                // Created before the native call so that nativeQueryObjectList can write into it.
                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                query.generateQueryCondition();

                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getFetchRequest();
                    // The object list is tied to the fetch handle before the query fills it.
                    CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());
                    nativeQueryObjectList(mNativeNSHandle, fetchRequest.getFetchHandle(), policy.getIndex(),
                            objectList.getObjectListHandle(), snapshot);
                    Log.i(TAG, "executeQuery: after native query.");
                    snapshot.setSnapshotObjects(objectList);
                } catch (AGConnectCloudDBException e) {
                    // A missing index becomes a pagination error with no aggregate name; other
                    // codes pass through.
                    throw modifyQueryExceptionMessage(query, "", e);
                } finally {
                    // Null when getFetchRequest itself failed, so only a request that was made is
                    // destroyed, whether the query succeeded or not.
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
                return snapshot;
            }
        });
    }

    /**
     * Execute average query task.
     *
     * @param query     the query
     * @param fieldName the field name
     * @param policy    the policy
     * @return the task
     */
    public Task<Double> executeAverageQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                            @NonNull String fieldName, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // The aggregate methods differ only in the aggregate type and in how a null result is
        // turned into the return value.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");

        return Tasks.callInBackground(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    // Builds a fetch request for the AVG aggregate over fieldName.
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.AVG);
                    CloudDBZoneQuery.AggregateQueryResult<Double> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
                    nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), fieldName,
                            policy.getIndex(), AggregateQueryType.AVG.getValue(), queryResult);
                    Number number = queryResult.getNumberResult();
                    // A null result gives 0.0, so an average over no data returns 0.0 instead of
                    // null.
                    return number == null ? 0.0 : number.doubleValue();
                } catch (AGConnectCloudDBException e) {
                    int exceptionCode = e.getCode();
                    // Same rewrite as modifyQueryExceptionMessage, with the AVG name put into the
                    // message.
                    if (exceptionCode == ErrorCode.INDEX_NOT_FOUND.getCode()) {
                        String exceptionMsg = buildErrorMsgForPaginateQuery(AggregateQueryType.AVG.getName(),
                            query.getIndexByQueryCondition());
                        throw new AGConnectCloudDBException(exceptionMsg, exceptionCode);
                    } else {
                        throw e;
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Execute sum query task.
     *
     * @param query     the query
     * @param fieldName the field name
     * @param policy    the policy
     * @return the task
     */
    public Task<Number> executeSumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                        @NonNull String fieldName, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Sum returns the native Number as is, so the task result may be null when the native call
        // sets none.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");

        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.SUM);
                    CloudDBZoneQuery.AggregateQueryResult<Number> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
                    nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), fieldName,
                            policy.getIndex(), AggregateQueryType.SUM.getValue(), queryResult);
                    // No default value is used here, unlike the average query.
                    return queryResult.getNumberResult();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.SUM.getName(), e);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Execute maximum query task.
     *
     * @param query     the query
     * @param fieldName the field name
     * @param policy    the policy
     * @return the task
     */
    public Task<Number> executeMaximumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                            @NonNull String fieldName, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Maximum follows the sum path with the MAX aggregate type.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");

        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.MAX);
                    CloudDBZoneQuery.AggregateQueryResult<Number> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
                    nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), fieldName,
                            policy.getIndex(), AggregateQueryType.MAX.getValue(), queryResult);
                    return queryResult.getNumberResult();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.MAX.getName(), e);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Execute minimal query task.
     *
     * @param query     the query
     * @param fieldName the field name
     * @param policy    the policy
     * @return the task
     */
    public Task<Number> executeMinimalQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                            @NonNull String fieldName, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Minimum follows the sum path with the MIN aggregate type.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");

        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.MIN);
                    CloudDBZoneQuery.AggregateQueryResult<Number> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
                    nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), fieldName,
                            policy.getIndex(), AggregateQueryType.MIN.getValue(), queryResult);
                    return queryResult.getNumberResult();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.MIN.getName(), e);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Execute count query task.
     *
     * @param query     the query
     * @param fieldName the field name
     * @param policy    the policy
     * @return the task
     */
    public Task<Long> executeCountQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                        @NonNull String fieldName, @NonNull CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        // Count follows the same path but converts the result to a Long.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        CloudDBHelper.checkNotNull(policy, "Query policy must not be null.");
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");

        return Tasks.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.COUNT);
                    CloudDBZoneQuery.AggregateQueryResult<Number> queryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
                    nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), fieldName,
                            policy.getIndex(), AggregateQueryType.COUNT.getValue(), queryResult);

                    Number number = queryResult.getNumberResult();
                    // A null result stays null; any other Number is cut to its long value.
                    return number == null ? null : number.longValue();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.COUNT.getName(), e);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Execute query unsynced task.
     *
     * @param <T>   the type parameter
     * @param query the query
     * @return the task
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQueryUnsynced(
        @NonNull CloudDBZoneQuery<T> query) {
        // Only the null check runs on the caller's thread; the pagination check runs inside the
        // task and fails the task instead of throwing here.
        CloudDBHelper.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                FetchRequest fetchRequest = null;
                try {
                    // A query with the pagination flag set is rejected before any fetch request is
                    // made.
                    if (query.getPaginateFlag()) {
                        throw new IllegalArgumentException("The query condition of pagination does not " +
                            "support query of unsynchronized objects.");
                    } else {
                        fetchRequest = query.getFetchRequest();
                        CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());
                        nativeQueryUnsynced(mNativeNSHandle, fetchRequest.getFetchHandle(), objectList.getObjectListHandle());

                        snapshot.setSnapshotObjects(objectList);

                        // Unsynced results come from the device, so the snapshot is always marked
                        // as not from the cloud.
                        snapshot.setIsFromCloud(false);

                        // The snapshot reports pending writes only when at least one unsynced
                        // object was found.
                        snapshot.setHasPendingWrites(objectList.size() != 0);
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
                return snapshot;
            }
        });
    }

    /**
     * Get cloud db zone config cloud db zone config.
     *
     * @return the cloud db zone config
     */
    public CloudDBZoneConfig getCloudDBZoneConfig() {
        // Returns the same config object given to the constructor.
        return mCloudDBZoneConfig;
    }

    /**
     * Run transaction task.
     *
     * @param function the function
     * @return the task
     */
    public Task<Boolean> runTransaction (@NonNull Transaction.Function function) {
        // Function and sync-mode checks throw on the caller's thread.
        CloudDBHelper.checkNotNull(function, "Function must not be null.");
        // Transactions, like subscriptions, need a cloud-cache zone.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Transaction is supported only in cloud cache mode.");
        }
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                checkCloudDBZoneHandle();
                // Runs the retry loop on the background thread; limit errors and native errors
                // fail the task, while a false from the function completes it with false.
                return getCloudDBZoneResult(function);
            }
        });
    }
}
