package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Both forms of one query: the local SQL, built from the parts a {@link CloudDBZoneQuery} sets, with
 * its selection arguments, and the cloud condition JSON. {@link #generateNativeFetchRequest()} hands
 * the SQL to the native engine.
 */
class FetchRequest {
    private final String mTableName;

    private final Class<?> mClazz;

    private StringBuilder mSqlRequest = new StringBuilder();

    private StringBuilder mOrder = new StringBuilder();

    private String mLimit = "";

    private String mOffset = "";

    /**
     * Empty selects every column; an aggregate query sets, for example, "AVG(price)".
     */
    private String mTargetFields = "";

    private String mStashedTargetFields = "";

    private final List<Object> mSelectionArgs = new ArrayList<>();

    private String mQueryCondition = "";

    private long mFetchHandle = 0;

    FetchRequest(String tableName, Class<?> clazz) {
        this.mTableName = tableName;
        this.mClazz = clazz;
    }

    StringBuilder getSqlRequest() {
        return mSqlRequest;
    }

    void setSqlRequest(StringBuilder sqlRequest) {
        this.mSqlRequest = sqlRequest;
    }

    StringBuilder getOrder() {
        return mOrder;
    }

    void setOrder(StringBuilder order) {
        this.mOrder = order;
    }

    void setLimit(String limit) {
        this.mLimit = limit;
    }

    void setOffset(String offset) {
        this.mOffset = offset;
    }

    String getTargetFields() {
        return mTargetFields;
    }

    void setTargetFields(String targetFields) {
        this.mTargetFields = targetFields;
    }

    void stashTargetFields() {
        mStashedTargetFields = mTargetFields;
    }

    void revertTargetFields() {
        mTargetFields = mStashedTargetFields;
    }

    /**
     * Add the value of the next ? placeholder of the SQL.
     *
     * @param arg a boxed number or Boolean, or a String.
     */
    void addSelectionArgs(Object arg) {
        mSelectionArgs.add(arg);
    }

    void setQueryCondition(String queryCondition) {
        this.mQueryCondition = queryCondition;
    }

    String getQueryCondition() {
        return mQueryCondition;
    }

    /**
     * Subscriptions allow EqualTo conditions only, which the SQL already holds, so the stand-in
     * engine keeps no separate form of them.
     */
    void addSubscriptionCondition(SnapshotCondition condition) {
    }

    /**
     * The stand-in engine runs a subscription's SQL again after each write to its table, so no
     * further condition is generated.
     */
    void generateSnapshotCondition() {
    }

    /**
     * Hand the SQL and its arguments to the native engine, replacing the handle made before. The
     * table name is quoted, as the engine creates it, so that a name such as Order is no keyword.
     */
    void generateNativeFetchRequest() {
        destroy();
        String target = mTargetFields.isEmpty() ? "*" : mTargetFields;
        String sql = "SELECT " + target + " FROM \"" + mTableName + "\" WHERE 1=1" + mSqlRequest + mOrder + mLimit
            + mOffset;
        mFetchHandle = nativeCreate(mTableName, mClazz, sql, mSelectionArgs.toArray());
    }

    long getFetchHandle() {
        return mFetchHandle;
    }

    void destroy() {
        if (mFetchHandle != 0) {
            nativeDestroy(mFetchHandle);
            mFetchHandle = 0;
        }
    }

    private static native long nativeCreate(String tableName, Class<?> clazz, String sql, Object[] args);

    private static native void nativeDestroy(long handle);

    /**
     * One EqualTo condition of a subscription.
     */
    static class SnapshotCondition {
        private final String mFieldName;

        private final FieldType mFieldType;

        private final String mQueryType;

        private final DataValue mValue;

        SnapshotCondition(String fieldName, FieldType fieldType, String queryType, DataValue value) {
            this.mFieldName = fieldName;
            this.mFieldType = fieldType;
            this.mQueryType = queryType;
            this.mValue = value;
        }
    }
}
