package com.huawei.agconnect.auth.internal.gateway;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.gateway.request.AuthBaseRequest;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.hmf.tasks.Task;

/**
 * Wrapper that sends auth gateway requests through BackendService for one AGConnectInstance.
 */
public class AuthRequestClient {

    private AGConnectInstance instance;

    /**
     * AGC network client
     */
    public AuthRequestClient(AGConnectInstance instance) {
        this.instance = instance;
    }

    /**
     * POST request
     *
     * @param request {@link AuthBaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendPost(AuthBaseRequest request, Class<Response> clazz) {
        // The three public methods differ only in the type code they pass: sendGet passes 0,
        // sendPost 1, sendPut 2.
        return sendRequest(request, 1, clazz);
    }

    /**
     * GET request
     *
     * @param request {@link AuthBaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendGet(AuthBaseRequest request, Class<Response> clazz) {
        return sendRequest(request, 0, clazz);
    }

    /**
     * PUT request
     *
     * @param request {@link AuthBaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendPut(AuthBaseRequest request, Class<Response> clazz) {
        return sendRequest(request, 2, clazz);
    }

    /**
     * Sends the request with the given request type, using a client token.
     *
     * @param request {@link AuthBaseRequest}
     * @param requestType Request type
     * @param clazz Return value type
     */
    private <Response> Task<Response> sendRequest(final AuthBaseRequest request, final int requestType,
        final Class<Response> clazz) {
        // Every request asks for a client token and is bound to the instance given at
        // construction.
        return BackendService.sendRequest(request, requestType, clazz,
                new BackendService.Options.Builder().clientToken(true).app(instance).build());
    }
}
