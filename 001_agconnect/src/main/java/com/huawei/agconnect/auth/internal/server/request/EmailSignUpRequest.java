package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Registers a user by email or by phone (+countryCode-number; the other is null) with the
 * verification code sent to it and an optional password.
 */
public class EmailSignUpRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-signup";

    @Field("email")
    private String email;

    @Field("phone")
    private String phone;

    @Field("password")
    private String password;

    @Field("verifyCode")
    private String verifyCode;

    public EmailSignUpRequest(AGConnectInstance instance, String email, String phone, String password,
        String verifyCode) {
        super(instance);
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;
    }
}
