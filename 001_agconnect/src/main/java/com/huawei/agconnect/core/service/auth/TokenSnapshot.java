package com.huawei.agconnect.core.service.auth;

/**
 * The state of the signed-in user's token after a change, with the token itself.
 */
public interface TokenSnapshot {
    /**
     * What changed.
     */
    enum State {
        SIGNED_IN,
        TOKEN_UPDATED,
        SIGNED_OUT
    }

    State getState();

    String getToken();
}
