package com.huawei.agconnect.auth;

/**
 * 登录完成返回体
 */
public interface SignInResult {
    /**
     * Get AGCUser
     *
     * @return {@link AGConnectUser}.
     */
    AGConnectUser getUser();
}
