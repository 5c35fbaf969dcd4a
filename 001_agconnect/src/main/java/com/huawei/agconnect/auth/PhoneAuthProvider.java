package com.huawei.agconnect.auth;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.VerifyCodeClient;
import com.huawei.agconnect.auth.internal.credential.VerifyCodeCredential;
import com.huawei.hmf.tasks.Task;

/**
 * Phone认证相关证书 ：手机，手机验证码相关
 */
public class PhoneAuthProvider {
    /**
     * 手机密码登录
     *
     * @param countryCode        国家码
     * @param phoneNumber 手机号码
     * @param password    密码
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber, String password) {
        // A null verify code makes this a password-only credential; credentialWithVerifyCode
        // passes both.
        return new VerifyCodeCredential(countryCode, phoneNumber, password, null);
    }

    /**
     * 手机验证码登录
     *
     * @param countryCode        国家码
     * @param phoneNumber 手机号码
     * @param password    密码
     * @param verifyCode  验证码
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithVerifyCode(String countryCode, String phoneNumber, String password, String verifyCode) {
        return new VerifyCodeCredential(countryCode, phoneNumber, password, verifyCode);
    }

    /**
     * 给手机号发送验证码，可供注册和重置密码使用
     *
     * @param countryCode 国家码
     * @param phoneNumber 手机号码
     * @param settings    {@link VerifyCodeSettings}
     * @return {@link Task}
     */
    @Deprecated
    public static Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
                                                           VerifyCodeSettings settings) {
        // Each call builds a new VerifyCodeClient bound to the default AGConnectInstance. To use
        // another instance, call AGConnectAuth.requestVerifyCode on that instance's auth service.
        VerifyCodeClient client = new VerifyCodeClient(AGConnectInstance.getInstance());
        return client.requestPhoneCode(countryCode, phoneNumber, settings);
    }

    /**
     * 传入手机号和验证码，对其进行验证
     *
     * @param countryCode        国家码
     * @param phoneNumber        手机号码
     * @param verifyCodeSettings {@link VerifyCodeSettings}
     * @param callBack           {@link VerifyCodeSettings.OnVerifyCodeCallBack}
     */
    @Deprecated
    public static void verifyPhoneCode(String countryCode, String phoneNumber, VerifyCodeSettings verifyCodeSettings,
                                       VerifyCodeSettings.OnVerifyCodeCallBack callBack) {
        VerifyCodeClient client = new VerifyCodeClient(AGConnectInstance.getInstance());
        // Runs asynchronously and returns nothing; the outcome arrives only through callBack.
        client.requestPhoneCodeAsync(countryCode, phoneNumber, verifyCodeSettings, callBack);
    }
}
