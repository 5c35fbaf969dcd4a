/*
 * Carries a change of the user's phone number or email to the "/user-phone-email" path under
 * SERVER_URL, together with a verification code and a language tag. Only the no-argument
 * BaseRequest constructor is used, so no AGConnectInstance is passed here, and every field stays
 * null until its setter is called.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

public class UpdateAccountRequest extends BaseRequest {

    @Url
    private static final String URL = SERVER_URL + "/user-phone-email";

    @Field("newPhone")
    private String newPhone;

    @Field("newEmail")
    private String newEmail;

    @Field("newVerifyCode")
    private String newVerifyCode;

    /**
     * Sent as given; nothing in this class sets a default language.
     */
    @Field("lang")
    private String lang;

    public String getNewPhone() {
        return newPhone;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public String getNewVerifyCode() {
        return newVerifyCode;
    }

    public void setNewVerifyCode(String newVerifyCode) {
        this.newVerifyCode = newVerifyCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
