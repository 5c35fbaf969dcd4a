package com.huawei.agconnect.core.service.auth;

/**
 * Told when the signed-in user's token changes.
 */
public interface OnTokenListener {
    void onChanged(TokenSnapshot snapshot);
}
