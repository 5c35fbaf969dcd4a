package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

/**
 * Base for the provider credentials whose sign-in can create the user on first use; the sign-in
 * sends autoCreateUser 1 or 0 from isAutoCreate.
 */
public abstract class AutoCreateAuthCredential implements AGConnectAuthCredential {
    boolean autoCreateUser;

    public boolean isAutoCreate() {
        return autoCreateUser;
    }

    public abstract void applyToCredentialRequest(CredentialRequest request);

    public abstract void applyToLoginRequest(LoginRequest request);
}
