/*
 * Holds a token string together with its expiration, issued-at and not-before times, and serves it
 * through three interfaces at once: TokenResult, Token and TokenSnapshot. getToken and
 * getTokenString return the same string, and getExpirePeriod returns the same value as
 * getExpiration.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

public class AuthToken implements TokenResult, Token, TokenSnapshot {

    private long expiration;

    private long issuedAt;

    private long notBefore;

    private String tokenString;

    private TokenSnapshot.State state;

    /**
     * Snapshot form: all three times are zero, and this is the only constructor that sets state,
     * so tokens built with the other constructor report a null state.
     */
    public AuthToken(TokenSnapshot.State state, String tokenString) {
        this(0, 0, 0, tokenString);
        this.state = state;
    }

    public AuthToken(long expiration, long issuedAt, long notBefore, String tokenString) {
        this.expiration = expiration;
        this.issuedAt = issuedAt;
        this.notBefore = notBefore;
        this.tokenString = tokenString;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public long getNotBefore() {
        return notBefore;
    }

    @Override
    public String getTokenString() {
        return tokenString;
    }

    public State getState() {
        return state;
    }

    @Override
    public long getExpirePeriod() {
        return expiration;
    }

    @Override
    public String getToken() {
        return tokenString;
    }
}
