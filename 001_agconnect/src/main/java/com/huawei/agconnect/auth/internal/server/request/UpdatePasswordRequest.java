package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Sets a new password for the user whose access token is sent, confirmed by a verification code of
 * the account type given as provider (11 phone, 12 email).
 */
public class UpdatePasswordRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-password";

    @Field("newPassword")
    private String newPassword;

    @Field("verifyCode")
    private String verifyCode;

    @Field("provider")
    private int provider;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
