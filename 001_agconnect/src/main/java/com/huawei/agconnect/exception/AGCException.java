package com.huawei.agconnect.exception;

/**
 * Base of the SDK's exceptions: a message and a code. Unchecked.
 */
public class AGCException extends RuntimeException {
    private final String errMsg;

    private final int code;

    public AGCException(String errMsg, int code) {
        super(errMsg);
        this.errMsg = errMsg;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
