package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.hmf.tasks.Task;

import java.util.List;

/**
 * 通过匿名登录，华为帐号登录，华为游戏帐号登录，Google
 * 帐号登录，手机号登录，其他帐号样式登录
 *
 */
public abstract class AGConnectAuth {
    /**
     * Get the instance of the default AGConnectAuth.
     *
     * @return AGConnectAuth
     */
    public static AGConnectAuth getInstance() {
        // Resolves through the default AGConnectInstance. AuthServiceRegistrar registers
        // AGConnectAuthImpl for this interface with isSingleton(true).
        return AGConnectInstance.getInstance().getService(AGConnectAuth.class);
    }

    /**
     * Use this overload for a non-default AGConnectInstance; instance must be non-null. The
     * deprecated static requestVerifyCode and verify helpers in EmailAuthProvider and
     * PhoneAuthProvider always use the default instance, so they do not follow this choice.
     */
    public static AGConnectAuth getInstance(AGConnectInstance instance) {
        return instance.getService(AGConnectAuth.class);
    }

    /**
     * 获取支持哪些登录方式
     * @return 认证列表
     */
    public abstract List<Integer> getSupportedAuthList();

    /**
     * 第三方账号登录
     *
     * @param activity
     *            The activity that invoked the launch method
     * @param loginType
     *            Account type
     * @return {@link Task}
     */
    public abstract Task<SignInResult> signIn(Activity activity, int loginType);

    /**
     * 本地帐号登录
     *
     * @param credential
     *            {@link AGConnectAuthCredential}
     * @return {@link Task}
     */
    public abstract Task<SignInResult> signIn(AGConnectAuthCredential credential);

    /**
     * 匿名登陆
     *
     * @return {@link Task}
     */
    public abstract Task<SignInResult> signInAnonymously();

    /**
     * Deletes Data of the current user
     *
     * @return {@link Task}
     */
    public abstract Task<Void> deleteUser();

    /**
     * Sign out
     */
    public abstract void signOut();

    /**
     * Get the current signed in user
     *
     * @return {@link AGConnectUser}
     */
    public abstract AGConnectUser getCurrentUser();

    /**
     * 添加token监听器
     *
     * @param listener token监听器
     */
    public abstract void addTokenListener(OnTokenListener listener);

    /**
     * 删除token监听器
     *
     * @param listener token监听器
     */
    public abstract void removeTokenListener(OnTokenListener listener);

    /**
     * 创建新用户
     *
     * @param user
     *            {@link EmailUser}
     * @return {@link Task}
     */
    public abstract Task<SignInResult> createUser(EmailUser user);

    /**
     * 创建新用户
     *
     * @param user
     *            {@link PhoneUser}
     * @return {@link Task}
     */
    public abstract Task<SignInResult> createUser(PhoneUser user);

    /**
     * Reset the password of a phone account with a verification code.
     *
     * @param countryCode
     *            Country code of the phone number
     * @param phoneNumber
     *            Phone number
     * @param newPassword
     *            The new password
     * @param resetVerifyCode
     *            The verify code, obtained through
     *            {@link AGConnectAuth#requestVerifyCode(String, String, VerifyCodeSettings)}
     * @return {@link Task}
     */
    public abstract Task<Void> resetPassword(String countryCode, String phoneNumber, String newPassword,
                                             String resetVerifyCode);

    /**
     * Reset the password of an email account with a verification code.
     *
     * @param email The email address of the account
     * @param newPassword The new password
     * @param resetVerifyCode The verify code, obtained through
     *                        {@link AGConnectAuth#requestVerifyCode(String, VerifyCodeSettings)}
     * @return {@link Task}
     */
    public abstract Task<Void> resetPassword(String email, String newPassword, String resetVerifyCode);

    /**
     * Request a verification code for the provided email address.
     *
     * @param email The email address to which the verification code is sent
     * @param settings {@link VerifyCodeSettings}
     * @return {@link Task}
     */
    public abstract Task<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings);

    /**
     * Request a verification code for the provided phone number.
     *
     * @param countryCode The phone area number to which the verification code is sent
     * @param phoneNumber The phone number to which the verification code is sent
     * @param settings {@link VerifyCodeSettings}
     * @return {@link Task}
     */
    public abstract Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
                                                             VerifyCodeSettings settings);

}
