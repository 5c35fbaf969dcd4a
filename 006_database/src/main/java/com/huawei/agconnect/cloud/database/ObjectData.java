package com.huawei.agconnect.cloud.database;

import java.util.Arrays;
import java.util.Date;

/**
 * The column values of one object, in schema order, with the column names. It is handed to the
 * native engine as a whole by {@link #getObjectDataPtr()}; a column never put stays null.
 */
class ObjectData {
    private final Object[] mValues;

    private String[] mNames;

    ObjectData(int totalColumns) {
        mValues = new Object[totalColumns];
        mNames = new String[totalColumns];
    }

    void putNull(int column, int fieldType) {
        mValues[column] = null;
    }

    void putBoolean(int column, boolean value) {
        mValues[column] = value;
    }

    void putInt8(int column, byte value) {
        mValues[column] = value;
    }

    void putInt16(int column, short value) {
        mValues[column] = value;
    }

    void putInt32(int column, int value) {
        mValues[column] = value;
    }

    void putInt64(int column, long value) {
        mValues[column] = value;
    }

    void putFloat(int column, float value) {
        mValues[column] = value;
    }

    void putDouble(int column, double value) {
        mValues[column] = value;
    }

    void putString(int column, String value) {
        mValues[column] = value;
    }

    void putText(int column, String value) {
        mValues[column] = value;
    }

    void putDatetime(int column, Date value) {
        mValues[column] = value;
    }

    void putBlob(int column, byte[] value, int length) {
        mValues[column] = Arrays.copyOf(value, length);
    }

    void setNameTable(String[] names, int count) {
        mNames = Arrays.copyOf(names, count);
    }

    /**
     * Copy the names and values into a native data table, owned from then on by the native object
     * it is put into.
     *
     * @return the native data table.
     */
    long getObjectDataPtr() {
        return nativeCreate(mNames, mValues);
    }

    /**
     * Drop the values of an object that is not handed on. Nothing native is held before
     * {@link #getObjectDataPtr()}.
     */
    void destroy() {
        Arrays.fill(mValues, null);
    }

    private static native long nativeCreate(String[] names, Object[] values);
}
