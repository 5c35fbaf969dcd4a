/*
 * getTokens returns the cached token while the clock is before expiresAt; otherwise it posts a
 * ClientTokenRequest through BackendService for this instance and completes its own task from the
 * reply. A good reply sets token and expiresAt under the object's lock, which getTokens holds
 * while checking them. Calls made while a request is in flight send their own.
 */
package com.huawei.agconnect.core.impl;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;
import com.huawei.agconnect.https.annotation.Url;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

/**
 * The app's client token: obtained from the gateway (POST /agc/apigw/oauth2/v1/token with the
 * options client/client_id and client/client_secret) and kept until a minute before it expires.
 */
public class CredentialsProviderImpl implements CredentialsProvider {
    private static final long MARGIN_MILLIS = 60_000L;

    private final AGConnectInstance instance;

    private ClientToken token;

    private long expiresAt;

    public CredentialsProviderImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
    }

    @Override
    public synchronized Task<Token> getTokens() {
        final TaskCompletionSource<Token> source = new TaskCompletionSource<>();
        if (token != null && System.currentTimeMillis() < expiresAt) {
            source.setResult(token);
            return source.getTask();
        }
        // Taken before sending, so the expiry counts from before the round trip and errs early.
        final long requestedAt = System.currentTimeMillis();
        // Method 1 is POST, so the client id, secret and grant type go out as the JSON body;
        // Options leaves clientToken off, so no Authorization header is added.
        BackendService.sendRequest(new ClientTokenRequest(instance), 1, ClientToken.class,
                new BackendService.Options.Builder().app(instance).build())
                .addOnCompleteListener(TaskExecutors.immediate(), task -> {
                    ClientToken reply = task.getResult();
                    if (!task.isSuccessful()) {
                        source.setException(task.getException());
                    } else if (reply == null || reply.accessToken == null) {
                        // A 2xx reply without access_token still fails, with code 0, and leaves
                        // any earlier token cached.
                        source.setException(new AGCServerException("no client token in reply", 0));
                    } else {
                        synchronized (this) {
                            token = reply;
                            // Example: requested at 1,000,000 ms with expires_in 3600 gives
                            // 1,000,000 + 3,600,000 - 60,000 = 4,540,000; an expires_in of 60 or
                            // less puts expiresAt at or before requestedAt, so the next call
                            // fetches again.
                            expiresAt = requestedAt + reply.expiresIn * 1000L - MARGIN_MILLIS;
                        }
                        source.setResult(reply);
                    }
                });
        return source.getTask();
    }

    static class ClientTokenRequest extends BaseRequest {
        @Url
        private static final String URL = "http://localhost/agc/apigw/oauth2/v1/token";

        @Field("grant_type")
        private final String grantType = "client_credentials";

        @Field("client_id")
        private final String clientId;

        @Field("client_secret")
        private final String clientSecret;

        ClientTokenRequest(AGConnectInstance instance) {
            // super fills the app id and product id headers; either credential is null when its
            // option is missing.
            super(instance);
            clientId = instance.getOptions().getString("client/client_id");
            clientSecret = instance.getOptions().getString("client/client_secret");
        }
    }

    static class ClientToken implements Token {
        @Result("access_token")
        private String accessToken;

        @Result("expires_in")
        private long expiresIn;

        @Override
        public String getTokenString() {
            return accessToken;
        }
    }
}
