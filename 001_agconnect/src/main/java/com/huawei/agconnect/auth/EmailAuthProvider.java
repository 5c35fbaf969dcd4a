package com.huawei.agconnect.auth;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.VerifyCodeClient;
import com.huawei.agconnect.auth.internal.credential.PasswordCredential;
import com.huawei.hmf.tasks.Task;

/**
 * Email相关证书 ：用户邮箱密码登录，验证码登录；邮箱验证码，对邮箱进行验证码验证
 */
public class EmailAuthProvider {

    /**
     * 邮箱密码登录
     *
     * @param email    Email
     * @param password Password
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithPassword(String email, String password) {
        // A null verify code makes this a password-only credential; credentialWithVerifyCode
        // passes both.
        return new PasswordCredential(email, password, null);
    }

    /**
     * 邮箱验证码登录
     *
     * @param email      邮箱名称
     * @param password   密码
     * @param verifyCode 邮箱验证码
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithVerifyCode(String email, String password, String verifyCode) {
        return new PasswordCredential(email, password, verifyCode);
    }

    /**
     * 给邮箱发送验证码，可供注册和重置密码使用
     *
     * @param email     邮箱
     * @param accountVerifyCodeSettings {@link VerifyCodeSettings}
     * @return {@link Task}
     */
    @Deprecated
    public static Task<VerifyCodeResult> requestVerifyCode(String email,
                                                      VerifyCodeSettings accountVerifyCodeSettings) {
        // Each call builds a new VerifyCodeClient bound to the default AGConnectInstance. To use
        // another instance, call AGConnectAuth.requestVerifyCode on that instance's auth service.
        VerifyCodeClient client = new VerifyCodeClient(AGConnectInstance.getInstance());
        return client.requestEmailCode(email, accountVerifyCodeSettings);
    }

    /**
     * 传入邮箱和验证码，对其进行验证
     *
     * @param email  邮箱账号
     * @param verifyCodeSettings {@link VerifyCodeSettings}
     * @param callBack {@link VerifyCodeSettings.OnVerifyCodeCallBack}
     */
    @Deprecated
    public static void verifyEmailCode(String email, VerifyCodeSettings verifyCodeSettings ,
                                       VerifyCodeSettings.OnVerifyCodeCallBack callBack) {
        VerifyCodeClient client = new VerifyCodeClient(AGConnectInstance.getInstance());
        // Runs asynchronously and returns nothing; the outcome arrives only through callBack.
        client.requestEmailCodeAsync(email, verifyCodeSettings, callBack);
    }

}
