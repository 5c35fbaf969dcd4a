package com.huawei.agconnect.crash.symbol.lib.https;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the requests Backend sends: the hosts to try in order, and the headers and URLs a
 * request builds from them
 */
public abstract class Request {
    /**
     * Hosts in fallback order, e.g. "https://example.com"; not part of the request body
     */
    protected List<String> hosts;

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    abstract Map<String, String> getHeaders();

    abstract List<String> getUrls();

    /**
     * A host is valid as a URL prefix when it already names its scheme, http or https.
     */
    protected boolean isHostValid(String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ENGLISH);
        return lower.startsWith("https://") || lower.startsWith("http://");
    }
}
