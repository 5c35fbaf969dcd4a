package com.huawei.agconnect.core;

/**
 * A service: the interface it is looked up by, the class that implements it, and whether one
 * object serves every lookup.
 */
public class Service {
    private final Class<?> interfaceClass;

    private final Class<?> implementationClass;

    private final boolean singleton;

    private Service(Class<?> interfaceClass, Class<?> implementationClass, boolean singleton) {
        this.interfaceClass = interfaceClass;
        this.implementationClass = implementationClass;
        this.singleton = singleton;
    }

    /**
     * A builder for a service that is not a singleton unless its class says so.
     */
    public static Builder builder(Class<?> interfaceClass, Class<?> implementationClass) {
        return new Builder().setInterface(interfaceClass).setClass(implementationClass);
    }

    public Class<?> getInterface() {
        return interfaceClass;
    }

    public Class<?> getType() {
        return implementationClass;
    }

    public boolean isSingleton() {
        return singleton;
    }

    /**
     * Builds a Service.
     */
    public static class Builder {
        private Class<?> interfaceClass;

        private Class<?> implementationClass;

        private boolean singleton;

        public Builder setInterface(Class<?> interfaceClass) {
            this.interfaceClass = interfaceClass;
            return this;
        }

        public Builder setClass(Class<?> implementationClass) {
            this.implementationClass = implementationClass;
            return this;
        }

        public Builder isSingleton(boolean singleton) {
            this.singleton = singleton;
            return this;
        }

        public Service build() {
            return new Service(interfaceClass, implementationClass, singleton);
        }
    }
}
