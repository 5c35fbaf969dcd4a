package com.huawei.agconnect.cloud.database;

/**
 * Error codes the native engine reports beyond those of AGConnectCloudDBException.
 */
enum ErrorCode {
    /**
     * No index serves the fields of a query.
     */
    INDEX_NOT_FOUND(9);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Obtain the code carried by the exception.
     *
     * @return the code.
     */
    int getCode() {
        return code;
    }
}
