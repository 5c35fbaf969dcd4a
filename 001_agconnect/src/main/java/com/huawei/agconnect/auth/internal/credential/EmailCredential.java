/*
 * Copies a token and an opaque extraData string into credential and login requests under
 * Twitter_Provider, setting the provider, the token and the extra data each time. Neither string
 * is validated here, so nulls pass through as they are. The two-argument constructor fixes
 * autoCreateUser to true.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class EmailCredential  extends AutoCreateAuthCredential {




    private String token;

    private String extraData;


    public EmailCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public EmailCredential(String token, String extraData, boolean autoCreateUser) {
        this.token = token;
        this.extraData = extraData;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return Twitter_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // getProvider reports this same Twitter_Provider constant.
        credentialReq.setProvider(Twitter_Provider);
        credentialReq.setToken(token);
        credentialReq.setExtraData(extraData);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(Twitter_Provider);
        loginReq.setToken(token);
        loginReq.setExtraData(extraData);
    }


}
