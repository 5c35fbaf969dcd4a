package com.huawei.agconnect.cloud.database.exceptions;

import com.huawei.agconnect.exception.AGCException;

/**
 * AGConnectCloudDB Exception Class.
 */
public class AGConnectCloudDBException extends AGCException {
    /**
     * indicates an interface call success.
     */
    @Deprecated
    public static final int OK = 0;

    /**
     * indicates insufficient resources.
     */
    @Deprecated
    public static final int RESOURCE_EXHAUSTED = 1;

    /**
     * indicates a timeout.
     */
    @Deprecated
    public static final int TIMEOUT = 2;

    /**
     * indicates a failed precondition.
     */
    @Deprecated
    public static final int FAILED_PRECONDITION = 3;

    /**
     * indicates that the permission for the request is denied.
     */
    @Deprecated
    public static final int PERMISSION_DENIED = 4;

    /**
     * indicates an unknown exception.
     */
    @Deprecated
    public static final int UNKNOWN = 5;

    /**
     * indicates that the size of the data overflows.
     */
    @Deprecated
    public static final int DATA_SIZE_OVERFLOW = 6;

    /**
     * indicates the invalid user key error code.
     */
    @Deprecated
    public static final int USER_KEY_ILLEGALITY = 7;

    /**
     * Indicates that the data encryption key has changed.
     */
    @Deprecated
    public static final int DATA_ENCRYPTION_KEY_CHANGED = 8;

    /**
     * Keep fixed while serialized fields stay unchanged, so earlier serialized instances still
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The code is passed on unchecked, so values outside the deprecated constants 0 to 8 are kept
     * as given.
     */
    public AGConnectCloudDBException(String errMsg, int code) {
        super(errMsg, code);
    }

    @Override
    public int getCode() {
        return super.getCode();
    }

    @Override
    public String getErrMsg() {
        return super.getErrMsg();
    }

    /**
     * Overrides the inherited text so logs and stack traces show both parts, e.g. code 2 with
     * "timeout" gives "code: 2 message: timeout"; a null message prints as "null".
     */
    @Override
    public String getMessage() {
        return "code: " + getCode() + " message: " + getErrMsg();
    }
}
