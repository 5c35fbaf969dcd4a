package com.huawei.agconnect.api;

import com.huawei.agconnect.api.component.Component;
import com.huawei.agconnect.api.component.ComponentRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The components that ComponentRegistrars listed in META-INF/services provide, by api and name.
 * Each component's object is created once, on first use, and kept.
 */
public final class AGConnectApi {
    private static AGConnectApi instance;

    private final List<Component<?>> components = new ArrayList<>();

    private final Map<String, Object> objects = new HashMap<>();

    private AGConnectApi() {
        for (ComponentRegistrar registrar
                : ServiceLoader.load(ComponentRegistrar.class, AGConnectApi.class.getClassLoader())) {
            components.addAll(registrar.getComponents());
        }
    }

    public static synchronized AGConnectApi getInstance() {
        if (instance == null) {
            instance = new AGConnectApi();
        }
        return instance;
    }

    /**
     * The names of the components that provide the api; empty when there are none.
     */
    public <T extends Api> List<String> getComponents(Class<T> api) {
        List<String> names = new ArrayList<>();
        for (Component<?> component : components) {
            if (api.equals(component.getApi())) {
                names.add(component.getName());
            }
        }
        return names;
    }

    /**
     * The object of the component with this api and name, or null when there is no such component.
     */
    public synchronized <T extends Api> T getObject(Class<T> api, String name) {
        for (Component<?> component : components) {
            if (api.equals(component.getApi()) && name != null && name.equals(component.getName())) {
                String key = api.getName() + "/" + name;
                Object object = objects.get(key);
                if (object == null && component.getCreator() != null) {
                    object = component.getCreator().create();
                    objects.put(key, object);
                }
                return api.cast(object);
            }
        }
        return null;
    }
}
