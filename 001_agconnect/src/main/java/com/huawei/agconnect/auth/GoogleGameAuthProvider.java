package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.AnonymousCredential;

/**
 * GoogleGame登录
 */
public class GoogleGameAuthProvider {

    /**
     * @return {@link AGConnectAuthCredential}
     * @Param playerSign playerSign
     */
    public static AGConnectAuthCredential credentialWithToken(String playerSign) {
        // Without autoCreation, the AnonymousCredential one-argument constructor decides the
        // default.
        return new AnonymousCredential(playerSign);
    }

    /***
     *
     * @param playerSign playerSign
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String playerSign, boolean autoCreation) {
        return new AnonymousCredential(playerSign, autoCreation);
    }

}
