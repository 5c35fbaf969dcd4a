package com.huawei.agconnect.auth;

/**
 * AGC登陆帐号类型
 *
 */
public interface AGConnectAuthCredential {
    /**
     * anonymous
     */
    int Anonymous = 0;

    /**
     * HMS Provider
     */
    int HMS_Provider = 1;

    /**
     * Facebook Provider
     */
    int Facebook_Provider = 2;

    /**
     * Twitter Provider
     */
    int Twitter_Provider = 3;

    /**
     * WeiXin Provider
     */
    int WeiXin_Provider = 4;


    /**
     * HWGameAuthProvider.credentialWithToken builds its credential from a playerSign.
     */
    int HWGame_Provider = 5;

    /**
     * QQ Provider
     */
    int QQ_Provider = 6;

    /**
     * WeiBo Provider
     */
    int WeiBo_Provider = 7;

    /**
     * Google Provider
     */
    int Google_Provider = 8;

    /**
     * Provider values have gaps: 13 and 15 are not assigned. A new provider must not reuse any
     * value here.
     */
    int GoogleGame_Provider = 9;

    /**
     * SelfBuildProvider builds credentials from a custom token.
     */
    int SelfBuild_Provider = 10;

    /**
     * password provider verify by server phone
     */
    int Phone_Provider = 11;

    /**
     * password provider verify by server email
     */
    int Email_Provider = 12;


    int XiaomiGame_Provider = 14;

    /**
     * Provider values are compared as plain ints, so HWGame_Provider (5) and HWGameV2_Provider
     * (16) are separate providers.
     */
    int HWGameV2_Provider = 16;

    int VK_Provider = 17;

    /**
     * Obtain provider
     *
     * @return provider
     */
    int getProvider();
}
