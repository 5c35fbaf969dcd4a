package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

/**
 * Anonymous credential, provider 9. It sends the token only, with no extra data. The one-argument
 * constructor sets autoCreateUser to true.
 */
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
        return 9;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        credentialReq.setProvider(9);
        credentialReq.setToken(token);
    }


    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(9);
        loginReq.setToken(token);
    }


}
