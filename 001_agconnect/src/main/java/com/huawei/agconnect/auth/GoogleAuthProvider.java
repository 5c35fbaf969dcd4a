package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.ThirdPartyCredential;

/**
 * Google认证相关证书 ：Google登陆
 */
public class GoogleAuthProvider {

    /**
     * Google登陆
     *
     * @param token Google用户token
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String token) {
        // Without autoCreation, the ThirdPartyCredential one-argument constructor decides whether
        // a user is created.
        return new ThirdPartyCredential(token);
    }

    /**
     * Google登陆
     *
     * @param token        Google用户token
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String token, boolean autoCreation) {
        return new ThirdPartyCredential(token, autoCreation);
    }


}
