package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is stored encrypted as a whole.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EntireEncrypted {
    /**
     * Whether the field is encrypted.
     *
     * @return true if encrypted.
     */
    boolean isEncrypted() default true;
}
