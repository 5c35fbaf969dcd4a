/*
 * Turns a method's AdviceAdapter and its parsed annotation values into an AnnotatedMethodAdapter
 * that hooks method entry and exit.
 */
package com.huawei.agconnect.apms.plugin.instrument.annotation;

import com.huawei.agconnect.apms.plugin.instrument.model.AnnotationInfo;

import org.objectweb.asm.commons.AdviceAdapter;

/**
 * This interface is a factory that produces AnnotatedMethodAdapter.
 */
public interface AnnotatedMethodFactory {
    AnnotatedMethodAdapter createAnnotatedMethodInstrumentation(
            AdviceAdapter methodAdapter, AnnotationInfo annotationInfo);
}
