/*
 * Builds the body of a credential sign-in call to the /user-signin path under SERVER_URL. The
 * constructor copies the current channel id once; callers then set provider, token and extraData,
 * and the object can go as a BaseRequest to a sender such as AuthRequestClient.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.ChannelService;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Sign-in with a provider credential. provider, token and extraData are filled through
 * CredentialRequest.
 */
public class CredentialSignInRequest extends BaseRequest implements CredentialRequest {

    @Url
    private static final String URL = SERVER_URL + "/user-signin";

    @Field("provider")
    private int provider;

    @Field("token")
    private String token;

    @Field("extraData")
    private String extraData;

    /**
     * Left at the int default 0 until setAutoCreateUser is called; the setter takes any int
     * without checking it.
     */
    @Field("autoCreateUser")
    private int autoCreateUser;

    /**
     * Starts at 1 and has no setter, so every instance carries 1.
     */
    @Field("useJwt")
    private int useJwt = 1;

    @Field("channelId")
    private String channelId;

    /**
     * The instance must not be null, since getService is called on it.
     */
    public CredentialSignInRequest(AGConnectInstance instance) {
        super(instance);
        ChannelService channelService = instance.getService(ChannelService.class);
        // Without a ChannelService, channelId remains null.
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

    /**
     * Named like a boolean getter, but it returns the raw int that is sent.
     */
    public int isAutoCreateUser() {
        return autoCreateUser;
    }

    public void setAutoCreateUser(int autoCreateUser) {
        this.autoCreateUser = autoCreateUser;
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
