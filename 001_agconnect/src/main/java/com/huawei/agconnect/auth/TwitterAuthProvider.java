package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.EmailCredential;

/**
 * 推特认证提供者。
 *
 */
public class TwitterAuthProvider {

    /**
     * 通过证书参数来获取twitter的凭证。
     *
     * @param oAuthToken twitter OAuth令牌。
     * @param oAuthTokenSecret twitter OAuth令牌密钥。
     * @return AGConnectAuthCredential对象。
     */
    public static AGConnectAuthCredential credentialWithToken(String oAuthToken, String oAuthTokenSecret) {
        // The token and secret are passed on as given to an EmailCredential; this method checks
        // neither for null or empty.
        return new EmailCredential(oAuthToken, oAuthTokenSecret);
    }

    /**
     * 通过证书参数来获取twitter的凭证。
     *
     * @param oAuthToken twitter OAuth令牌。
     * @param oAuthTokenSecret twitter OAuth令牌密钥。
     * @param isAutoCreate true表示自动创建选项。
     * @return AGConnectAuthCredential对象。
     */
    public static AGConnectAuthCredential credentialWithToken(String oAuthToken, String oAuthTokenSecret,
        boolean isAutoCreate) {
        // Same as the two-argument form, with isAutoCreate also handed to the EmailCredential
        // constructor.
        return new EmailCredential(oAuthToken, oAuthTokenSecret, isAutoCreate);
    }
}
