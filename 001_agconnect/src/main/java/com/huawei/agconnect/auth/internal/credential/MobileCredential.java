/*
 * Sends one token under HWGameV2_Provider to credential and login requests, with no extra data.
 * Unlike most of its siblings, its two-argument constructor comes first, and the one-argument form
 * delegates to it with autoCreateUser true.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class MobileCredential extends AutoCreateAuthCredential {

    private String token;

    public MobileCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }

    public MobileCredential(String token) {
        this(token, true);
    }

    @Override
    public int getProvider() {
        return HWGameV2_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Matches the constant returned by getProvider.
        credentialReq.setProvider(HWGameV2_Provider);
        credentialReq.setToken(token);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(HWGameV2_Provider);
        loginReq.setToken(token);
    }
}
