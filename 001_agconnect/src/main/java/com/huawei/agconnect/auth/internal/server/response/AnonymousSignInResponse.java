/*
 * Filled from the reply's uid, accessToken and refreshToken keys; success comes from the inherited
 * ret code, so check isSuccess first.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.auth.internal.server.model.TokenInfo;
import com.huawei.agconnect.https.annotation.Result;

/**
 * The reply to an anonymous sign-in: the new user's uid and tokens.
 */
public class AnonymousSignInResponse extends AuthResponse {
    @Result("uid")
    private String uid;

    /**
     * Holds the token string and its validPeriod in seconds.
     */
    @Result("accessToken")
    private TokenInfo accessToken;

    @Result("refreshToken")
    private TokenInfo refreshToken;

    public String getUid() {
        return uid;
    }

    public TokenInfo getAccessToken() {
        return accessToken;
    }

    public TokenInfo getRefreshToken() {
        return refreshToken;
    }
}
