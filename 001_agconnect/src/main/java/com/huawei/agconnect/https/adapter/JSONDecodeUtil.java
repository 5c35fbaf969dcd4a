package com.huawei.agconnect.https.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds JSON to objects: a field is read from the key its Result or Field annotation names, or
 * else from its own name, in superclasses, nested objects, lists and maps too. Maps come back as
 * HashMaps.
 */
public final class JSONDecodeUtil {
    private static final Gson GSON = gsonBuilder().create();

    private JSONDecodeUtil() {
    }

    public static <T> T getObject(String json, Class<T> type)
            throws JSONException, IllegalAccessException, InstantiationException {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * The JSON key of a field.
     */
    static String nameOf(java.lang.reflect.Field field) {
        Result result = field.getAnnotation(Result.class);
        if (result != null) {
            return result.value();
        }
        Field name = field.getAnnotation(Field.class);
        return name != null ? name.value() : field.getName();
    }

    static GsonBuilder gsonBuilder() {
        return new GsonBuilder()
                .setFieldNamingStrategy(JSONDecodeUtil::nameOf)
                .registerTypeAdapter(Map.class, (InstanceCreator<Map<?, ?>>) type -> new HashMap<>());
    }
}
