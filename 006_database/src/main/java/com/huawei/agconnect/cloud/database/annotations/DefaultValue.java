package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value stored for a field left null; the member of the field's type is used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultValue {
    /**
     * @return the default of a String field.
     */
    String stringValue() default "";

    /**
     * @return the default of a Byte field.
     */
    byte byteValue() default 0;

    /**
     * @return the default of a Short field.
     */
    short shortValue() default 0;

    /**
     * @return the default of a Boolean field.
     */
    boolean booleanValue() default false;

    /**
     * @return the default of an Integer field.
     */
    int intValue() default 0;

    /**
     * @return the default of a Long field.
     */
    long longValue() default 0;

    /**
     * @return the default of a Double field.
     */
    double doubleValue() default 0;

    /**
     * @return the default of a Float field.
     */
    float floatValue() default 0;
}
