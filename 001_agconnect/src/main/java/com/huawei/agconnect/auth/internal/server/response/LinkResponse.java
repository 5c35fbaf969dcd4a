package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.https.annotation.Result;

import java.util.Map;

/**
 * The reply to linking a provider: the linked provider's entry (provider, and email, phone,
 * displayName, photoUrl where it has them).
 */
public class LinkResponse extends AuthResponse {
    @Result("providerUserInfo")
    private Map<String, String> providerUserInfo;

    public Map<String, String> getProviderUserInfo() {
        return providerUserInfo;
    }
}
