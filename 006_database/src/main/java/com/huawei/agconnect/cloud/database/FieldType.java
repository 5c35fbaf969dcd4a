package com.huawei.agconnect.cloud.database;

/**
 * Types of the fields of an object type. The values follow the order of
 * {@link CloudDBHelper#toFieldType(String)} and are the type codes the native engine stores.
 */
enum FieldType {
    OBJECT_FIELD_TYPE_STRING(0),
    OBJECT_FIELD_TYPE_BOOLEAN(1),
    OBJECT_FIELD_TYPE_SHORT(2),
    OBJECT_FIELD_TYPE_INT(3),
    OBJECT_FIELD_TYPE_LONG(4),
    OBJECT_FIELD_TYPE_DOUBLE(5),
    OBJECT_FIELD_TYPE_FLOAT(6),
    OBJECT_FIELD_TYPE_DATE(7),
    OBJECT_FIELD_TYPE_BYTE_ARRAY(8),
    OBJECT_FIELD_TYPE_BYTE(9),
    OBJECT_FIELD_TYPE_TEXT(10),
    OBJECT_FIELD_TYPE_INVALID(-1);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    /**
     * Obtain the type code.
     *
     * @return the type code passed to the native engine.
     */
    int getValue() {
        return value;
    }
}
