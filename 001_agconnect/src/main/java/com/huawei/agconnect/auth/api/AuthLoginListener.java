package com.huawei.agconnect.auth.api;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

/**
 * 第三方登录接口。
 *
 */
public interface AuthLoginListener {
    /**
     * 第三方登录成功。
     * @param credential AGConnectAuthCredential 对象。
     */
    void loginSuccess(AGConnectAuthCredential credential);

    /**
     * 第三方登录取消。
     */
    void loginCancel();

    /**
     * 第三方登录失败。
     * @param e 异常信息。
     */
    void loginFailure(Exception e);
}
