/*
 * Holds a token that both apply methods send under HMS_Provider. Neither method touches extra
 * data, so whatever the request already holds there is kept. autoCreateUser defaults to true when
 * only the token is given.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class DeviceCredential extends AutoCreateAuthCredential {


    private String token;

    public DeviceCredential(String token) {
        this(token, true);
    }

    public DeviceCredential(String token, boolean autoCreateUser) {
        this.token = token;
        this.autoCreateUser = autoCreateUser;
    }


    @Override
    public int getProvider() {
        return HMS_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // The provider set here and the value getProvider returns are the same constant.
        credentialReq.setProvider(HMS_Provider);
        credentialReq.setToken(token);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(HMS_Provider);
        loginReq.setToken(token);
    }


}
