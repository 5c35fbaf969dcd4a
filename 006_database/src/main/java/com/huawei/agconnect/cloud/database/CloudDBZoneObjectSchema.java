/*
 * Turns a CloudDBZoneObject subclass into a native table schema by reflecting over its declared
 * fields. build runs the checks in order: validCheck, validPrimaryKeys and verifyIndex look at the
 * class as a whole, and only then is a native schema allocated. It then appends the rowid field,
 * each user field as a FieldInfo carrying its annotations, and finally nine system fields. Every
 * FieldInfo and the schema wrap native handles. Each setter writes straight through to native
 * memory, so the order of addFieldInfo calls is the column order the native side receives.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Mapping table for class annotation and natural base storage feature
 *
 */
class CloudDBZoneObjectSchema {

    private static final String TAG = "CloudDBZoneObjectSchema";

    /**
     * Bounds for the class simple name; NAME_CHECKER also caps length at 30, but this explicit
     * check logs the specific reason first.
     */
    private static final int TABLE_NAME_MAX_LENGTH = 30;

    private static final int TABLE_NAME_MIN_LENGTH = 1;

    private static final int FIELD_NAME_MAX_LENGTH = 30;

    private static final int FIELD_NAME_MIN_LENGTH = 1;

    /**
     * Most fields one composite index may list; verifyIndex rejects a sixth.
     */
    private static final int MAX_COMPOSITE_INDEX_SIZE = 5;

    /**
     * Most distinct index names one class may declare.
     */
    private static final int MAX_COMPOSITE_INDEX_COUNT = 48;

    private static final int MAX_PRIMARYKEY_FIELDS_COUNT = 5;

    /**
     * Limit on user fields whose type maps to STRING; system string fields are added outside the
     * counting loop and are not counted.
     */
    private static final int MAX_STRING_TYPE_FIELDS_COUNT = 100;

    private static final int DEFAULT_COLLECTION_LENGTH = 16;

    /**
     * Accepts a single letter, or 2 to 30 characters that start with a letter, end with a letter
     * or digit and have only letters, digits or underscores between; for example "user_id" passes
     * and "name_" fails.
     */
    private static final Pattern NAME_CHECKER =
        Pattern.compile("(^[a-zA-Z][A-Za-z0-9_]{0,28}[A-Za-z0-9]$)|(^[a-zA-Z]$)");

    /**
     * Looser than NAME_CHECKER: 1 to 30 characters, letter first, and a trailing underscore is
     * allowed, so "idx_" passes.
     */
    private static final Pattern INDEX_NAME_CHECKER = Pattern.compile("^[a-zA-Z][A-Za-z0-9_]{0,29}$");

    /**
     * Native schema handle; zero once releaseBuffer has run.
     */
    private long mSchemaPtr;

    /**
     * Only build calls this, after all class-level validation has passed, so a rejected class
     * never allocates native memory.
     */
    private CloudDBZoneObjectSchema(String tableName, String objectType) {
        mSchemaPtr = nativeCreateSchema(tableName, objectType);
    }

