/*
 * Holds the descriptors for the APMS instrument annotations and a prefix test for recognizing
 * them.
 */
package com.huawei.agconnect.apms.plugin.instrument.annotation;

/**
 * Annotation descriptors used by instrumentation
 */
public class Annotations {
    public static final String INSTRUMENTED =
            "Lcom/huawei/agconnect/apms/instrument/Instrumented;";

    private static final String INSTRUMENT_PACKAGE =
            "Lcom/huawei/agconnect/apms/instrument/";

    public static boolean isAPMSAnnotation(String descriptor) {
        // INSTRUMENTED itself starts with INSTRUMENT_PACKAGE, so it also passes this check.
        return descriptor.startsWith(INSTRUMENT_PACKAGE);
    }

    private Annotations() {
        // Non-instantiable class constructor
    }
}
