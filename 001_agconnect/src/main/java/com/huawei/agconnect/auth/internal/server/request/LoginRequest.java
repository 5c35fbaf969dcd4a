package com.huawei.agconnect.auth.internal.server.request;

/**
 * A request that links a credential to the signed-in user; each credential writes its provider,
 * token and extra data into it.
 */
public interface LoginRequest {
    void setProvider(int provider);

    void setToken(String token);

    void setExtraData(String extraData);
}
