package com.huawei.agconnect.datastore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names where SharedPrefUtil keeps a field: the preferences file, the key and the crypto. A
 * dynamic key gets a suffix (such as the instance identifier) when stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SharedPreference {
    String key();

    String fileName();

    Class<? extends ICrypto> crypto();

    boolean isDynamic() default false;
}