    /**
     * Build Table Schema
     *
     * @param objectTypeClass: natural base object type
     * @return Database object type schema
     */
    static CloudDBZoneObjectSchema build(Class<? extends CloudDBZoneObject> objectTypeClass) {
        // The simple name becomes the table name and is validated; the canonical name is passed
        // separately as the object type.
        String tableName = objectTypeClass.getSimpleName();
        Log.d(TAG, "build: start build schema of " + tableName);
        // getDeclaredFields returns only fields declared on this class, not inherited ones, and
        // their order decides column order after rowid.
        Field[] fields = objectTypeClass.getDeclaredFields();
        // Class-level checks throw IllegalArgumentException before the native schema exists, so
        // these failures need no cleanup.
        validCheck(tableName, fields);
        validPrimaryKeys(objectTypeClass);
        verifyIndex(objectTypeClass);
        CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(tableName, objectTypeClass.getCanonicalName());
        // rowid is added before any user field, making it the first column.
        addRowIdField(schema);
        int stringFieldCount = 0;
        try {
            for (Field field : fields) {
                String fieldName = field.getName();
                if (!isFieldNameValid(fieldName)) {
                    throw new IllegalArgumentException("Field name " + fieldName + " is invalid.");
                }
                verifyField(objectTypeClass, field);
                // check whether exceed string field count.
                if (CloudDBHelper.toFieldType(field.getGenericType().toString()) == FieldType.OBJECT_FIELD_TYPE_STRING) {
                    ++stringFieldCount;
                    if (stringFieldCount > MAX_STRING_TYPE_FIELDS_COUNT) {
                        throw new IllegalArgumentException("The count of string type field exceeds the limit.");
                    }
                }
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setFieldName(fieldName);
                // The enum is converted to its int value for the native layer; verifyField has
                // already rejected INVALID types.
                fieldInfo.setFieldType(CloudDBHelper.toFieldType(field.getGenericType().toString()).getValue());
                fieldInfo.setPrimaryKey(ModelAnnotationUtil.isPrimaryKey(objectTypeClass, field));
                fieldInfo.setNotNull(ModelAnnotationUtil.isNotNull(objectTypeClass, field));
                // All index names that mention this field are attached to its FieldInfo.
                List<String> indexes = ModelAnnotationUtil.getIndexNamesForField(objectTypeClass, field);
                buildFieldIndexName(indexes, fieldInfo);
                DataValue defaultValue = ModelAnnotationUtil.getDefaultValue(field);
                fieldInfo.setDefaultValue(defaultValue);
                boolean isEncrypted = ModelAnnotationUtil.isEntireEncrypted(field);
                fieldInfo.setEncrypted(isEncrypted);
                schema.addFieldInfo(fieldInfo);
            }
        } catch (IllegalArgumentException e) {
            // A rejected field releases the native schema made above before the exception leaves.
            schema.releaseBuffer();
            // Rethrowing after release leaves mSchemaPtr at zero, so the caller never receives a
            // half-built schema.
            throw e;
        }
        // System fields follow all user fields, so their positions shift with the number of user
        // fields.
        addDefaultField(schema);
        return schema;
    }

    /**
     * Passes each index name to setIndex in list order; setIndex silently skips null or empty
     * names.
     */
    private static void buildFieldIndexName(List<String> indexes, FieldInfo fieldInfo) {
        if (indexes.isEmpty()) {
            return;
        }
        for (String index : indexes) {
            fieldInfo.setIndex(index);
        }
    }

    /**
     * Verify the primary key of class information
     *
     * @param objectTypeClass: natural base object type
     */
    static void validPrimaryKeys(Class<? extends CloudDBZoneObject> objectTypeClass) {
        List<String> primaryKeys = ModelAnnotationUtil.getPrimaryKeys(objectTypeClass);
        if (primaryKeys.isEmpty()) {
            throw new IllegalArgumentException("The class " + objectTypeClass.getSimpleName()
                + " does not have primary key.");
        }
        if (primaryKeys.size() > MAX_PRIMARYKEY_FIELDS_COUNT) {
            throw new IllegalArgumentException("The count of primary key exceeds the limit.");
        }
    }

    /**
     * Validates the class's index map, where each key is an index name and each value lists its
     * fields: at most 48 names, each matching INDEX_NAME_CHECKER, and at most five fields per
     * index.
     */
    private static void verifyIndex(Class<? extends CloudDBZoneObject> objectTypeClass) {
        Map<String, List<String>> compositeIndexes = ModelAnnotationUtil.getIndexes(objectTypeClass);
        if (compositeIndexes.size() > MAX_COMPOSITE_INDEX_COUNT) {
            throw new IllegalArgumentException("The count of index exceeds the limit.");
        }
        for (Map.Entry<String, List<String>> entry : compositeIndexes.entrySet()) {
            String index = entry.getKey();
            if (!isIndexNameValid(index)) {
                Log.e(TAG, "build: index name \"" + index + "\" is invalid.");
                throw new IllegalArgumentException("Index name " + index + " is invalid.");
            }
            if (entry.getValue().size() > MAX_COMPOSITE_INDEX_SIZE) {
                throw new IllegalArgumentException("The count of field in " + index + " index exceeds the limit.");
            }
        }
    }

    /**
     * The result serves as both message prefix and flag: Date, ByteArray and Text give a prefix
     * ending in a space, and any other type gives a zero-length string, which verifyField reads as
     * "no extra restrictions".
     */
    private static String generateErrorMsgPrefix(FieldType type) {
        String typeName = "";
        switch (type) {
            case OBJECT_FIELD_TYPE_DATE:
                typeName = "Date type ";
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                typeName = "ByteArray type ";
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                typeName = "Text type ";
                break;
            default:
                break;
        }
        return typeName;
    }

