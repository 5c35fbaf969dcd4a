/*
 * Sends the refresh token as a body field to /user-token-refresh; refreshToken stays null until
 * setRefreshToken is called.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Exchanges a refresh token for a new access token.
 */
public class RefreshTokenRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-token-refresh";

    @Field("refreshToken")
    private String refreshToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
