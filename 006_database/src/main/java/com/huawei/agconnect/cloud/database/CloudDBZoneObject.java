package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;

/**
 * CloudDBZoneObject of entity class
 *
 */
public abstract class CloudDBZoneObject {
    /**
     * Log tag of this class.
     */
    private static final String TAG = CloudDBZoneObject.class.getSimpleName();

    /**
     * Maximum capacity of a single entity.
     */
    private static final int MAX_OBJECT_SIZE = 2 * 1024 * 1024;

    /**
     * Name of objectType.
     */
    private final String entityName;

    /**
     * Package name.
     */
    private final String packageName;

    /**
     * The delta version of NB
     */
    long mVersion;

    /**
     * Size of object.
     */
    private long mObjectSize;

    /**
     * This interface is used to invoke the method in c++.
     *
     * @param entityName name of entity.
     * @param packageName name of entity class package.
     * @param objectSize size of object.
     * @return Handle of object's data.
     */
    private static native long nativeCreate(String entityName, String packageName, long objectSize);

    /**
     * This interface is used to invoke the method in c++.
     *
     * @param nativeObject native handle.
     * @param dataTable datatable of object.
     */
    private static native void nativePutNBObjectData(long nativeObject, long dataTable);

    /**
     * This interface is used to invoke the method in c++.
     *
     * @param nativeObject native handle.
     */
    private static native void nativeDestroy(long nativeObject);

    /**
     * create CloudDBZoneObject of entity class
     * @param classType the CloudDBZoneObject class.
     */
    protected CloudDBZoneObject(Class<? extends CloudDBZoneObject> classType) {
        // entityName is the simple class name, while packageName holds the fully qualified
        // canonical name. The canonical name is null for anonymous and local classes.
        this.entityName = classType.getSimpleName();
        this.packageName = classType.getCanonicalName();
        this.mVersion = 0;

    }

    /**
     * release the native handle of object.
     *
     * @param nativeObject the native handle of object.
     */
    static void releaseNativeObject(long nativeObject) {
        nativeDestroy(nativeObject);
    }

    /**
     * Create the object of native handle.
     *
     * @return Handle of object's data.
     */
    private long createNativeObject() {
        // A native result of 0 means creation failed, and it is reported as IllegalStateException.
        long nativeObject = nativeCreate(entityName, packageName, mObjectSize);
        if (nativeObject != 0) {
            return nativeObject;
        }
        throw new IllegalStateException("Create native object failed.");
    }

    /**
     * Put the object version to database.
     *
     * @param deltaVersion The delta version of NB
     */
    private void setObjectVersion(long deltaVersion) {
        mVersion = deltaVersion;
    }

    /**
     * Mark a field that can be accessed by reflection
     *
     * @param field The field which to be accessed
     */
    private void doPrivileged(final Field field) {
        // Makes private fields of the subclass readable through reflection before their values are
        // read.
        AccessController.doPrivileged(new PrivilegedAction<Field>() {
            @Override
            public Field run() {
                field.setAccessible(true);
                return field;
            }
        });
    }

    /**
     * Put default field names into the field name list
     *
     * @param entityFieldCount Indicates the basic length of fields in the entity class
     * @param fieldNameList List of field names that are mapped to the values.
     */
    private void addDefaultFieldNames(int entityFieldCount, String[] fieldNameList) {
        // Column layout: index 0 is the leading system field, 1..n are entity fields, and n+1..n+9
        // are system fields. Writing n+9 requires RESERVED_FIELD_LIMIT to be at least 10. With n =
        // 3, the version goes to index 4 and the other system names go to 5..12.
        fieldNameList[entityFieldCount + 1] = CloudDBZoneObjectSchema.SystemFields.VERSION;
        fieldNameList[entityFieldCount + 2] = CloudDBZoneObjectSchema.SystemFields.CHANGED_FIELDS_BITMAP;
        fieldNameList[entityFieldCount + 3] = CloudDBZoneObjectSchema.SystemFields.SYNC_STATUS;
        fieldNameList[entityFieldCount + 4] = CloudDBZoneObjectSchema.SystemFields.DELETED;
        fieldNameList[entityFieldCount + 5] = CloudDBZoneObjectSchema.SystemFields.OPERATION_TYPE;
        fieldNameList[entityFieldCount + 6] = CloudDBZoneObjectSchema.SystemFields.ACCESS_TIME;
        fieldNameList[entityFieldCount + 7] = CloudDBZoneObjectSchema.SystemFields.OPERATION_TIME;
        fieldNameList[entityFieldCount + 8] = CloudDBZoneObjectSchema.SystemFields.CREATOR;
        fieldNameList[entityFieldCount + 9] = CloudDBZoneObjectSchema.SystemFields.LAST_MODIFIER;
    }

    /**
     * Check the validation of object size
     */
    private void checkObjectSizeValidate() {
        // The limit is strict. A size of exactly 2 MiB (2097152 bytes) is rejected.
        if (mObjectSize < MAX_OBJECT_SIZE) {
            return;
        }
        throw new IllegalArgumentException("The capacity of object exceeds the limit.");
    }

