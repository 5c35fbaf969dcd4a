/*
 * Plain holder for the app credentials and gateway endpoint that CertificateService.getAppInfo
 * fills in. Each field starts as an empty string, or port 0, so an instance filled only part way
 * keeps those defaults for the fields not reached.
 */
package com.huawei.agconnect.cloud.database;

class AppInfo {
    private String mAppId = "";

    private String mProductId = "";

    private String mClientId = "";

    private String mClientToken = "";

    private String mDomainURL = "";

    /**
     * Set from the port parsed out of the gateway URL; stays 0 when the URL is missing or its port
     * part does not parse.
     */
    private int mHttpsPort = 0;

    String getAppId() {
        return this.mAppId;
    }

    void setAppId(String appId) {
        this.mAppId = appId;
    }

    String getProductId() {
        return this.mProductId;
    }

    void setProductId(String productId) {
        this.mProductId = productId;
    }

    String getClientId() {
        return this.mClientId;
    }

    void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    String getClientToken() {
        return this.mClientToken;
    }

    void setClientToken(String clientToken) {
        this.mClientToken = clientToken;
    }

    public String getDomainURL() {
        return mDomainURL;
    }

    public int getHttpsPort() {
        return mHttpsPort;
    }

    public void setDomainURL(String domainURL) {
        this.mDomainURL = domainURL;
    }

    public void setHttpsPort(int httpsPort) {
        this.mHttpsPort = httpsPort;
    }
}
