package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.SharedPreference;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.lang.reflect.Field;

/**
 * Loads and saves the fields of an object that carry {@link SharedPreference}, each under its own
 * file, key and crypto.
 */
public class SharedPreferenceBinder {
    private static final SharedPreferenceBinder INSTANCE = new SharedPreferenceBinder();

    /**
     * get instance
     *
     * @return the binder
     */
    public static SharedPreferenceBinder getInstance() {
        return INSTANCE;
    }

    /**
     * Sets each annotated field to its stored value; a field with nothing stored keeps its value.
     *
     * @param target object whose fields are loaded
     */
    public void load(Object target) {
        bind(target, true);
    }

    /**
     * Stores the value of each annotated field.
     *
     * @param target object whose fields are saved
     */
    public void save(Object target) {
        bind(target, false);
    }

    @SuppressWarnings("unchecked")
    private void bind(Object target, boolean load) {
        for (Field field : target.getClass().getDeclaredFields()) {
            SharedPreference preference = field.getAnnotation(SharedPreference.class);
            if (preference == null) {
                continue;
            }
            field.setAccessible(true);
            Class<Object> type = (Class<Object>) field.getType();
            try {
                if (load) {
                    field.set(target, SharedPrefUtil.getInstance().get(preference.fileName(), preference.key(), type,
                            field.get(target), preference.crypto()));
                } else {
                    SharedPrefUtil.getInstance().put(preference.fileName(), preference.key(), type,
                            field.get(target), preference.crypto());
                }
            } catch (IllegalAccessException exception) {
                Logger.e("SharedPreferenceBinder", "bind field error:" + exception.getMessage());
            }
        }
    }
}
