/*
 * Carries the data for a message download. Its https annotations decide placement: tag, aaId and
 * testFlag go out as headers, the other fields as body fields, and the @Url constant gives the
 * endpoint. The constructor records the SDK service name and version through BaseRequest. The
 * setters only store values; AppMessagingBackend.buildRequest fills them before the request is
 * sent.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.util.List;
import java.util.Map;

/**
 * Request data for downloading messages
 */
public class AppMessagingRequest extends BaseRequest {
    @Url
    private static final String URL = "http://localhost/agc/apigw/ams/app-messaging-service/v1/usage/messages";

    @Header("tag")
    private String tag;

    @Field("versionName")
    private String versionName;

    @Field("platformVersion")
    private String platformVersion;

    @Field("language")
    private String language;

    @Field("script")
    private String script;

    @Field("country")
    private String country;

    @Header("aaId")
    private String aaId;

    /**
     * A list of {"key","value"} string maps built from the analytics user profiles.
     */
    @Field("userAttributes")
    private List<Map<String, String>> userAttributes;

    /**
     * Passed through as the caller supplied it to sendMessageRequest.
     */
    @Field("readMessages")
    private List<Map<String, Long>> readMessages;

    /**
     * Sent as a string header; the backend converts its int flag with String.valueOf, so 1 becomes
     * "1".
     */
    @Header("testFlag")
    private String testFlag;

    /**
     * Every new request is tagged with this service name and SDK version before any field is set.
     */
    public AppMessagingRequest() {
        setSdkServiceName("agconnect-appmessaging");
        setSdkVersion("1.4.2.301");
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

    public void setScript(String script) {
        this.script = script;
    }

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

    public void setTestFlag(String testFlag) {
        this.testFlag = testFlag;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
