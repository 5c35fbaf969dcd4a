package com.huawei.agconnect.apms.plugin.instrument.exception;

/**
 * Describes an exception that occurred during instrumentation.
 */
public class InstrumentException extends RuntimeException {

    /**
     * Unchecked, so it can leave visitor callbacks that declare no checked exceptions.
     */
    public InstrumentException(String message, Throwable cause) {
        super(message, cause);
    }

}
