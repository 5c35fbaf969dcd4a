package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.PhoneCredential;

/**
 * Qq认证相关证书 ：QQ登陆。
 */
public class QQAuthProvider {

    /**
     * QQ Login
     *
     * @param accessToken access token
     *
     * @param openId openId
     *
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String accessToken,String openId) {
        // Without autoCreation, the PhoneCredential two-argument constructor decides the default.
        return new PhoneCredential(accessToken,openId);
    }

    /**
     * QQ Login
     *
     * @param accessToken access token
     *
     * @param openId openId
     *
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String accessToken,String openId,boolean autoCreation) {
        return new PhoneCredential(accessToken,openId,autoCreation);
    }


}
