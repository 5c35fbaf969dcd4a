package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.ProxyCredential;

/**
 * VK认证提供者。
 *
 */
public class VKAuthProvider {

    /**
     * 通过证书参数来获取VK的凭证。
     *
     * @param userId VK用户的uid。
     * @param token VK用户的接入凭证token。
     * @return AGConnectAuthCredential对象。
     *
     */
    public static AGConnectAuthCredential credentialWithToken(String userId, String token) {
        // userId and token go to a ProxyCredential unchanged; no null or empty check is made here.
        return new ProxyCredential(userId, token);
    }

    /**
     * 通过证书参数来获取VK的凭证。
     *
     * @param userId VK用户的uid。
     * @param token VK用户的接入凭证token。
     * @param isAutoCreate true表示自动创建选项。
     * @return AGConnectAuthCredential对象。
     *
     */
    public static AGConnectAuthCredential credentialWithToken(String userId, String token, boolean isAutoCreate) {
        // Same as the two-argument form, with isAutoCreate also passed to the ProxyCredential.
        return new ProxyCredential(userId, token, isAutoCreate);
    }
}
