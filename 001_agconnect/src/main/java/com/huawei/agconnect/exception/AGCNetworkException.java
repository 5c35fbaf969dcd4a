package com.huawei.agconnect.exception;

/**
 * A request that never got a reply, for example no connection or a timeout (code 0).
 */
public class AGCNetworkException extends AGCException {
    public AGCNetworkException(String errMsg, int code) {
        super(errMsg, code);
    }
}
