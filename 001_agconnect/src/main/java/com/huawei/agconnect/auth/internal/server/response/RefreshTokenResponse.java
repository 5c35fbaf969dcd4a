/*
 * Carries the fields of a token reply: the product id, the user's uid and an access token held as
 * a TokenInfo object rather than a plain string. Setters let each field be filled by hand or
 * replaced after binding.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.auth.internal.server.model.TokenInfo;
import com.huawei.agconnect.https.annotation.Result;

/**
 * Token result. Each field is bound from the result key of the same name.
 */
public class RefreshTokenResponse extends AuthResponse {

    @Result("productId")
    private String productId;

    @Result("accessToken")
    private TokenInfo accessToken;

    @Result("uid")
    private String uid;

    public String getProductId() {
        return productId;
    }

    public TokenInfo getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Setting a field here overrides whatever binding put there.
     */
    public void setAccessToken(TokenInfo accessToken) {
        this.accessToken = accessToken;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
