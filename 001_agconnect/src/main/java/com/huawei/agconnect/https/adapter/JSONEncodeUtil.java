package com.huawei.agconnect.https.adapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

import org.json.JSONException;

/**
 * Writes objects as JSON under the keys JSONDecodeUtil reads, so what it writes reads back.
 */
public class JSONEncodeUtil {
    private final boolean serializeNulls;

    private final boolean allFields;

    /**
     * @param serializeNulls write null fields as null instead of leaving them out
     * @param allFields write every field of the object; otherwise only its fields marked Field or
     *     Result (the fields of nested objects are always written)
     */
    public JSONEncodeUtil(boolean serializeNulls, boolean allFields) {
        this.serializeNulls = serializeNulls;
        this.allFields = allFields;
    }

    public String toJson(final Object object) throws JSONException {
        GsonBuilder builder = JSONDecodeUtil.gsonBuilder();
        if (serializeNulls) {
            builder.serializeNulls();
        }
        if (!allFields) {
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    return field.getDeclaringClass().isAssignableFrom(object.getClass())
                            && field.getAnnotation(Field.class) == null && field.getAnnotation(Result.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            });
        }
        try {
            return builder.create().toJson(object);
        } catch (JsonIOException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
