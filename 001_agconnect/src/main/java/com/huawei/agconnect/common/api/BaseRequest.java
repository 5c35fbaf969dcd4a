package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.https.annotation.Header;

/**
 * Base of the requests BackendService sends: the SDK's service name and version and the app's
 * ids, sent as headers.
 */
public class BaseRequest {
    @Header("sdkServiceName")
    private String sdkServiceName;

    @Header("sdkVersion")
    private String sdkVersion;

    @Header("app_id")
    private String headerAppId;

    @Header("product_id")
    private String headerProductId;

    transient AGConnectInstance instance;

    /**
     * A request whose ids BackendService fills from the instance it is sent for.
     */
    public BaseRequest() {
    }

    public BaseRequest(AGConnectInstance instance) {
        initBase(instance);
    }

    /**
     * Takes the app's ids from the instance's options client/app_id and client/product_id.
     */
    public void initBase(AGConnectInstance instance) {
        this.instance = instance;
        headerAppId = instance.getOptions().getString("client/app_id");
        headerProductId = instance.getOptions().getString("client/product_id");
    }

    public String getHeaderAppId() {
        return headerAppId;
    }

    public String getHeaderProductId() {
        return headerProductId;
    }

    public void setSdkServiceName(String sdkServiceName) {
        this.sdkServiceName = sdkServiceName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
