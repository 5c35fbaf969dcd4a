/*
 * Builds the body of the link call: a credential writes provider, token and extraData through the
 * LoginRequest setters. The constructor reads the current channel id from the instance. The
 * request goes to SERVER_URL plus /user-link.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.ChannelService;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Links a provider credential. It uses the same body keys as the sign-in requests, except
 * autoCreateUser.
 */
public class LinkRequest extends BaseRequest implements LoginRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-link";

    @Field("provider")
    private int provider;

    @Field("token")
    private String token;

    @Field("extraData")
    private String extraData;

    /**
     * Has no setter, so every link request sends useJwt 1.
     */
    @Field("useJwt")
    private int useJwt = 1;

    @Field("channelId")
    private String channelId;

    public LinkRequest(AGConnectInstance instance) {
        super(instance);
        // Unless ChannelService is a singleton, getService builds a new one on each call.
        ChannelService channelService = instance.getService(ChannelService.class);
        // channelId stays null when ChannelService is not registered.
        if (channelService != null) {
            this.channelId = channelService.getCurrentChannelId();
        }
    }

    public int getProvider() {
        return provider;
    }

    /**
     * The LoginRequest setters; an AutoCreateAuthCredential's applyToLoginRequest writes through
     * them.
     */
    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

}
