/*
 * Holds one token that both apply methods send under Google_Provider, leaving extra data unset on
 * the request. autoCreateUser is true unless the two-argument constructor is given false.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class ThirdPartyCredential extends AutoCreateAuthCredential {


    private String token;

    public ThirdPartyCredential(String token) {
        this(token, true);
    }

    public ThirdPartyCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }

    @Override
    public int getProvider() {
        return Google_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Must stay the same constant as getProvider and applyToLoginRequest.
        credentialReq.setProvider(Google_Provider);
        credentialReq.setToken(token);
    }


    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(Google_Provider);
        loginReq.setToken(token);
    }


}
