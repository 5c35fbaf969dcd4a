package com.huawei.agconnect.auth.internal.network.response;

import com.huawei.agconnect.https.annotation.Result;

/**
 * Base of the auth gateway's replies: every reply carries ret {code, msg}; code 0 is success.
 */
public abstract class AuthResponse {
    @Result("ret")
    private Ret ret;

    public Ret getRet() {
        return ret;
    }

    public boolean isSuccess() {
        return ret != null && ret.getCode() == 0;
    }

    /**
     * The outcome of a call.
     */
    public static class Ret {
        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
