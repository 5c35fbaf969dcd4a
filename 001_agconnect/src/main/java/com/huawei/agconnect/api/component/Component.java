package com.huawei.agconnect.api.component;

import com.huawei.agconnect.api.Api;

/**
 * Define Component.
 *
 * @param <T> Component type
 */
public class Component<T extends Api> {
    /**
     * Only Builder.build writes these fields and it checks nothing, so any of them, including name
     * and api, may be null.
     */
    private String name;
    private Class<T> api;
    private ComponentFactory<T> creator;
    private ApplicationLifecycle applicationLifecycle;
    private ActivityLifecycle activityLifecycle;

    /**
     * get component name
     *
     * @return component name
     */
    public String getName() {
        return name;
    }

    /**
     * get service interface class
     *
     * @return api class
     */
    public Class<T> getApi() {
        return api;
    }

    /**
     * get the factory that creates the service object
     *
     * @return the factory
     */
    public ComponentFactory<T> getCreator() {
        return creator;
    }

    /**
     * get the application lifecycle listener
     *
     * @return application lifecycle listener
     */
    public ApplicationLifecycle getApplicationLifecycle() {
        return applicationLifecycle;
    }

    /**
     * Returns null unless the builder was given an ActivityLifecycle; the same holds for
     * getApplicationLifecycle.
     */
    public ActivityLifecycle getActivityLifecycle() {
        return activityLifecycle;
    }

    /**
     * T is inferred from the assignment target, so write Component.<X>newBuilder() when the call
     * is chained directly.
     */
    public static <T extends Api> Builder<T> newBuilder() {
        return new Builder<>();
    }

    /**
     * Creates the service object when called; nothing in Component calls it or caches its result.
     */
    public interface ComponentFactory<T> {
        T create();
    }

    /**
     * Define builder of Components{@link Component}
     *
     * @param <T> Component type
     */
    public static class Builder<T extends Api> {
        private String name;
        private Class<T> api;
        private ComponentFactory<T> creator;
        private ApplicationLifecycle applicationLifecycle;
        private ActivityLifecycle activityLifecycle;

        /**
         * Set name for the component
         *
         * @param name the component name
         * @return builder
         */
        public Builder<T> setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Set interface for the component
         *
         * @param api the interface for this component
         * @return builder
         */
        public Builder<T> setApi(Class<T> api) {
            this.api = api;
            return this;
        }

        /**
         * Set Creator for the component
         *
         * @param creator the creator that will be used when instantiating a component
         * @return builder
         */
        public Builder<T> setCreator(ComponentFactory<T> creator) {
            this.creator = creator;
            return this;
        }

        /**
         * set a ApplicationLifecycle component
         *
         * @param applicationLifecycle ApplicationLifecycle component
         * @return builder
         */
        public Builder<T> setApplicationLifecycle(ApplicationLifecycle applicationLifecycle) {
            this.applicationLifecycle = applicationLifecycle;
            return this;
        }

        /**
         * set a ActivityLifecycle component
         *
         * @param activityLifecycle ActivityLifecycle component
         * @return builder
         */
        public Builder<T> setActivityLifecycle(ActivityLifecycle activityLifecycle) {
            this.activityLifecycle = activityLifecycle;
            return this;
        }

        /**
         * build a component
         *
         * @return new component
         */
        public Component<T> build() {
            // Each build returns a new Component holding the builder's current values, so one
            // builder can produce several components, and later setter calls do not affect
            // components already built.
            Component<T> component = new Component<>();
            component.name = name;
            component.api = api;
            component.creator = creator;
            component.applicationLifecycle = applicationLifecycle;
            component.activityLifecycle = activityLifecycle;
            return component;
        }
    }
}
