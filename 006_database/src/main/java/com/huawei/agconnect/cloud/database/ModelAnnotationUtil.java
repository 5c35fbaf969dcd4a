package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.EntireEncrypted;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Utility class for model annotations.
 */
final class ModelAnnotationUtil {
    /**
     * Check whether a field is the primary key.
     *
     * @param clazz Class of object.
     * @param field Field to check.
     * @return {@code true} if the field is part of the primary key.
     */
    static boolean isPrimaryKey(Class<? extends CloudDBZoneObject> clazz, Field field) {
        // Throws IllegalArgumentException when the class has no PrimaryKeys annotation, rather
        // than returning false.
        return getPrimaryKeys(clazz).contains(field.getName());
    }

    /**
     * Check whether a field supports the not-null feature.
     *
     * @param clazz Class of object.
     * @param field Field to check.
     * @return {@code true} if the field supports the not-null feature.
     */
    static boolean isNotNull(Class<? extends CloudDBZoneObject> clazz, Field field) {
        // Primary key fields always count as not null, with or without the NotNull annotation.
        if (isPrimaryKey(clazz, field)) {
            return true;
        }
        NotNull annotation = field.getAnnotation(NotNull.class);
        return annotation != null;
    }

    /**
     * Check whether a field enables overall encryption.
     *
     * @param field Field to check.
     * @return {@code true} if the overall encryption features are enabled for this field.
     */
    static boolean isEntireEncrypted(Field field) {
        EntireEncrypted annotation = field.getAnnotation(EntireEncrypted.class);
        // An annotation with isEncrypted set to false counts as not encrypted.
        return annotation != null && annotation.isEncrypted();
    }

    /**
     * Check whether the field has a default value.
     *
     * @param field Field to check.
     * @return {@code true} if the field has a default value.
     */
    static boolean hasDefaultValue(Field field) {
        DefaultValue annotation = field.getAnnotation(DefaultValue.class);
        return annotation != null;
    }

    /**
     * Obtain the default value of the field.
     *
     * @param field Field to check.
     * @return The default value of the field represented by a DataValue object.
     */
    static DataValue getDefaultValue(Field field) {
        DefaultValue annotation = field.getAnnotation(DefaultValue.class);
        if (annotation == null) {
            return null;
        } else {
            // The type comes from the generic type's string form, so an Integer field maps to INT,
            // while a primitive int field gives "int" and maps to INVALID. Date, byte array, Text
            // and unmapped types reach the default case and return null even when annotated.
            FieldType type = CloudDBHelper.toFieldType(field.getGenericType().toString());
            switch (type) {
                case OBJECT_FIELD_TYPE_STRING:
                    // A string default longer than 200 characters throws IllegalArgumentException.
                    CloudDBHelper.checkStringLength(annotation.stringValue());
                    return new DataValue(type, annotation.stringValue());
                case OBJECT_FIELD_TYPE_BYTE:
                    return new DataValue(type, annotation.byteValue());
                case OBJECT_FIELD_TYPE_SHORT:
                    return new DataValue(type, annotation.shortValue());
                case OBJECT_FIELD_TYPE_BOOLEAN:
                    return new DataValue(type, annotation.booleanValue());
                case OBJECT_FIELD_TYPE_INT:
                    return new DataValue(type, annotation.intValue());
                case OBJECT_FIELD_TYPE_LONG:
                    return new DataValue(type, annotation.longValue());
                case OBJECT_FIELD_TYPE_DOUBLE:
                    return new DataValue(type, annotation.doubleValue());
                case OBJECT_FIELD_TYPE_FLOAT:
                    return new DataValue(type, annotation.floatValue());
                default:
                    return null;
            }
        }
    }

    /**
     * Obtain primary keys annotated for the object class.
     *
     * @param clazz Class of CloudDBZoneObject.
     * @return Primary key List of {@link String} type.
     */
    static List<String> getPrimaryKeys(Class<? extends CloudDBZoneObject> clazz) {
        PrimaryKeys annotation = clazz.getAnnotation(PrimaryKeys.class);
        if (annotation != null) {
            // Returns a fixed-size list backed by the annotation's array.
            return Arrays.asList(annotation.value());
        } else {
            throw new IllegalArgumentException("The class does not have primary key annotations.");
        }
    }

    /**
     * Obtain indexes annotated for the object class.
     *
     * @param clazz Class of CloudDBZoneObject.
     * @return Index map where the key indicates the index name.
     */
    static Map<String, List<String>> getIndexes(Class<? extends CloudDBZoneObject> clazz) {
        // Each value has the form "name:col1,col2", so "idx:a,b" maps idx to [a, b]. A value
        // without exactly one colon throws. Column names are not trimmed, so "a, b" yields " b".
        // Declaration order is kept, and a repeated index name replaces the earlier one.
        Indexes indexes = clazz.getAnnotation(Indexes.class);
        Map<String, List<String>> indexMap = new LinkedHashMap<>();
        if (indexes != null) {
            for (String index : indexes.value()) {
                String[] nameAndFields = index.split(":");
                if (nameAndFields.length != 2) {
                    throw new IllegalArgumentException("Illegal indexes annotation value.");
                }

                indexMap.put(nameAndFields[0], Arrays.asList(nameAndFields[1].split(",")));
            }
        }

        return indexMap;
    }

    /**
     * Obtain the index names that a field belongs to.
     *
     * @param clazz Class of CloudDBZoneObject.
     * @param field Field of the indexed column.
     * @return Index names List of {@link String} type.
     */
    static List<String> getIndexNamesForField(Class<? extends CloudDBZoneObject> clazz, Field field) {
        // Names follow annotation order. Without an Indexes annotation the result is empty.
        Map<String, List<String>> indexMap = getIndexes(clazz);
        List<String> indexNames = new ArrayList<>();
        Iterator<Entry<String, List<String>>> iterator = indexMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, List<String>> entry = iterator.next();
            if (entry.getValue().contains(field.getName())) {
                indexNames.add(entry.getKey());
            }
        }

        return indexNames;
    }
}
