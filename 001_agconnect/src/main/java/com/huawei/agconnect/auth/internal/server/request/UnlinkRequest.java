package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Unlinks a provider from the user whose access token is sent.
 */
public class UnlinkRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-unlink";

    @Field("provider")
    private int provider;

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
