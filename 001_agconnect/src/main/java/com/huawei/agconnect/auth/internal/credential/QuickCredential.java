/*
 * Forwards a token and an unparsed extraData string to credential and login requests under
 * WeiBo_Provider. No validation happens here, so each request gets exactly the strings the caller
 * passed, nulls included. Leaving out the boolean gives autoCreateUser true.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class QuickCredential extends AutoCreateAuthCredential {


    private String token;

    private String extraData;

    public QuickCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public QuickCredential(String token, String extraData, boolean autoCreateUser) {
        this.token = token;
        this.extraData = extraData;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return WeiBo_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Same provider constant as getProvider, and the same fields as the login path.
        credentialReq.setProvider(WeiBo_Provider);
        credentialReq.setToken(token);
        credentialReq.setExtraData(extraData);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(WeiBo_Provider);
        loginReq.setToken(token);
        loginReq.setExtraData(extraData);
    }


}
