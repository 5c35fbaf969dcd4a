/*
 * Holds the access and refresh tokens for a call to the /user-signout path under SERVER_URL; both
 * start null until their setters run, and the implicit constructor calls BaseRequest's no-argument
 * constructor.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * It has no instance constructor and no channelId field, unlike the sign-in requests.
 */
public class SignOutRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-signout";

    /**
     * The Java name differs from the accessToken key it is bound to.
     */
    @Field("accessToken")
    private String bodyAccessToken;

    @Field("refreshToken")
    private String refreshToken;

    public String getBodyAccessToken() {
        return bodyAccessToken;
    }

    public void setBodyAccessToken(String bodyAccessToken) {
        this.bodyAccessToken = bodyAccessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
