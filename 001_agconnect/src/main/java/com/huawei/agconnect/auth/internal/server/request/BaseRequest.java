package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Query;

/**
 * Base of the auth gateway's requests: the product id as a query, the app id and, for calls made
 * for a signed-in user, the user's access token as headers.
 */
public abstract class BaseRequest extends com.huawei.agconnect.common.api.BaseRequest {
    static final String SERVER_URL = "http://localhost/agc/apigw/oauth2/third/v1";

    @Query("productId")
    private String productId;
    @Header("app_id")
    private String appId;
    private String cpId;
    @Header("access_token")
    private String accessToken;

    /**
     * Network request basic data
     */
    public BaseRequest() {
        // Both constructors set the same service name and version, so keep them in step.
        setSdkServiceName("agconnect-auth");
        setSdkVersion("1.6.3.300");
    }

    public BaseRequest(AGConnectInstance instance) {
        super(instance);
        setSdkServiceName("agconnect-auth");
        setSdkVersion("1.6.3.300");
    }

    @Override
    public void initBase(AGConnectInstance instance) {
        // Runs the base setup first, then copies its header values into the annotated fields
        // below.
        super.initBase(instance);
        appId = getHeaderAppId();
        productId = getHeaderProductId();
        // cpId carries no request annotation and is only exposed through its getter.
        cpId = instance.getOptions().getString("/client/cp_id");
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
