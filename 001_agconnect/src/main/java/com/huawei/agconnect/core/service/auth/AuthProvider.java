package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

/**
 * The signed-in user's id and access token, for other services.
 */
public interface AuthProvider {
    /**
     * The current access token; the result is null when no user is signed in.
     */
    Task<Token> getTokens();

    /**
     * As getTokens, refreshing the token first when needUpdate is true.
     */
    Task<Token> getTokens(boolean needUpdate);

    /**
     * The signed-in user's id, or null.
     */
    String getUid();

    void addTokenListener(OnTokenListener listener);

    void removeTokenListener(OnTokenListener listener);
}
