/*
 * Receives the result of a sign-up call, binding each field from its @Result key. userInfo and
 * providers can only be read, while callers can also replace the access and refresh tokens
 * afterwards.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.auth.internal.server.model.TokenInfo;
import com.huawei.agconnect.auth.internal.server.entity.UserInfo;
import com.huawei.agconnect.https.annotation.Result;

import java.util.List;
import java.util.Map;

/**
 * Uses the same result keys as CredentialSignInResponse. Unlike it, this class has setters for
 * both tokens.
 */
public class SignUpResponse extends AuthResponse {
    @Result("accessToken")
    private TokenInfo accessToken;

    @Result("refreshToken")
    private TokenInfo refreshToken;

    @Result("userInfo")
    private UserInfo userInfo;

    @Result("providers")
    private List<Map<String, String>> providers;

    public TokenInfo getAccessToken() {
        return accessToken;
    }

    /**
     * Overwrites whatever token was bound from the result; no null check is made.
     */
    public void setAccessToken(TokenInfo accessToken) {
        this.accessToken = accessToken;
    }

    public TokenInfo getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(TokenInfo refreshToken) {
        this.refreshToken = refreshToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the held list itself, so changes through it affect this response.
     */
    public List<Map<String, String>> getProviders() {
        return providers;
    }
}
