/*
 * Carries the two values of a verification-code reply, each bound by @Result from the key of the
 * same name; setters allow them to be filled by hand.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.https.annotation.Result;

/**
 * Both values arrive as strings, so callers must parse them before using them as numbers.
 */
public class VerifyCodeResponse extends AuthResponse {

    /**
     * Stays null when nothing sets it, so check before parsing.
     */
    @Result("shortestInterval")
    private String shortestInterval;

    @Result("validityPeriod")
    private String validityPeriod;

    public String getShortestInterval() {
        return shortestInterval;
    }

    public void setShortestInterval(String shortestInterval) {
        this.shortestInterval = shortestInterval;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
