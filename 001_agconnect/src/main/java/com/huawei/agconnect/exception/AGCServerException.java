package com.huawei.agconnect.exception;

/**
 * A request the server refused (the code is the HTTP status) or that a RequestThrottle held back
 * (code 1).
 */
public class AGCServerException extends AGCException {
    public AGCServerException(String errMsg, int code) {
        super(errMsg, code);
    }
}
