package com.huawei.agconnect.auth.internal.token;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.agconnect.datastore.annotation.SharedPreference;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * Holds the current user of an AGConnect instance.
 */
public class CurrentUserHolder {
    private final AGConnectInstance instance;

    private final String identifier;

    @SharedPreference(key = "CurrentUser", fileName = "com.huawei.agconnect.auth",
        crypto = AgcCrypto.class, isDynamic = true)
    AGConnectDefaultUser user;

    /**
     * Construct method.
     *
     * @param agc AGConnectInstance instance
     */
    public CurrentUserHolder(AGConnectInstance agc) {
        this.instance = agc;
        identifier = agc.getOptions().getIdentifier();
        // The key carries the instance identifier, so each AGConnect instance stores its own
        // current user.
        user = SharedPrefUtil.getInstance()
            .get("com.huawei.agconnect.auth", "CurrentUser_" + identifier, AGConnectDefaultUser.class, null,
                AgcCrypto.class);
        if (user != null) {
            user.initialize(agc);
        }

        // migration
        if (agc == AGConnectInstance.getInstance("DEFAULT_INSTANCE") && user == null) {
            AGConnectDefaultUser legacyUser = SharedPrefUtil.getInstance()
                .get("com.huawei.agconnect.auth", "CurrentUser", AGConnectDefaultUser.class, null,
                    AgcCrypto.class);
            if (legacyUser != null) {
                setUser(legacyUser);
                SharedPrefUtil.getInstance().remove("com.huawei.agconnect.auth", "CurrentUser");
            }
        }
    }

    /**
     * Get current user.
     *
     * @return {@link AGConnectDefaultUser} user
     */
    public AGConnectDefaultUser getUser() {
        return user;
    }

    /**
     * Set user.
     *
     * @param user user
     */
    public void setUser(AGConnectDefaultUser user) {
        // The registry mirrors whether a user is set: null unregisters this holder's identifier,
        // otherwise the holder is registered and the user bound to the instance.
        this.user = user;
        if (user == null) {
            CurrentUserRegistry.getInstance().remove(identifier);
        } else {
            CurrentUserRegistry.getInstance().put(this, identifier);
            user.initialize(instance);
        }
    }

    public void setUserAndNotify(AGConnectDefaultUser user, TokenSnapshot.State state) {
        this.setUser(user);
        // Signing out dispatches a null token; dispatchChange drops it when the last token was
        // also null.
        String token = user != null ? user.getAccessToken() : null;
        TokenNotifier.getInstance().dispatchChange(state, token);
    }

    /**
     * Stores the user again after one of its values changed; a user that is no longer the current
     * one is left alone.
     *
     * @param user the changed user
     */
    public void notifyUserChanged(AGConnectDefaultUser user) {
        if (user == this.user) {
            setUser(user);
        }
    }

    /**
     * Stores the user again after its tokens changed and tells the token listeners, when it is
     * still the current user.
     *
     * @param user the changed user
     * @param state the token state to tell
     */
    public void notifyUserChanged(AGConnectDefaultUser user, TokenSnapshot.State state) {
        if (user == this.user) {
            setUserAndNotify(user, state);
        }
    }
}
