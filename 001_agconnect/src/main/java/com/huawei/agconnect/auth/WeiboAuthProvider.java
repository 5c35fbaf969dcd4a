package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.QuickCredential;

/**
 * 微博认证提供者。
 *
 */
public class WeiboAuthProvider {
    /**
     * 通过证书参数来获取微博的凭证。
     *
     * @param uId 用户的唯一身份认证。
     * @param accessToken 用户的访问微博令牌的凭证。
     * @return AGConnectAuthCredential对象。
     *
     */
    public static AGConnectAuthCredential credentialWithToken(String uId, String accessToken) {
        // uId and accessToken are handed to a QuickCredential unchanged, with no null or empty
        // check in this method.
        return new QuickCredential(uId, accessToken);
    }

    /**
     * 通过证书参数来获取微博的凭证。
     *
     * @param uId 用户的唯一身份认证。
     * @param accessToken 用户的访问微博令牌的凭证。
     * @param isAutoCreate true表示自动创建选项。
     * @return AGConnectAuthCredential对象。
     */
    public static AGConnectAuthCredential credentialWithToken(String uId, String accessToken, boolean isAutoCreate) {
        // Same as the two-argument form, with isAutoCreate also passed to the QuickCredential.
        return new QuickCredential(uId, accessToken, isAutoCreate);
    }
}
