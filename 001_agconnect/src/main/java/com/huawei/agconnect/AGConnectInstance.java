package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.annotation.AutoCreated;
import com.huawei.agconnect.annotation.SharedInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.impl.CredentialsProviderImpl;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The start of the SDK and the registry of its services. An app calls initialize(context) once,
 * from Application.onCreate; then every part finds its services through getInstance().
 */
public class AGConnectInstance {
    private static final String TAG = "AGConnectInstance";

    private static final String DEFAULT_IDENTIFIER = "DEFAULT_INSTANCE";

    private static final Map<String, AGConnectInstance> INSTANCES = new HashMap<>();

    private static final Map<Class<?>, Object> SHARED_OBJECTS = new HashMap<>();

    private final Context context;

    private final AGConnectServicesConfig options;

    private final Map<Class<?>, Service> services = new HashMap<>();

    private final Map<Class<?>, Object> objects = new HashMap<>();

    private AGConnectInstance(Context context, AGConnectServicesConfig options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Starts the default instance: reads the options from assets/agconnect-services.json, finds
     * every ServiceRegistrar listed in META-INF/services, initializes it and registers its
     * services, builds the services marked AutoCreated, then runs the AGCInitFinishManager
     * callbacks. Called again with the same application it does nothing; with another one it
     * starts a new default instance.
     */
    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AGConnectInstance instance;
        synchronized (INSTANCES) {
            AGConnectInstance current = INSTANCES.get(DEFAULT_IDENTIFIER);
            if (current != null && current.context == appContext) {
                return;
            }
            instance = new AGConnectInstance(appContext, AGConnectServicesConfig.fromContext(appContext));
            INSTANCES.put(DEFAULT_IDENTIFIER, instance);
            synchronized (SHARED_OBJECTS) {
                SHARED_OBJECTS.clear();
            }
        }
        AGCInitFinishManager.getInstance().onStart();
        instance.register(new Service.Builder().setInterface(CredentialsProvider.class)
                .setClass(CredentialsProviderImpl.class).isSingleton(true).build());
        for (ServiceRegistrar registrar
                : ServiceLoader.load(ServiceRegistrar.class, AGConnectInstance.class.getClassLoader())) {
            registrar.initialize(appContext);
            for (Service service : registrar.getServices(appContext)) {
                instance.register(service);
            }
        }
        List<Service> registered;
        synchronized (instance) {
            registered = new ArrayList<>(instance.services.values());
        }
        for (Service service : registered) {
            if (service.getType().isAnnotationPresent(AutoCreated.class)) {
                instance.getService(service.getInterface());
            }
        }
        AGCInitFinishManager.getInstance().onFinish();
    }

    /**
     * The default instance, or null before initialize.
     */
    public static AGConnectInstance getInstance() {
        return getInstance(DEFAULT_IDENTIFIER);
    }

    /**
     * The instance with this identifier ("DEFAULT_INSTANCE" for the default one), or null.
     */
    public static AGConnectInstance getInstance(String identifier) {
        synchronized (INSTANCES) {
            return INSTANCES.get(identifier);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getIdentifier() {
        return options.getIdentifier();
    }

    public AGConnectServicesConfig getOptions() {
        return options;
    }

    /**
     * The service registered for the interface, or null when none is. A singleton service (as its
     * Service says, or its class is marked Singleton or SharedInstance) is built once; any other is
     * built anew on each call. The class is built through its (Context, AGConnectInstance),
     * (Context) or no-argument constructor.
     */
    public synchronized <T> T getService(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            return null;
        }
        Class<?> implementation = service.getType();
        if (implementation.isAnnotationPresent(SharedInstance.class)) {
            synchronized (SHARED_OBJECTS) {
                Object shared = SHARED_OBJECTS.get(implementation);
                if (shared == null) {
                    shared = create(implementation);
                    SHARED_OBJECTS.put(implementation, shared);
                }
                return type.cast(shared);
            }
        }
        if (!service.isSingleton() && !implementation.isAnnotationPresent(Singleton.class)) {
            return type.cast(create(implementation));
        }
        Object object = objects.get(type);
        if (object == null) {
            object = create(implementation);
            objects.put(type, object);
        }
        return type.cast(object);
    }

    private synchronized void register(Service service) {
        services.put(service.getInterface(), service);
        objects.remove(service.getInterface());
    }

    private Object create(Class<?> implementation) {
        try {
            // One array: each getDeclaredConstructors call returns new copies, not made accessible.
            Constructor<?>[] constructors = implementation.getDeclaredConstructors();
            AccessibleObject.setAccessible(constructors, true);
            for (Constructor<?> constructor : constructors) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 2 && types[0] == Context.class && types[1] == AGConnectInstance.class) {
                    return constructor.newInstance(context, this);
                }
            }
            for (Constructor<?> constructor : constructors) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 1 && types[0] == Context.class) {
                    return constructor.newInstance(context);
                }
            }
            Constructor<?> plain = implementation.getDeclaredConstructor();
            plain.setAccessible(true);
            return plain.newInstance();
        } catch (ReflectiveOperationException e) {
            Logger.e(TAG, "cannot create " + implementation.getName(), e);
            throw new IllegalStateException("cannot create " + implementation.getName(), e);
        }
    }
}
