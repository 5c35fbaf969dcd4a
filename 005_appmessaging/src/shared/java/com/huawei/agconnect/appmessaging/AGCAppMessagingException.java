package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.exception.AGCException;

/**
 * App messaging error. The int code separates small local codes (1 and 2) from the larger
 * nine-digit codes defined below.
 */
public class AGCAppMessagingException extends AGCException {
    /**
     * Exception type for message type undefined
     */
    public static final int MSG_TYPE_UNDEFINE = 1;

    /**
     * Exception type for fetch throttled
     */
    public static final int FETCH_THROTTLED = 2;

    /**
     * Exception type for message query result is empty
     */
    public static final int RESULT_EMPTY = 205070337;

    /**
     * Exception type for message cache is latest
     */
    public static final int DATA_NOT_MODIFIED = 205070338;


    /**
     * Exception type for too many requests, excess traffic
     */
    public static final int FLOW_CONTROL = 205070339;

    /**
     * Exception type for the other error
     */
    public static final int UNKNOWN_ERROR = 205062145;


    /**
     * Both values go straight to AGCException. The code is not checked against the constants.
     */
    public AGCAppMessagingException(String message, int code) {
        super(message, code);
    }
}
