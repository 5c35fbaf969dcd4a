/*
 * Builds the body of a reauthentication call to the /user-reauthenticate path under SERVER_URL,
 * with the same fields, channel lookup and CredentialRequest setters as CredentialSignInRequest.
 * Unlike that class, it offers no way to set autoCreateUser.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.ChannelService;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

public class ReauthenticateRequest extends BaseRequest implements CredentialRequest {

    @Url
    private static final String URL = SERVER_URL + "/user-reauthenticate";

    @Field("provider")
    private int provider;

    @Field("token")
    private String token;

    @Field("extraData")
    private String extraData;

    /**
     * Set to 0 explicitly and never reassigned, so each reauthentication body carries 0.
     */
    @Field("autoCreateUser")
    private int autoCreateUser = 0;

    /**
     * Fixed at 1; there is no setter.
     */
    @Field("useJwt")
    private int useJwt = 1;

    @Field("channelId")
    private String channelId;

    /**
     * A null instance fails here, as getService is called on it directly.
     */
    public ReauthenticateRequest(AGConnectInstance instance) {
        super(instance);
        ChannelService channelService = instance.getService(ChannelService.class);
        // When the instance has no ChannelService, channelId stays null.
        if (channelService != null) {
            this.channelId = channelService.getCurrentChannelId();
        }
    }

    public int getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    public String getExtraData() {
        return extraData;
    }

    @Override
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public void setProvider(int provider) {
        this.provider = provider;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}
