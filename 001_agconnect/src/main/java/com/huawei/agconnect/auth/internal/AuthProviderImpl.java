/*
 * Serves the core AuthProvider service from the auth module: each call looks up AGConnectAuth for
 * the stored instance and reads its current user at call time, so answers follow sign-in and
 * sign-out without any cached state. getTokens converts the user's TokenResult into an AuthToken,
 * and listener registration is forwarded unchanged.
 */
package com.huawei.agconnect.auth.internal;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

/**
 * 令牌提供者。
 *
 */
public class AuthProviderImpl implements AuthProvider {
    private final AGConnectInstance connectInstance;

    /**
     * AuthProviderImpl 构造方法。
     * @param context 执行上下文。
     * @param connectInstance AGCinstance 实例。
     */
    public AuthProviderImpl(Context context, AGConnectInstance connectInstance) {
        this.connectInstance = connectInstance;
    }

    @Override
    public Task<Token> getTokens() {
        // Does not force a token refresh.
        return getTokens(false);
    }

    @Override
    public Task<Token> getTokens(boolean needUpdate) {
        final TaskCompletionSource<Token> source = new TaskCompletionSource<>();
        AGConnectAuth instance = AGConnectAuth.getInstance(connectInstance);
        // With no user the task succeeds with a null Token instead of failing, so callers must
        // check the result for null.
        if (instance.getCurrentUser() == null) {
            source.setResult(null);
            return source.getTask();
        }
        instance.getCurrentUser()
            .getToken(needUpdate)
            .addOnCompleteListener(
                TaskExecutors.immediate(),
                new OnCompleteListener<TokenResult>() {
                    @Override
                    public void onComplete(Task<TokenResult> task) {
                        if (task.isSuccessful()) {
                            TokenResult tokenResult = task.getResult();
                            // Only the expire period and token string come from the TokenResult;
                            // the other two values are passed as 0.
                            AuthToken authToken =
                                    new AuthToken(tokenResult.getExpirePeriod(), 0L, 0L, tokenResult.getToken());
                            source.setResult(authToken);
                        } else {
                            // Token errors are passed through unchanged rather than wrapped.
                            source.setException(task.getException());
                        }
                    }
                });
        return source.getTask();
    }

    public String getUid() {
        AGConnectAuth instance = AGConnectAuth.getInstance(connectInstance);
        if (instance.getCurrentUser() != null) {
            return instance.getCurrentUser().getUid();
        }
        // Returns null when no user is signed in.
        return null;
    }

    public void addTokenListener(OnTokenListener listener) {
        AGConnectAuth.getInstance(connectInstance).addTokenListener(listener);
    }

    public void removeTokenListener(OnTokenListener listener) {
        AGConnectAuth.getInstance(connectInstance).removeTokenListener(listener);
    }
}
