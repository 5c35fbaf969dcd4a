/*
 * Abstract base for credentials that fill in credential and login requests. password and
 * verifyCode are package-private, so subclasses in this package set them directly. getProvider
 * returns -1 unless a subclass overrides it.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

public abstract class BaseCredential implements AGConnectAuthCredential {
    String password;

    String verifyCode;

    @Override
    public int getProvider() {
        return -1;
    }

    public abstract void applyToCredentialRequest(CredentialRequest request);

    public abstract void applyToLoginRequest(LoginRequest request);

    public String getPassword() {
        return password;
    }
}
