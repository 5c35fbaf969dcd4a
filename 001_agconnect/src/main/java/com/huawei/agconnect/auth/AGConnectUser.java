package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Get user info
 */
public abstract class AGConnectUser {
    /**
     * Obtain UID
     *
     * @return UID
     */
    public abstract String getUid();

    /**
     * obtain providerId
     *
     * @return providerId
     */
    public abstract String getProviderId();

    /**
     * obtain phone number
     *
     * @return phone number
     */
    public abstract String getPhone();

    /**
     * obtain email
     *
     * @return email
     */
    public abstract String getEmail();

    /**
     * Obtain nickname
     *
     * @return nickname
     */
    public abstract String getDisplayName();

    /**
     * Obtain the profile (avatar) picture
     *
     * @return profile picture (avatar)
     */
    public abstract String getPhotoUrl();

    /**
     * obtain isAnonymous
     *
     * @return isAnonymous
     */
    public abstract boolean isAnonymous();

    /**
     * Get {@Link TokenResult}.<p>
     * <p> force refresh true and get New token
     * <p> refresh false get cache token
     *
     * @param isForceRefresh force refresh property
     * @return {@link Task}
     */
    public abstract Task<TokenResult> getToken(boolean isForceRefresh);

    /**
     * Obtain user creation time and last sign-in time.
     *
     * @return {@link Task} with the {@link AGConnectUserExtra}
     */
    public abstract Task<AGConnectUserExtra> getUserExtra();

    /**
     * Obtain provider user info, one map per provider.
     *
     * @return provider user info
     */
    public abstract List<Map<String, String>> getProviderInfo();

    /**
     * Update user profile.
     *
     * @param request
     *            {@link ProfileRequest}
     * @return {@link Task}
     */
    public abstract Task<Void> updateProfile(final ProfileRequest request);

    /**
     * Update the email of the user.
     *
     * @param newEmail
     *            The new email to which the verification code is sent to
     *            confirm the new email
     * @param newEmailVerifyCode
     *            The verify code of the new email
     * @return {@link Task}
     */
    public abstract Task<Void> updateEmail(String newEmail, String newEmailVerifyCode);

    /**
     * @param newEmail
     *            The new email to which the verification code is sent to
     *            confirm the new email
     * @param newEmailVerifyCode
     *            The verify code of the new email
     * @param lang
     *            The language
     * @return {@link Task}
     */
    public abstract Task<Void> updateEmail(String newEmail, String newEmailVerifyCode, Locale lang);

    /**
     * @param countryCode
     *            Country code of the new phone number
     * @param phoneNumber
     *            A new phone number to which the verification code is sent to
     *            confirm the new phone number
     * @param newPhoneVerifyCode
     *            The verify code of the new phone number
     * @return {@link Task}
     */
    public abstract Task<Void> updatePhone(String countryCode, String phoneNumber, String newPhoneVerifyCode);

    /**
     * Update the phone number of the user.
     *
     * @param countryCode
     *            Country code of the new phone number
     * @param phoneNumber
     *            A new phone number to which the verification code is sent to
     *            confirm the new phone number
     * @param newPhoneVerifyCode
     *            The verify code of the new phone number
     * @param lang
     *            The language
     * @return {@link Task}
     */
    public abstract Task<Void> updatePhone(String countryCode, String phoneNumber, String newPhoneVerifyCode,
                                           Locale lang);

    /**
     * @param newPwd
     *            A new password
     * @param verifyCode
     *            The verify code is invalid if it's empty or it's not matched
     * @param verifyAccountType
     *            The account the verify code was sent to: 11 phone, 12 email
     * @return {@link Task}
     */
    public abstract Task<Void> updatePassword(String newPwd, String verifyCode, int verifyAccountType);

    /**
     * user email is Verify or Not?
     * @return int
     */
    public abstract int  getEmailVerified();

    /**
     * Returns an int rather than a boolean, like getEmailVerified; the meaning of each value is
     * decided by the implementing class.
     */
    public abstract int getPasswordSetted();

    /**
     * 自定义登陆绑定
     * @param credential 绑定请求体
     * @return Task<SignInResult>
     */
    public abstract Task<SignInResult> link(AGConnectAuthCredential credential);

    /**
     * 第三方登陆绑定
     * @param activity 主Activity
     * @param provider 绑定请求体
     * @return Task<SignInResult>
     */
    public abstract Task<SignInResult> link(Activity activity, int provider);

    /**
     * 解绑第三方登陆
     * @param provider 登陆方式
     * @return Task<SignInResult>
     */
    public abstract Task<SignInResult> unlink(int provider);

    /**
     * 重新登陆，敏感接口二次登陆，如用户修改密码
     * @param credential 重新登陆传入体
     * @return Task<SignInResult>
     */
    public abstract Task<SignInResult> reauthenticate(AGConnectAuthCredential credential);


}
