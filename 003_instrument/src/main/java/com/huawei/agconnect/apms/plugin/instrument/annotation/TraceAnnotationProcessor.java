/*
 * Adds APMS trace calls around a method that carries the Trace annotation. The Factory is the only
 * way to build an instance. onMethodEnter starts an APMSTrace named by the annotation's name value
 * unless enabled is false, and onMethodExit stops the trace only if a start was made, which keeps
 * start and stop paired.
 */
package com.huawei.agconnect.apms.plugin.instrument.annotation;

import com.huawei.agconnect.apms.plugin.instrument.model.AnnotationInfo;
import com.huawei.agconnect.apms.plugin.sdk.APMSTrace;

import org.objectweb.asm.commons.AdviceAdapter;

/**
 * The processor for the Trace annotation
 */
public class TraceAnnotationProcessor implements AnnotatedMethodAdapter {

    private static final String TRACE_ANNOTATION_ATTR_NAME = "name";

    private static final String TRACE_ANNOTATION_ATTR_ENABLED = "enabled";

    private APMSTrace apmsTrace;

    private AnnotationInfo annotationInfo;

    private boolean isTraceAdded;

    public static class Factory implements AnnotatedMethodFactory {
        @Override
        public AnnotatedMethodAdapter createAnnotatedMethodInstrumentation(
                AdviceAdapter methodAdapter, AnnotationInfo annotationInfo) {
            return new TraceAnnotationProcessor(methodAdapter, annotationInfo);
        }
    }

    private TraceAnnotationProcessor(
            AdviceAdapter methodAdapter, AnnotationInfo annotationInfo) {
        apmsTrace = new APMSTrace(methodAdapter);
        this.annotationInfo = annotationInfo;
        isTraceAdded = false;
    }

    @Override
    public void onMethodEnter() {
        // tracing is enabled unless the attribute is explicitly set to false
        Object enabled = annotationInfo.values.get(TRACE_ANNOTATION_ATTR_ENABLED);
        // A missing or non-Boolean enabled value counts as true; only an explicit false turns
        // tracing off.
        boolean isEnable = !(enabled instanceof Boolean) || (Boolean) enabled;
        if (isEnable) {
            // The name value must be present here, because toString is called on it directly.
            apmsTrace.start(annotationInfo.values.get(TRACE_ANNOTATION_ATTR_NAME).toString());
            isTraceAdded = true;
        }
    }

    @Override
    public void onMethodExit() {
        if (isTraceAdded) {
            apmsTrace.stop();
        }
    }
}
