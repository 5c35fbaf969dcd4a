package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Sets a new password for an account (an email, or a phone as +countryCode-number) with a
 * verification code sent to it; provider says which (12 email, 11 phone).
 */
public class ResetPasswordRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-password-reset";

    @Field("account")
    private String account;

    @Field("verifyCode")
    private String verifyCode;

    @Field("newPassword")
    private String newPassword;

    @Field("provider")
    private int provider;

    public ResetPasswordRequest(String account, String verifyCode, String newPassword, int provider) {
        this.account = account;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        this.provider = provider;
    }
}
