/*
 * Carries the fields of one message-fetch request, filled through setters by the backend code and
 * serialised according to the annotation on each field. The tag, aaId and testFlag fields are
 * marked as headers, the rest as body fields, and the static URL is marked as the endpoint.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.util.List;
import java.util.Map;

public class AppMessagingRequest extends BaseRequest {
    @Url
    private static final String URL =
            "http://localhost/agc/apigw/ams/app-messaging-service/v1/usage/messages";
    @Header("tag")
    private String tag;
    @Field("versionName")
    private String versionName;
    @Field("language")
    private String language;
    @Field("script")
    private String script;
    @Field("country")
    private String country;
    @Field("userAttributes")
    private List<Map<String, String>> userAttributes;
    @Field("readMessages")
    private List<Map<String, Long>> readMessages;
    @Header("aaId")
    private String aaId;
    @Header("testFlag")
    private String testFlag;
    @Field("platformVersion")
    private String platformVersion;
    @Field("deviceChip")
    private String deviceChip;
    @Field("appFirstLaunch")
    private String appFirstLaunch;

    /**
     * Stamps the SDK service name and version through the inherited setters, so every request
     * identifies the messaging SDK without the caller doing it.
     */
    public AppMessagingRequest() {
        setSdkServiceName("agconnect-appmessaging");
        setSdkVersion("1.9.0.300");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Left null on releases below API 21, where the backend code skips setting it.
     */
    public void setScript(String script) {this.script = script; }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAaId(String aaId) {
        this.aaId = aaId;
    }

    public void setUserAttributes(List<Map<String, String>> userAttributes) {
        this.userAttributes = userAttributes;
    }

    public void setReadMessages(List<Map<String, Long>> readMessages) {
        this.readMessages = readMessages;
    }

    /**
     * Kept as text because it is sent as a header; the backend code passes the integer flag
     * converted with String.valueOf.
     */
    public void setTestFlag(String testFlag) {
        this.testFlag = testFlag;
    }

    public void setPlatformVersion(String platformVersion) { this.platformVersion = platformVersion;}

    public void setDeviceChip(String deviceChip) { this.deviceChip = deviceChip;}

    public void setAppFirstLaunch(String appFirstLaunch) {this.appFirstLaunch = appFirstLaunch; }
}
