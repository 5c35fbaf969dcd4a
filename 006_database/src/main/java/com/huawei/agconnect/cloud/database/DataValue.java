package com.huawei.agconnect.cloud.database;

/**
 * One field value as the native engine takes it: a default value of a field, or the value of a
 * query condition.
 */
class DataValue {
    private final Object mValue;

    private long mHandle = 0;

    /**
     * Create a value.
     *
     * @param fieldType the type of the field the value belongs to.
     * @param value the value: a boxed number or Boolean, a String, Text, Date, byte array or the
     *              JSONArray of an In condition.
     */
    DataValue(FieldType fieldType, Object value) {
        this.mValue = value;
    }

    /**
     * Obtain the native form of the value, made on the first call. The schema that takes it as a
     * default value keeps it.
     *
     * @return the native handle.
     */
    long getHandle() {
        if (mHandle == 0) {
            mHandle = nativeCreate(mValue);
        }
        return mHandle;
    }

    /**
     * Obtain the value sent for a field that is stored encrypted. The stand-in engine keeps such
     * fields in their plain form, so the value is its plain string.
     *
     * @param tableName the object type name.
     * @param fieldName the field name.
     * @return the value as the cloud condition carries it.
     */
    String encryptedObject(String tableName, String fieldName) {
        return String.valueOf(mValue);
    }

    private static native long nativeCreate(Object value);
}
