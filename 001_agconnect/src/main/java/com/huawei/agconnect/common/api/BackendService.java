package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.agconnect.https.adapter.JSONDecodeUtil;
import com.huawei.agconnect.https.adapter.JSONEncodeUtil;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Query;
import com.huawei.agconnect.https.annotation.Url;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests to the gateway over HTTP. A request's class says what is sent: its static Url
 * field the address (http://localhost is replaced by the gateway of option agcgw/url), its Query,
 * Header and Field fields (superclasses too) the query, headers and JSON body. The reply is bound
 * into the response class by JSONDecodeUtil. The task completes on a background thread.
 */
public final class BackendService {
    private static final String LOCAL_HOST = "http://localhost";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private BackendService() {
    }

    /**
     * Sends the request.
     *
     * @param method 0 GET, 1 POST, 2 PUT
     * @return the bound reply of any HTTP 2xx, whatever its ret code says; fails with an
     *     AGCServerException for another status (its code) or a throttled request (code 1), and
     *     with an AGCNetworkException (code 0) when no reply came
     */
    public static <T> Task<T> sendRequest(final BaseRequest request, final int method, final Class<T> responseClass,
            final Options options) {
        return Tasks.callInBackground(() -> send(request, method, responseClass, options));
    }

    private static <T> T send(BaseRequest request, int method, Class<T> responseClass, Options options)
            throws Exception {
        AGConnectInstance instance = options.app != null ? options.app : AGConnectInstance.getInstance();
        if (request.instance == null) {
            request.initBase(instance);
        }
        if (options.throttle != null && !options.throttle.tryAcquire(System.currentTimeMillis())) {
            throw new AGCServerException("request throttled", 1);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> type = request.getClass(); type != Object.class; type = type.getSuperclass()) {
            classes.add(0, type);
        }
        String url = null;
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Url.class)) {
                    field.setAccessible(true);
                    url = gatewayUrl((String) field.get(null), instance);
                }
            }
        }
        if (url == null) {
            throw new IllegalArgumentException(request.getClass().getName() + " has no @Url field");
        }
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        Request.Builder builder = new Request.Builder();
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(request);
                if (value != null && field.isAnnotationPresent(Header.class)) {
                    builder.header(field.getAnnotation(Header.class).value(), String.valueOf(value));
                }
                if (value != null && field.isAnnotationPresent(Query.class)) {
                    query.addQueryParameter(field.getAnnotation(Query.class).value(), String.valueOf(value));
                }
            }
        }
        if (options.clientToken) {
            CredentialsProvider credentials = instance.getService(CredentialsProvider.class);
            if (credentials != null) {
                try {
                    builder.header("Authorization", "Bearer " + Tasks.await(credentials.getTokens()).getTokenString());
                } catch (ExecutionException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        RequestBody body = method == 0 ? null
                : RequestBody.create(JSON, new JSONEncodeUtil(false, false).toJson(request));
        builder.url(query.build()).method(method == 0 ? "GET" : method == 2 ? "PUT" : "POST", body);
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new AGCServerException(text.isEmpty() ? response.message() : text, response.code());
            }
            return JSONDecodeUtil.getObject(text, responseClass);
        } catch (IOException e) {
            throw new AGCNetworkException(String.valueOf(e.getMessage()), 0);
        }
    }

    private static String gatewayUrl(String url, AGConnectInstance instance) {
        String gateway = instance.getOptions().getString("agcgw/url");
        if (gateway == null || gateway.isEmpty() || !url.startsWith(LOCAL_HOST)) {
            return url;
        }
        if (!gateway.contains("://")) {
            gateway = "https://" + gateway;
        }
        if (gateway.endsWith("/")) {
            gateway = gateway.substring(0, gateway.length() - 1);
        }
        return gateway + url.substring(LOCAL_HOST.length());
    }

    /**
     * How a request is sent.
     */
    public static final class Options {
        final boolean clientToken;

        final RequestThrottle.Throttle throttle;

        final AGConnectInstance app;

        private Options(Builder builder) {
            clientToken = builder.clientToken;
            throttle = builder.throttle;
            app = builder.app;
        }

        /**
         * Builds Options; by default no client token, no throttle, the default instance.
         */
        public static final class Builder {
            private boolean clientToken;

            private RequestThrottle.Throttle throttle;

            private AGConnectInstance app;

            /**
             * Send the app's client token, from the instance's CredentialsProvider, as the header
             * Authorization: Bearer token.
             */
            public Builder clientToken(boolean clientToken) {
                this.clientToken = clientToken;
                return this;
            }

            /**
             * Count the request against this throttle.
             */
            public Builder throttle(RequestThrottle.Throttle throttle) {
                this.throttle = throttle;
                return this;
            }

            /**
             * Send the request for this instance: its gateway, ids and client token.
             */
            public Builder app(AGConnectInstance app) {
                this.app = app;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }
}