    /**
     * Put values into the object to the corresponding data table.
     *
     * @param columnIndex The field in the column where the field is located.
     * @param field data domain object
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void assignObjectData(int columnIndex, Field field, Object fieldVal, ObjectData objectData) {
        Type type = field.getGenericType();
        FieldType fieldType = CloudDBHelper.toFieldType(type.toString());
        // A null value is stored as null with the invalid type and adds nothing to mObjectSize.
        if (fieldVal == null) {
            objectData.putNull(columnIndex, FieldType.OBJECT_FIELD_TYPE_INVALID.getValue());
            return;
        }
        // Types without a case write nothing to the column and add nothing to the size.
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                putBooleanToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                putByteToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                putShortToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_INT:
                putIntegerToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_LONG:
                putLongToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                putFloatToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                putDoubleToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                putBlobToObjectData(columnIndex, fieldVal, type, objectData);
                break;
            case OBJECT_FIELD_TYPE_STRING:
                putStringToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_DATE:
                putDateToObjectData(columnIndex, fieldVal, objectData);
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                // A TEXT field whose value is not a Text instance is skipped without error.
                if (fieldVal instanceof Text) {
                    putTextToObjectData(columnIndex, (Text) fieldVal, objectData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Put boolean values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putBooleanToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Boolean type occupies one byte.
        mObjectSize++;
        // parseBoolean never throws. Any string other than "true", in any letter case, becomes
        // false.
        objectData.putBoolean(columnIndex, Boolean.parseBoolean(fieldVal.toString()));
    }

    /**
     * Put Int8 values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putByteToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Byte type occupies one byte.
        mObjectSize++;
        objectData.putInt8(columnIndex, Byte.valueOf(fieldVal.toString()));
    }

    /**
     * Put Int16 values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putShortToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Short type occupies two bytes.
        mObjectSize += 2;
        objectData.putInt16(columnIndex, Short.parseShort(fieldVal.toString()));
    }

    /**
     * Put Int32 values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putIntegerToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Int type occupies four bytes.
        mObjectSize += 4;
        // Values are parsed from toString(). A mismatched value throws NumberFormatException, an
        // IllegalArgumentException, so generateDataMap frees objectData before rethrowing.
        objectData.putInt32(columnIndex, Integer.parseInt(fieldVal.toString()));
    }

    /**
     * Put Int64 values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putLongToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Long type occupies eight bytes.
        mObjectSize += 8;
        objectData.putInt64(columnIndex, Long.parseLong(fieldVal.toString()));
    }

    /**
     * Put Float values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putFloatToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Float data occupies four bytes.
        mObjectSize += 4;
        objectData.putFloat(columnIndex, Float.parseFloat(fieldVal.toString()));
    }

    /**
     * Put double values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putDoubleToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Double data occupies eight bytes.
        mObjectSize += 8;
        objectData.putDouble(columnIndex, Double.parseDouble(fieldVal.toString()));
    }

    /**
     * Put string values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putStringToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // String.valueOf never returns null here, because null values were already handled in
        // assignObjectData.
        String fieldStr = checkStringValue(String.valueOf(fieldVal));
        objectData.putString(columnIndex, fieldStr);
    }

    /**
     * Put Text values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     * @throws IllegalArgumentException It is thrown when null exists in the string field.
     */
    private void putTextToObjectData(int columnIndex, Text fieldVal, ObjectData objectData) {
        String fieldTxt = fieldVal.get();
        if (null != fieldTxt) {
            CloudDBHelper.checkNoNullChar(fieldTxt);
            // Size is counted in encoded bytes, not chars; for example, "é" counts 2 bytes in
            // UTF-8. A Text holding null writes nothing to its column and adds nothing to the
            // size.
            mObjectSize += fieldTxt.getBytes(Charset.defaultCharset()).length;
            objectData.putText(columnIndex, fieldTxt);
        }
    }

    /**
     * Put date values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param objectData Carrier of object data
     */
    private void putDateToObjectData(int columnIndex, Object fieldVal, ObjectData objectData) {
        // Date type occupies the length of the object to be string.
        mObjectSize += fieldVal.toString().getBytes(Charset.defaultCharset()).length;
        // The size added depends on the length of Date.toString(), which includes the time zone
        // name.
        objectData.putDatetime(columnIndex, (Date)fieldVal);
    }

    /**
     * Put blob values into the object to the corresponding data table.
     *
     * @param columnIndex The integer data entered into the data table.
     * @param fieldVal The field value to be entered into the object.
     * @param type The field type of field.
     * @param objectData Carrier of object data
     */
    private void putBlobToObjectData(int columnIndex, Object fieldVal, Type type, ObjectData objectData) {
        // A non-array value writes nothing. Each element counts one byte toward the size.
        if (fieldVal.getClass().isArray()) {
            int len = Array.getLength(fieldVal);
            mObjectSize += len;
            byte[] byteValue = new byte[len];
            // Boxed Byte[] elements are converted through toString and parse. Primitive byte[]
            // elements are read directly.
            boolean isByteObjectArray = "class [Ljava.lang.Byte;".equals(type.toString());
            for (int i = 0; i < len; i++) {
                if (isByteObjectArray) {
                    byteValue[i] = Byte.parseByte(Array.get(fieldVal, i).toString());
                } else {
                    byteValue[i] = Array.getByte(fieldVal, i);
                }
            }
            objectData.putBlob(columnIndex, byteValue, len);
        }
    }

