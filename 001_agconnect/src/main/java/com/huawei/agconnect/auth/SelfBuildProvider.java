package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.CustomCredential;

public class SelfBuildProvider {

    /**
     * 自定义登陆，用户自定义进行传入
     *
     * @param selfBuildToken 自建用户token
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String selfBuildToken) {
        // Without autoCreation, the CustomCredential one-argument constructor decides whether a
        // user is created.
        return new CustomCredential(selfBuildToken);
    }

    /**
     * 自定义登陆
     *
     * @param selfBuildToken 自定义token
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String selfBuildToken, boolean autoCreation) {
        return new CustomCredential(selfBuildToken, autoCreation);
    }


}
