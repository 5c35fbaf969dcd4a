package com.huawei.agconnect.apms.plugin.instrument.annotation;

/**
 * Method annotation instrumentation interface
 */
public interface AnnotatedMethodAdapter {
    /**
     * Lets a method annotation processor emit code at method entry.
     */
    void onMethodEnter();

    /**
     * Lets a method annotation processor emit code at method exit.
     */
    void onMethodExit();
}
