/*
 * Maps each instrumented lifecycle method signature to a pair of runtime hooks built by hooks(): a
 * Begin hook with an enter descriptor and an End hook taking no arguments. Activity and fragment
 * Begin hooks take a String, while application hooks take a Context. An annotation descriptor
 * resolves to its processor factory, and InstrumentationContext reads all of these through its
 * getters.
 */
package com.huawei.agconnect.apms.plugin.instrument.config;

import com.google.common.collect.ImmutableMap;
import com.huawei.agconnect.apms.plugin.instrument.annotation.AnnotatedMethodFactory;
import com.huawei.agconnect.apms.plugin.instrument.annotation.TraceAnnotationProcessor;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import java.util.Map;

import org.objectweb.asm.commons.Method;

/**
 * What is instrumented: the lifecycle methods of activities, the application and fragments, each with
 * the static hooks of the performance runtime called at its entry and exit, and the method
 * annotations with their processors.
 */
public class InstrumentationConfig {

    /**
     * The annotation in descriptor form, which is the key getAnnotatedMethodFactory matches; any
     * other descriptor finds nothing.
     */
    private static final String TRACE_ANNOTATION = "Lcom/huawei/agconnect/apms/instrument/AddCustomTrace;";

    /**
     * Descriptor for Begin hooks that take one String and return void.
     */
    private static final String NAME_ENTER = "(Ljava/lang/String;)V";

    /**
     * Used both as the Begin hook descriptor and as attachBaseContext's own descriptor, since both
     * take one Context.
     */
    private static final String CONTEXT_ENTER = "(Landroid/content/Context;)V";

    /**
     * Method keys compare by name and descriptor. The same key in the activity and fragment maps
     * does not clash, because the two maps are separate.
     */
    private static final Method ON_CREATE = new Method("onCreate", "(Landroid/os/Bundle;)V");

    private static final Method ON_START = new Method("onStart", "()V");

    private static final Method ON_RESUME = new Method("onResume", "()V");

    /**
     * For example, onCreate(Bundle) maps to activityCreateBegin(String) and activityCreateEnd().
     * ImmutableMap.of rejects duplicate keys when built.
     */
    private final Map<Method, LifecycleMethod> activityMethods = ImmutableMap.of(
            ON_CREATE, hooks("activityCreate", NAME_ENTER),
            ON_START, hooks("activityStart", NAME_ENTER),
            ON_RESUME, hooks("activityResume", NAME_ENTER),
            new Method("onRestart", "()V"), hooks("activityRestart", NAME_ENTER));

    /**
     * The application's onCreate takes no arguments, so it is a different key from the activity's
     * onCreate(Bundle).
     */
    private final Map<Method, LifecycleMethod> applicationMethods = ImmutableMap.of(
            new Method("attachBaseContext", CONTEXT_ENTER), hooks("applicationAttach", CONTEXT_ENTER),
            new Method("onCreate", "()V"), hooks("applicationCreate", CONTEXT_ENTER));

    private final Map<Method, LifecycleMethod> fragmentMethods = ImmutableMap.of(
            ON_CREATE, hooks("fragmentCreate", NAME_ENTER),
            new Method("onCreateView",
                    "(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;"),
            hooks("fragmentCreateView", NAME_ENTER),
            ON_START, hooks("fragmentStart", NAME_ENTER),
            ON_RESUME, hooks("fragmentResume", NAME_ENTER));

    private final Map<String, AnnotatedMethodFactory> annotatedMethodFactories =
            ImmutableMap.of(TRACE_ANNOTATION, new TraceAnnotationProcessor.Factory());

    /**
     * For "fragmentResume" this builds fragmentResumeBegin with the given enter descriptor and
     * fragmentResumeEnd()V.
     */
    private static LifecycleMethod hooks(String name, String enterDescriptor) {
        return new LifecycleMethod(new Method(name + "Begin", enterDescriptor), new Method(name + "End", "()V"));
    }

    public Map<Method, LifecycleMethod> getActivityMethods() {
        return activityMethods;
    }

    public Map<Method, LifecycleMethod> getApplicationMethods() {
        return applicationMethods;
    }

    public Map<Method, LifecycleMethod> getFragmentMethods() {
        return fragmentMethods;
    }

    /**
     * Returns the processor factory of an annotation descriptor, or null when it has none.
     */
    public AnnotatedMethodFactory getAnnotatedMethodFactory(String annotationDesc) {
        // Map.get returns null for descriptors that have no registered processor.
        return annotatedMethodFactories.get(annotationDesc);
    }
}
