package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Asks for a verification code sent to an email or a phone (+countryCode-number), for an action
 * (1001 register or sign in, 1002 reset the password), in a language.
 */
public class VerifyCodeRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/verify-code";

    @Field("email")
    private String email;

    @Field("phone")
    private String phone;

    @Field("action")
    private int action;

    @Field("lang")
    private String lang;

    /**
     * Left out (null) unless set.
     */
    @Field("sendInterval")
    private Integer sendInterval;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }
}
