package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

/**
 * The app's client token, obtained from the gateway with the app's client id and secret.
 */
public interface CredentialsProvider {
    Task<Token> getTokens();
}
