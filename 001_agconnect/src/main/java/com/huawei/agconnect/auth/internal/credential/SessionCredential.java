/*
 * Sends a single token under Facebook_Provider to credential and login requests and sets no extra
 * data. The one-argument constructor delegates with autoCreateUser true; the other takes the flag
 * from the caller.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class SessionCredential extends AutoCreateAuthCredential {


    private String token;

    public SessionCredential(String token) {
        this(token, true);
    }

    public SessionCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return Facebook_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Keeps the request's provider equal to what getProvider returns.
        credentialReq.setProvider(Facebook_Provider);
        credentialReq.setToken(token);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(Facebook_Provider);
        loginReq.setToken(token);
    }


}
