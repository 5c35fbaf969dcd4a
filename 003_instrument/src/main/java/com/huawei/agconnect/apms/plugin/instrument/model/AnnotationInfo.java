package com.huawei.agconnect.apms.plugin.instrument.model;

import java.util.HashMap;
import java.util.Map;

/**
 * information about annotations that has been visited
 *
 */
public class AnnotationInfo {

    /**
     * Filled by APMSAnnotationVisitor.visit, keyed by annotation element name; a repeated name
     * overwrites the earlier value.
     */
    public Map<String, Object> values;

    public AnnotationInfo() {
        values = new HashMap<String, Object>();
    }
}
