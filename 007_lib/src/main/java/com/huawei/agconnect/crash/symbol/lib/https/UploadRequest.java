/*
 * Describes a mapping-file upload. Its @Expose fields (type, version, appid, clientid, token) are
 * what Backend.postFile sends as form fields next to the file. getUrls turns each inherited host
 * into an endpoint URL.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * File upload request object
 */
public class UploadRequest extends FileRequest {
    private static final String INTERFACE = "/analytics/crash/management/upload_mapping/v2";

    /**
     * Type, defaults to 1
     */
    @Expose
    private int type = 1;

    @Expose
    private String version;

    /**
     * The app id associated with the file
     */
    @Expose
    private String appid;

    /**
     * Client identification
     */
    @Expose
    private String clientid;

    /**
     * Authentication Token
     */
    @Expose
    private String token;

    @Override
    Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    List<String> getUrls() {
        List<String> urls = new ArrayList<>();
        for (String host : this.hosts) {
            String url = host + INTERFACE;
            if (!isHostValid(host)) {
                url = "https://" + url;
            }
            urls.add(url);
        }
        return urls;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
