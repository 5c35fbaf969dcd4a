package com.huawei.agconnect.auth.internal.token;

import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * Keeps the current user of each instance, encrypted with AgcCrypto, under CurrentUser_identifier
 * in the preferences com.huawei.agconnect.auth, where CurrentUserHolder reads it back on the next
 * start.
 */
public class CurrentUserRegistry {
    private static final String FILE_NAME = "com.huawei.agconnect.auth";

    private static final CurrentUserRegistry INSTANCE = new CurrentUserRegistry();

    public static CurrentUserRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the holder's current user.
     */
    public void put(CurrentUserHolder holder, String identifier) {
        SharedPrefUtil.getInstance().put(FILE_NAME, "CurrentUser_" + identifier, AGConnectDefaultUser.class,
            holder.getUser(), AgcCrypto.class);
    }

    /**
     * Removes the stored user.
     */
    public void remove(String identifier) {
        SharedPrefUtil.getInstance().remove(FILE_NAME, "CurrentUser_" + identifier);
    }
}
