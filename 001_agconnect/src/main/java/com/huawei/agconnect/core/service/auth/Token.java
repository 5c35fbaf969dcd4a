package com.huawei.agconnect.core.service.auth;

/**
 * A token string handed to other services.
 */
public interface Token {
    String getTokenString();
}
