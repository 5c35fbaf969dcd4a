/*
 * Carries a token and a caller-supplied extraData string and copies both, unchanged, into either a
 * credential or a login request under WeiXin_Provider. extraData is not parsed or checked here, so
 * a null value goes straight to setExtraData. Without the boolean argument, autoCreateUser is
 * true.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public class EmailCodeCredential  extends AutoCreateAuthCredential {


    private String token;

    private String extraData;

    public EmailCodeCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public EmailCodeCredential(String token, String extraData, boolean autoCreateUser) {
        this.token = token;
        this.extraData = extraData;
        this.autoCreateUser = autoCreateUser;
    }

    @Override
    public int getProvider() {
        return WeiXin_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        // Writes the same three fields as applyToLoginRequest, so either request path gets
        // identical values.
        credentialReq.setProvider(WeiXin_Provider);
        credentialReq.setToken(token);
        credentialReq.setExtraData(extraData);
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(WeiXin_Provider);
        loginReq.setToken(token);
        loginReq.setExtraData(extraData);
    }




}
