package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.SessionCredential;

/**
 * FaceBook认证相关证书 ：Facebook登陆。
 */
public class FacebookAuthProvider {

    /**
     * Facebook Login
     *
     * @param token Facebook token
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String token) {
        // Without autoCreation, the SessionCredential one-argument constructor decides whether a
        // user is created.
        return new SessionCredential(token);
    }

    /**
     * Facebook Login
     *
     * @param token        Facebook token
     * @param autoCreation Create Automatically
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String token, boolean autoCreation) {
        return new SessionCredential(token, autoCreation);
    }
}
