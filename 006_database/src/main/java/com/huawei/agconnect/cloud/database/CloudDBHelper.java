package com.huawei.agconnect.cloud.database;

import java.util.Date;

import org.json.JSONArray;

final class CloudDBHelper {
    /**
     * Ensures that an object reference passed as a parameter is not null.
     *
     * @param reference Object reference.
     * @param message Message.
     * @param <T> Type of object.
     * @return {@code reference}.
     */
    static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static FieldType toFieldType(String clsName) {
        int typeIndex = -1;
        switch (clsName) {
        case "class java.util.Date":
            typeIndex = 7;
            break;
        case "class java.lang.Byte":
            typeIndex = 9;
            break;
        case "class java.lang.Long":
            typeIndex = 4;
            break;
        case "class java.lang.Integer":
            typeIndex = 3;
            break;
        case "class com.huawei.agconnect.cloud.database.Text":
            typeIndex = 10;
            break;
        case "class java.lang.Double":
            typeIndex = 5;
            break;
        case "class java.lang.Float":
            typeIndex = 6;
            break;
        case "class java.lang.Short":
            typeIndex = 2;
            break;
        case "class java.lang.String":
            typeIndex = 0;
            break;
        case "class [B":
            typeIndex = 8;
            break;
        case "class java.lang.Boolean":
            typeIndex = 1;
            break;
        default:
            break;
        }

        switch (typeIndex) {
        case 0:
            return FieldType.OBJECT_FIELD_TYPE_STRING;
        case 1:
            return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
        case 2:
            return FieldType.OBJECT_FIELD_TYPE_SHORT;
        case 3:
            return FieldType.OBJECT_FIELD_TYPE_INT;
        case 4:
            return FieldType.OBJECT_FIELD_TYPE_LONG;
        case 5:
            return FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        case 6:
            return FieldType.OBJECT_FIELD_TYPE_FLOAT;
        case 7:
            return FieldType.OBJECT_FIELD_TYPE_DATE;
        case 8:
            return FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY;
        case 9:
            return FieldType.OBJECT_FIELD_TYPE_BYTE;
        case 10:
            return FieldType.OBJECT_FIELD_TYPE_TEXT;
        default:
            return FieldType.OBJECT_FIELD_TYPE_INVALID;
        }
    }

    static JSONArray datesToJsonArray(Date[] dates) {
        JSONArray values = new JSONArray();

        for (Date date : dates) {
            values.put(date.getTime());
        }

        return values;
    }

    static void checkStringLength(String value) {
        if (value.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
    }

    static void checkNoNullChar(String value) {
        if (value.contains("\u0000")) {
            throw new IllegalArgumentException("The string contains illegal character, use the ByteArray type if you intend to send raw bytes.");
        }
    }
}
