/*
 * Delivers access-token changes to registered OnTokenListener objects:
 * CurrentUserHolder.setUserAndNotify passes each new token to dispatchChange, which drops a repeat
 * of the last token and posts a task to the main thread that hands every listener an AuthToken
 * built from the state and token.
 */
package com.huawei.agconnect.auth.internal.token;

import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.auth.internal.AuthToken;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An internal class to notify token change events to implements {@link OnTokenListener}.
 */
public class TokenNotifier {

    private static final TokenNotifier instance = new TokenNotifier();

    /**
     * Copy-on-write, so adding or removing a listener while a NotifyTask loops does not disturb
     * that loop, which sees the list as it was when it began.
     */
    private final List<OnTokenListener> listeners = new CopyOnWriteArrayList<>();

    private String currentToken;

    private TokenNotifier() {
        // A non-null start value means the first dispatch with a null token is still delivered,
        // because null differs from it and neither early return fires.
        currentToken = "DEFAULT";
    }

    public static TokenNotifier getInstance() {
        return instance;
    }

    void dispatchChange(TokenSnapshot.State state, String token) {
        if (token != null && token.equals(currentToken)) {
            return;
        }
        if (token == null && currentToken == null) {
            return;
        }
        currentToken = token;
        // Listeners therefore run on the main thread, not on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new NotifyTask(state, token));
    }

    public void removeListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private class NotifyTask implements Runnable {

        final TokenSnapshot.State state;

        final String token;

        public NotifyTask(TokenSnapshot.State state, String token) {
            this.state = state;
            this.token = token;
        }

        @Override
        public void run() {
            AuthToken snapshot = new AuthToken(state, token);

            for (OnTokenListener listener : listeners) {
                listener.onChanged(snapshot);
            }
        }
    }
}
