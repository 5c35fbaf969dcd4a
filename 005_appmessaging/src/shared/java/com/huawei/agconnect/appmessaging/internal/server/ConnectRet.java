package com.huawei.agconnect.appmessaging.internal.server;

import com.huawei.agconnect.https.annotation.Field;

/**
 * The result object "ret" of a server response: {"code": int, "msg": string}
 */
public class ConnectRet {
    @Field("code")
    private int code;

    @Field("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
