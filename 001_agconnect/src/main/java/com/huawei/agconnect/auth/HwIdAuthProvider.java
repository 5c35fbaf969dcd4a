package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.DeviceCredential;

/**
 * HwId认证相关证书 ：Huawei登陆
 */
public class HwIdAuthProvider {

    /**
     * Hw ID Login
     *
     * @param idToken Hw ID Token
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String idToken) {
        // Without autoCreation, the DeviceCredential one-argument constructor decides whether a
        // user is created.
        return new DeviceCredential(idToken);
    }

    /**
     * Hw ID Login
     *
     * @param idToken      Hw ID Token
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String idToken, boolean autoCreation) {
        return new DeviceCredential(idToken, autoCreation);
    }


}
