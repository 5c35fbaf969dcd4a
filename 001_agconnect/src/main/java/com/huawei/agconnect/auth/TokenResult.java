package com.huawei.agconnect.auth;

/**
 * token result
 */
public interface TokenResult {
    /**
     * obtain token
     *
     * @return token
     */
    String getToken();

    /**
     * obtain effective time
     *
     * @return effective time
     */
    long getExpirePeriod();
}
