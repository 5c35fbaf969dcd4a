package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.EmailCodeCredential;

/**
 * 微信认证提供者。
 *
 */
public class WeixinAuthProvider {
    /**
     * 通过证书参数来获取微信的凭证。
     *
     * @param openId 微信用户的uid。
     * @param code 微信用户授权代码。
     * @return AGConnectAuthCredential对象。
     *
     */
    public static AGConnectAuthCredential credentialWithToken(String openId, String code) {
        // openId and code go to an EmailCodeCredential unchanged, with no null or empty check in
        // this method.
        return new EmailCodeCredential(openId, code);
    }

    /**
     * 通过证书参数来获取微信的凭证。
     *
     * @param openId 微信用户的uid。
     * @param code 微信用户授权代码。
     * @param isAutoCreate true表示自动创建选项。
     * @return AGConnectAuthCredential对象。
     */
    public static AGConnectAuthCredential credentialWithToken(String openId, String code, boolean isAutoCreate) {
        // Same as the two-argument form, with isAutoCreate also passed to the EmailCodeCredential.
        return new EmailCodeCredential(openId, code, isAutoCreate);
    }

}
