/*
 * Wraps one token that both apply methods send under SelfBuild_Provider, with no extra data.
 * Calling the one-argument constructor is the same as passing autoCreateUser true.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class CustomCredential extends AutoCreateAuthCredential {


    private String token;

    public CustomCredential(String token) {
        this(token, true);
    }

    public CustomCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return SelfBuild_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Must match getProvider; both use SelfBuild_Provider.
        credentialReq.setProvider(SelfBuild_Provider);
        credentialReq.setToken(token);
    }


    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(SelfBuild_Provider);
        loginReq.setToken(token);
    }


}
