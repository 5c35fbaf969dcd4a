package com.huawei.agconnect.auth.internal.server.request;

/**
 * A request that signs a user in with a credential; each credential writes its provider, token and
 * extra data into it.
 */
public interface CredentialRequest {
    void setProvider(int provider);

    void setToken(String token);

    void setExtraData(String extraData);
}