    /**
     * Check String Value
     *
     * @param fieldVal The field value to be entered into the object.
     * @return fieldStr After detection.
     */
    private String checkStringValue(String fieldVal) {
        // The 200 limit counts chars and is checked before the byte count. For example, 200
        // three-byte chars are accepted and add 600 bytes to the size.
        if (fieldVal.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
        CloudDBHelper.checkNoNullChar(fieldVal);
        mObjectSize += fieldVal.getBytes(Charset.defaultCharset()).length;
        return fieldVal;
    }

    /**
     * Obtain type name of object.
     *
     * @return type name of data.
     */
    public String getObjectTypeName() {
        return entityName;
    }

    /**
     * Obtain the size of the object.
     *
     * @return size of the object.
     */
    long getObjectSize() {
        return mObjectSize;
    }

    /**
     * Get package name of object type.
     *
     * @return name of package.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Data domain of the object.
     *
     * @param cloudDBZoneObject data domain object
     * @return dataTableHandle
     * @throws IllegalArgumentException It is thrown when an illegal field is passed in.
     */
    long generateDataMap(CloudDBZoneObject cloudDBZoneObject) throws IllegalArgumentException {
        // Only fields declared on the concrete class are read, including static and synthetic
        // ones. Inherited fields are not read. Column indexes follow the order reflection returns.
        Field[] fields = cloudDBZoneObject.getClass().getDeclaredFields();
        int entityFieldCount = fields.length;
        int totalSize = entityFieldCount + CloudDBZoneObjectSchema.SystemFields.RESERVED_FIELD_LIMIT;
        ObjectData objectData = new ObjectData(totalSize);
        String[] fieldNameList = new String[totalSize];
        fieldNameList[0] = CloudDBZoneObjectSchema.SystemFields.ROW_ID;
        // The size is reset so repeated calls on the same object do not accumulate.
        mObjectSize = 0;
        // Entity fields start at column 1 because column 0 holds the leading system field.
        for (int index = 1; index <= entityFieldCount; index++) {
            try {
                Field field = fields[index - 1];
                doPrivileged(field);
                fieldNameList[index] = field.getName();
                try {
                    assignObjectData(index, field, field.get(cloudDBZoneObject), objectData);
                } catch (IllegalAccessException error) {
                    Log.w(TAG, "generateDataMap: " + error.getMessage());
                }
            } catch (IllegalArgumentException error) {
                // Frees the native data before rethrowing. This covers both parse failures and
                // string checks.
                objectData.destroy();
                throw error;
            }
        }
        try {
            // The size is checked only after all fields are added. It excludes the version and the
            // other system fields.
            checkObjectSizeValidate();
        } catch (IllegalArgumentException error) {
            objectData.destroy();
            throw error;
        }
        // The version goes into the first system slot, after the size check, and is not counted in
        // mObjectSize.
        objectData.putInt64(entityFieldCount + 1, cloudDBZoneObject.mVersion);
        addDefaultFieldNames(entityFieldCount, fieldNameList);
        objectData.setNameTable(fieldNameList, totalSize);
        // Names are set before the native object is created. Release the returned handle with
        // releaseNativeObject.
        long nativeObject = createNativeObject();
        nativePutNBObjectData(nativeObject, objectData.getObjectDataPtr());
        return nativeObject;
    }

    /**
     * Check the validity of String field values.
     *
     * @param cloudDBZoneObject data domain object
     * @throws IllegalArgumentException It is thrown when null exists in the string field.
     */
    void checkStringFieldValid(CloudDBZoneObject cloudDBZoneObject) throws IllegalArgumentException {
        // Runs the same string checks without touching mObjectSize or creating any native data.
        Field[] fields = cloudDBZoneObject.getClass().getDeclaredFields();
        int entityFieldCount = fields.length;
        for (int index = 0; index < entityFieldCount; index++) {
            final Field field = fields[index];
            doPrivileged(field);
            try {
                Object fieldValue = field.get(cloudDBZoneObject);
                if (fieldValue instanceof String) {
                    CloudDBHelper.checkStringLength((String) fieldValue);
                    CloudDBHelper.checkNoNullChar((String) fieldValue);
                } else if (fieldValue instanceof Text) {
                    String fieldText = ((Text) fieldValue).get();
                    CloudDBHelper.checkNoNullChar(fieldText);
                }
            } catch (IllegalAccessException error) {
                Log.w(TAG, "checkStringFieldValid: " + error.getMessage());
            }
        }
    }
}
