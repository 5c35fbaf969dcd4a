package com.huawei.agconnect.appmessaging.internal.server;

import com.huawei.agconnect.https.annotation.Result;

/**
 * Base of server responses carrying a result code
 *
 */
public abstract class BaseResponse {
    @Result("ret")
    private ConnectRet ret;

    public ConnectRet getRet() {
        return ret;
    }

    /**
     * Return true if the ret code is 0 (successful)
     *
     * @return true/false
     */
    public boolean isSuccess() {
        // A response with no ret object is treated as a failure, not a success.
        return ret != null && ret.getCode() == 0;
    }
}