    private static void verifyField(Class<? extends CloudDBZoneObject> objectTypeClass, Field field) {
        String fieldName = field.getName();
        FieldType fieldType = CloudDBHelper.toFieldType(field.getGenericType().toString());
        boolean isNotNull = false;

        // The NotNull annotation is read directly from the field.
        if (field.getAnnotation(NotNull.class) != null) {
            isNotNull = true;
        }
        boolean haveDefaultValue = ModelAnnotationUtil.hasDefaultValue(field);
        boolean isPrimaryKey = ModelAnnotationUtil.isPrimaryKey(objectTypeClass, field);
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_INVALID) {
            Log.e(TAG, "verifyField: the type of " + fieldName + " field is not supported.");
            throw new IllegalArgumentException("The type of " + fieldName + " field is not supported.");
        }
        String typeName = generateErrorMsgPrefix(fieldType);
        // Only the three restricted types enter this block.
        if (typeName.length() > 0) {
            if (isNotNull) {
                Log.e(TAG, "verifyField: " + typeName + "can not be set as not null value.");
                throw new IllegalArgumentException(typeName + "can not be set as not null value.");
            }
            if (haveDefaultValue) {
                Log.e(TAG, "verifyField: " + typeName + "can not be set as default value.");
                throw new IllegalArgumentException(typeName + "can not be set as default value.");
            }
            if (isPrimaryKey) {
                throw new IllegalArgumentException(typeName + "can not be set as primary key.");
            }
        }
        if (isPrimaryKey && haveDefaultValue) {
            Log.e(TAG, "verifyField: the primary key is forbidden to set default value.");
            throw new IllegalArgumentException("The primary key is forbidden to set default value.");
        }
        // Primary keys are exempt from needing a default; the check above forbids them one.
        if (isNotNull && !haveDefaultValue && !isPrimaryKey) {
            Log.e(TAG, "verifyField: the field should be set default value while it is set not null.");
            throw new IllegalArgumentException("The field should be set default value while it is set not null.");
        }
    }

    /**
     * Rejects a bad table name first, then a class with no declared fields.
     */
    private static void validCheck(String tableName, Field[] fields) {
        if (!isObjectTypeNameValid(tableName)) {
            throw new IllegalArgumentException("The object name is invalid.");
        }
        if (fields.length == 0) {
            Log.e(TAG, "validCheck: the class of object type to be created has no field.");
            throw new IllegalArgumentException("The object type does not define any field.");
        }
    }

    /**
     * rowid is a long, neither key nor not-null, with default 0; setIndex(null) here does nothing,
     * so the field gets no index.
     */
    private static void addRowIdField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.ROW_ID);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * The call order fixes the column order of the nine system fields after the user fields;
     * reordering these calls changes the native layout.
     */
    private static void addDefaultField(CloudDBZoneObjectSchema schema) {
        addVersionField(schema);
        addChangedField(schema);
        addSyncStatusField(schema);
        addDeleteStatusField(schema);
        addSyncOperationTypeField(schema);
        addAccessTimeField(schema);
        addOperationTimeField(schema);
        addCreatorField(schema);
        addLastModifierField(schema);
    }

    private static void addVersionField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.VERSION);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * The default is a zero-length byte array, not null, so setDefaultValue does pass it to the
     * native side.
     */
    private static void addChangedField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.CHANGED_FIELDS_BITMAP);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY, new byte[0]);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * Byte field with default 1, unlike OPERATION_TYPE below, whose default is 0.
     */
    private static void addSyncStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.SYNC_STATUS);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 1);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    private static void addDeleteStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.DELETED);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BOOLEAN, false);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    private static void addSyncOperationTypeField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.OPERATION_TYPE);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 0);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    private static void addAccessTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.ACCESS_TIME);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    private static void addOperationTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.OPERATION_TIME);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L);
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * Creator defaults to the string "0".
     */
    private static void addCreatorField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.CREATOR);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "0");
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * Last modifier defaults to a zero-length string.
     */
    private static void addLastModifierField(CloudDBZoneObjectSchema schema) {
        FieldInfo field = new FieldInfo();
        field.setFieldName(SystemFields.LAST_MODIFIER);
        field.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        field.setPrimaryKey(false);
        field.setNotNull(false);
        field.setIndex(null);
        DataValue defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "");
        field.setDefaultValue(defaultValue);
        schema.addFieldInfo(field);
    }

    /**
     * Exact, case-sensitive lookup in SYSTEM_FIELDS, so "RowId" is not treated as reserved here.
     */
    private static boolean isSystemField(String fieldName) {
        return SystemFields.SYSTEM_FIELDS.contains(fieldName);
    }

    /**
     * Checks run in order: null or empty, length 1 to 30, reserved system name, then NAME_CHECKER;
     * for example "rowid" passes the regex but fails the reserved check, and a 31-character name
     * fails on length.
     */
    private static boolean isFieldNameValid(String name) {
        if (CloudDBHelper.isNullOrEmpty(name)) {
            Log.w(TAG, "isFieldNameValid: field name " + name + " is invalid.");
            return false;
        }
        int len = name.length();
        if (len > FIELD_NAME_MAX_LENGTH || len < FIELD_NAME_MIN_LENGTH) {
            Log.w(TAG, "isFieldNameValid: the length of field name must be between 1 and 30.");
            return false;
        }
        if (isSystemField(name)) {
            Log.w(TAG, "isFieldNameValid: prohibit using system predefined field: " + name);
            return false;
        }
        return NAME_CHECKER.matcher(name).matches();
    }

    /**
     * Same as isFieldNameValid but without the reserved-name check, so a class may share a name
     * with a system field.
     */
    private static boolean isObjectTypeNameValid(String name) {
        if (CloudDBHelper.isNullOrEmpty(name)) {
            Log.w(TAG, "isObjectTypeNameValid: object type name:" + name + " is invalid.");
            return false;
        }
        int len = name.length();
        if (len > TABLE_NAME_MAX_LENGTH || len < TABLE_NAME_MIN_LENGTH) {
            Log.w(TAG, "isObjectTypeNameValid: the length of object type name must be between 1 and 30.");
            return false;
        }
        return NAME_CHECKER.matcher(name).matches();
    }

    /**
     * A null name counts as valid; only non-null names are matched against INDEX_NAME_CHECKER.
     */
    private static boolean isIndexNameValid(String name) {
        if (name == null) {
            return true;
        }
        return INDEX_NAME_CHECKER.matcher(name).matches();
    }

    /**
     * Looks only at fields declared on the given class and turns NoSuchFieldException into
     * IllegalArgumentException; a null name reaches getDeclaredField as is.
     */
    static Field getFieldByName(String fieldName, Class<? extends CloudDBZoneObject> type) {
        try {
            return type.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
    }

    /**
     * Raw native handle for other native calls; it reads as zero after releaseBuffer.
     */
    long getSchemaPtr() {
        return mSchemaPtr;
    }

    String getSchemaName() {
        return nativeGetSchemaName(mSchemaPtr);
    }

    /**
     * Passes the FieldInfo's native handle, read from the nested class's private field.
     */
    void addFieldInfo(FieldInfo field) {
        nativeAddFieldInfo(mSchemaPtr, field.nativeHandle);
    }

    /**
     * Can be called more than once: the zero check skips nativeDestroy on later calls, and the
     * pointer is always zeroed.
     */
    void releaseBuffer() {
        if (mSchemaPtr != 0) {
            nativeDestroy(mSchemaPtr);
        }
        mSchemaPtr = 0;
    }

    private static native long nativeCreateSchema(String name, String objectType);

    private static native String nativeGetSchemaName(long handle);

    private static native void nativeAddFieldInfo(long handle, long field);

    private static native void nativeDestroy(long handle);

    /** Field definition of a table schema */
    static class FieldInfo {
        /**
         * Native field-definition handle that every accessor below reads or writes.
         */
        private long nativeHandle;

        FieldInfo() {
            nativeHandle = nativeCreateFieldInfo();
        }

        /**
         * A zero handle allocates a new native field; any other value is adopted as an existing
         * handle.
         */
        FieldInfo(long handle) {
            if (handle == 0) {
                nativeHandle = nativeCreateFieldInfo();
            } else {
                nativeHandle = handle;
            }
        }

        String getFieldName() {
            return nativeGetFieldName(nativeHandle);
        }

        void setFieldName(String fieldName) {
            nativeSetFieldName(nativeHandle, fieldName);
        }

        int getFieldType() {
            return nativeGetFieldType(nativeHandle);
        }

        void setFieldType(int fieldType) {
            nativeSetFieldType(nativeHandle, fieldType);
        }

        boolean isPrimaryKey() {
            return nativeIsPrimeKey(nativeHandle);
        }

        void setPrimaryKey(boolean isKey) {
            nativeSetPrimeKey(nativeHandle, isKey);
        }

        boolean isNotNull() {
            return nativeIsNotNull(nativeHandle);
        }

        void setNotNull(boolean isNotNull) {
            nativeSetNotNull(nativeHandle, isNotNull);
        }

        boolean isEncrypted() {
            return nativeGetEncrypted(nativeHandle);
        }

        void setEncrypted(boolean isEncrypted) {
            nativeSetEncrypted(nativeHandle, isEncrypted);
        }

        boolean isIndex() {
            return nativeIsIndex(nativeHandle);
        }

        /**
         * Null or empty names are ignored, so the system-field adders' setIndex(null) calls leave
         * the field without an index.
         */
        void setIndex(String index) {
            if (CloudDBHelper.isNullOrEmpty(index)) {
                return;
            }
            nativeSetIndexName(nativeHandle, index);
        }

        /**
         * A null value leaves the native default unset; otherwise the DataValue's own handle is
         * passed on.
         */
        void setDefaultValue(DataValue value) {
            if (value == null) {
                return;
            }
            nativeSetDefaultValue(nativeHandle, value.getHandle());
        }

        private native long nativeCreateFieldInfo();

        private native void nativeSetIndexName(long handle, String name);

        private native String nativeGetFieldName(long handle);

        private native void nativeSetFieldName(long handle, String name);

        private native int nativeGetFieldType(long handle);

        private native void nativeSetFieldType(long handle, int fieldType);

        private native boolean nativeIsPrimeKey(long handle);

        private native void nativeSetPrimeKey(long handle, boolean isKey);

        private native boolean nativeIsNotNull(long handle);

        private native void nativeSetNotNull(long handle, boolean isNotNull);

        private native boolean nativeIsIndex(long handle);

        private native void nativeSetDefaultValue(long handle, long dataValue);

        private native void nativeSetEncrypted(long handle, boolean isEncrypt);

        private native boolean nativeGetEncrypted(long handle);
    }

    /** System default reserved field */
    static class SystemFields {
        /** predefine system field */
        static String ROW_ID = "rowid";

        /**
         * The system-field name constants are used only when adding fields; reserved-name checks
         * use SYSTEM_FIELDS instead.
         */
        static String VERSION = "naturalbase_version";

        static String CHANGED_FIELDS_BITMAP = "naturalbase_changedfieldsbitmap";

        static String SYNC_STATUS = "naturalbase_syncstatus";

        static String DELETED = "naturalbase_deleted";

        static String OPERATION_TYPE = "naturalbase_operationtype";

        static String ACCESS_TIME = "naturalbase_accesstime";

        static String OPERATION_TIME = "naturalbase_operationtime";

        static String CREATOR = "naturalbase_creator";

        static String LAST_MODIFIER = "naturalbase_lastmodifier";

        /** reserve preset field number */
        static int RESERVED_FIELD_LIMIT = 10;

        /**
         * User field names may not use these. The set includes rowid, which addRowIdField adds, and
         * two names, naturalbase_ttl and natural_version_index, that no method here adds.
         */
        static final String[] SYSTEM_FIELD_NAMES = { "rowid", "naturalbase_version", "naturalbase_changedfieldsbitmap",
            "naturalbase_syncstatus", "naturalbase_deleted", "naturalbase_operationtype", "naturalbase_accesstime",
            "naturalbase_operationtime", "naturalbase_creator", "naturalbase_lastmodifier", "naturalbase_ttl",
            "natural_version_index" };

        /**
         * Built once from the literal array, not from the mutable static names above, so
         * reassigning those names does not change which field names isFieldNameValid reserves.
         */
        static final Set<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList(SYSTEM_FIELD_NAMES));
    }
}
