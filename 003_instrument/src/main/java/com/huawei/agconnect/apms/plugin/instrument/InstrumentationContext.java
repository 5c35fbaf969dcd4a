package com.huawei.agconnect.apms.plugin.instrument;

import com.huawei.agconnect.apms.plugin.instrument.annotation.AnnotatedMethodFactory;
import com.huawei.agconnect.apms.plugin.instrument.config.InstrumentationConfig;
import com.huawei.agconnect.apms.plugin.instrument.model.ClassData;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.commons.Method;

/**
 * State of the class being instrumented (its name, its annotations of the instrument package,
 * whether it was modified), with the config's methods and hooks.
 */
public class InstrumentationContext {

    private final InstrumentationConfig config;

    private final Set<String> tags = new HashSet<>();

    private String className = "";

    private boolean classModified;

    public InstrumentationContext(InstrumentationConfig config) {
        this.config = config;
    }

    /**
     * Forgets the previous class before the next one is visited.
     */
    public void reset() {
        className = "";
        tags.clear();
        classModified = false;
    }

    /**
     * The internal (slash) name of the class.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The class name in dotted form, for logs.
     */
    public String getFriendlyClassName() {
        return className.replace('/', '.');
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public void addUniqueTag(String tag) {
        tags.add(tag);
    }

    public boolean isClassModified() {
        return classModified;
    }

    public void markModified() {
        classModified = true;
    }

    /**
     * The class written, flagged with whether it was modified.
     */
    public ClassData newClassData(byte[] classBytes) {
        return new ClassData(classBytes, classModified);
    }

    /**
     * Static initializers are never instrumented.
     */
    public boolean isSkippedMethod(String name, String desc) {
        return "<clinit>".equals(name);
    }

    public Map<Method, LifecycleMethod> getActivityMethods() {
        return config.getActivityMethods();
    }

    public Map<Method, LifecycleMethod> getApplicationMethods() {
        return config.getApplicationMethods();
    }

    public Map<Method, LifecycleMethod> getFragmentMethods() {
        return config.getFragmentMethods();
    }

    public AnnotatedMethodFactory getAnnotatedMethodFactory(String annotationDesc) {
        return config.getAnnotatedMethodFactory(annotationDesc);
    }
}
