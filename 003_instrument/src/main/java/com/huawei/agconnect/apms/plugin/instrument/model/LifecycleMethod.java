package com.huawei.agconnect.apms.plugin.instrument.model;

import org.objectweb.asm.commons.Method;

/**
 * Encapsulates an onEnterMethod and an onExitMethod for instrumenting a Activity or Application.
 */
public class LifecycleMethod {

    private Method onEnterMethod;

    private Method onExitMethod;

    /**
     * Pairs the static hooks called at entry and exit of one lifecycle method; both are stored as
     * given, without null checks.
     */
    public LifecycleMethod(Method onEnterMethod, Method onExitMethod) {
        this.onEnterMethod = onEnterMethod;
        this.onExitMethod = onExitMethod;
    }

    public Method getOnEnterMethod() {
        return onEnterMethod;
    }

    public Method getOnExitMethod() {
        return onExitMethod;
    }
}
