package com.huawei.agconnect.auth.internal.server.model;

/**
 * A token the gateway issues, JSON {"token": "...", "validPeriod": seconds}; the user keeps its
 * access and refresh tokens as these.
 */
public class TokenInfo {
    private String token;

    private long validPeriod;

    public String getToken() {
        return token;
    }

    public long getValidPeriod() {
        return validPeriod;
    }
}
