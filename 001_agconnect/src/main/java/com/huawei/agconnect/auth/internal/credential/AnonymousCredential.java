/*
 * Sends a single token under the GoogleGame_Provider constant to both credential and login
 * requests, with no extra data. The one-argument constructor turns autoCreateUser on; the
 * two-argument one lets the caller choose.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class AnonymousCredential extends AutoCreateAuthCredential {


    private String token;

    public AnonymousCredential(String token) {
        this(token, true);
    }

    public AnonymousCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return GoogleGame_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Uses the same constant as getProvider, so the provider written to the request and the
        // provider the credential reports stay in step.
        credentialReq.setProvider(GoogleGame_Provider);
        credentialReq.setToken(token);
    }


    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(GoogleGame_Provider);
        loginReq.setToken(token);
    }


}
