/*
 * Holds the fields of an anonymous sign-in call to the auth gateway: each field marked @Field is
 * sent under the name given, to the path marked @Url under SERVER_URL. The constructor hands the
 * instance to BaseRequest and reads the current channel id from it. Callers set provider, token
 * and extra data before sending.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.ChannelService;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Anonymous sign-in request. It sends no autoCreateUser field and does not implement
 * CredentialRequest.
 */
public class AnonymousSignInRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-signin-anonymous";

    @Field("provider")
    private int provider;

    @Field("token")
    private String token;

    @Field("extraData")
    private String extraData;

    /**
     * Starts at 1 on every instance and has no setter, so each anonymous sign-in sends useJwt as
     * 1.
     */
    @Field("useJwt")
    private int useJwt = 1;

    @Field("channelId")
    private String channelId;

    public AnonymousSignInRequest(AGConnectInstance instance) {
        super(instance);
        ChannelService channelService = instance.getService(ChannelService.class);
        // The instance may have no ChannelService; channelId then stays null.
        if (channelService != null) {
            this.channelId = channelService.getCurrentChannelId();
        }
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Additional data sent with the sign-in request.
     *
     * @param extraData additional data
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
