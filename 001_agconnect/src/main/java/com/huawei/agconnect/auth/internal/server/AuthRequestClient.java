package com.huawei.agconnect.auth.internal.server;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.server.request.BaseRequest;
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
     * @param request {@link BaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendRequest(BaseRequest request, Class<Response> clazz) {
        // The three public methods differ only in the type code they pass: sendQueryRequest passes
        // 0, sendRequest 1, sendUpdateRequest 2.
        return sendRequest(request, 1, clazz);
    }

    /**
     * GET request
     *
     * @param request {@link BaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendQueryRequest(BaseRequest request, Class<Response> clazz) {
        return sendRequest(request, 0, clazz);
    }

    /**
     * PUT request
     *
     * @param request {@link BaseRequest}
     * @param clazz {@link Class}
     */
    public <Response> Task<Response> sendUpdateRequest(BaseRequest request, Class<Response> clazz) {
        return sendRequest(request, 2, clazz);
    }

    /**
     * Sends the request with the given request type, using a client token.
     *
     * @param request {@link BaseRequest}
     * @param requestType Request type
     * @param clazz Return value type
     */
    private <Response> Task<Response> sendRequest(final BaseRequest request, final int requestType,
        final Class<Response> clazz) {
        // Every request asks for a client token and is bound to the instance given at
        // construction.
        return BackendService.sendRequest(request, requestType, clazz,
                new BackendService.Options.Builder().clientToken(true).app(instance).build());
    }
}
