/*
 * Tests BackendService.sendRequest end to end against a local GatewayServer endpoint. The setup
 * registers an orders endpoint that echoes the request's body field, query, headers and HTTP
 * method back in its reply. The first test checks that annotated request fields reach the wire and
 * that the reply binds into the response classes, including nested objects, lists and maps. The
 * second test covers three failure paths: a refused request without a client token, a full
 * throttle, and an unreachable port.
 */
package com.huawei.agconnect.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.Gateway;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Query;
import com.huawei.agconnect.https.annotation.Result;
import com.huawei.agconnect.https.annotation.Url;
import com.huawei.hmf.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayServer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {
    @Before
    public void start() throws Exception {
        // Every test starts from an initialized instance and a running gateway, so each send goes
        // to the endpoint registered below.
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
        Gateway.start();
        // The path matches OrderRequest's URL. The reply name joins body field "item" with query
        // "productId", giving "tea for 73662001", and tags are read from the "app_id" and "region"
        // headers.
        GatewayServer.addEndpoint("/agc/apigw/test/v1/orders", call -> {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("name", call.string("item") + " for " + call.query.get("productId"));
            order.put("tags", Arrays.asList(call.header("app_id"), call.header("region")));
            // The reply starts as a copy of GatewayServer.error(7, "queued"), which the test reads
            // back through the "ret" result as code 7.
            Map<String, Object> reply = new LinkedHashMap<>(GatewayServer.error(7, "queued"));
            // OrderRequest's count field of 3 comes back here as orderId "o-3".
            reply.put("orderId", "o-" + call.body.get("count").getAsInt());
            reply.put("order", order);
            reply.put("lines", Collections.singletonList(order));
            reply.put("extra", Collections.singletonMap("method", call.method));
            return GatewayServer.Reply.of(200, reply);
        });
    }

    /**
     * Builds options that only set the client-token flag, then waits with Gateway.await, so tests
     * get a finished task and can read its result or exception directly.
     */
    private static <T> Task<T> send(BaseRequest request, int method, Class<T> type, boolean clientToken)
            throws InterruptedException {
        return Gateway.await(BackendService.sendRequest(request, method, type,
                new BackendService.Options.Builder().clientToken(clientToken).build()));
    }

    @Test
    public void requestWithClientTokenReachesTheGatewayAndTheReplyIsBound() throws Exception {
        // Method code 1 is expected to arrive as POST, as the "extra" map shows below.
        Task<OrderResponse> task = send(new OrderRequest(), 1, OrderResponse.class, true);
        assertTrue(String.valueOf(task.getException()), task.isSuccessful());
        OrderResponse reply = task.getResult();
        assertEquals(7, reply.ret.code);
        assertEquals("o-3", reply.orderId);
        assertEquals("tea for 73662001", reply.order.name);
        assertEquals(Arrays.asList("10086001", "eu"), reply.order.tags);
        assertEquals("tea for 73662001", reply.lines.get(0).name);
        assertEquals("POST", reply.extra.get("method"));

        // Method code 2 is expected to arrive as PUT.
        assertEquals("PUT", send(new OrderRequest(), 2, OrderResponse.class, true).getResult().extra.get("method"));
    }

    @Test
    public void refusedThrottledAndUnreachableRequestsFail() throws Exception {
        // Without a client token the gateway answers 401, which surfaces as an AGCServerException
        // carrying that code.
        Task<OrderResponse> refused = send(new OrderRequest(), 1, OrderResponse.class, false);
        assertEquals(401, ((AGCServerException) refused.getException()).getCode());

        RequestThrottle.Throttle throttle = RequestThrottle.getInstance().get("test-throttle");
        long now = System.currentTimeMillis();
        // Fills the throttle window: MAX_REQUESTS acquisitions at the same timestamp must all
        // succeed.
        for (int i = 0; i < RequestThrottle.MAX_REQUESTS; i++) {
            assertTrue(throttle.tryAcquire(now));
        }
        // With the window full, sendRequest fails with an AGCServerException whose code is 1.
        Task<OrderResponse> throttled = Gateway.await(BackendService.sendRequest(new OrderRequest(), 1,
                OrderResponse.class, new BackendService.Options.Builder().throttle(throttle).build()));
        assertEquals(1, ((AGCServerException) throttled.getException()).getCode());
        // Developer mode admits a request even though the window is full.
        throttle.setDeveloperMode(true);
        assertTrue(throttle.tryAcquire(now));
        throttle.setDeveloperMode(false);
        // One millisecond before the window ends the throttle is still full; exactly WINDOW_MILLIS
        // after the first acquisitions, it admits again.
        assertFalse(throttle.tryAcquire(now + RequestThrottle.WINDOW_MILLIS - 1));
        assertTrue(throttle.tryAcquire(now + RequestThrottle.WINDOW_MILLIS));

        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // The send then fails with an AGCNetworkException of code 0.
        try (ServerSocket socket = new ServerSocket(0)) {
            ClosedRequest.url = "http://127.0.0.1:" + socket.getLocalPort() + "/closed";
        }
        Task<OrderResponse> unreachable = send(new ClosedRequest(), 0, OrderResponse.class, false);
        assertEquals(0, ((AGCNetworkException) unreachable.getException()).getCode());
    }

    /**
     * Sets the SDK service name and version for every subclass. In initBase, productId is filled
     * from getHeaderProductId and sent as the "productId" query.
     */
    static class ShopRequest extends BaseRequest {
        @Query("productId")
        private String productId;

        ShopRequest() {
            setSdkServiceName("agconnect-test");
            setSdkVersion("1.0");
        }

        @Override
        public void initBase(AGConnectInstance instance) {
            super.initBase(instance);
            productId = getHeaderProductId();
        }
    }

    static class OrderRequest extends ShopRequest {
        @Url
        private static final String URL = "http://localhost/agc/apigw/test/v1/orders";

        @Header("region")
        private String region = "eu";

        @Field("item")
        private String item = "tea";

        @Field("count")
        private int count = 3;

        private String notSent = "x";
    }

    /**
     * The URL is static but not final, so the test can point it at a closed port at run time.
     */
    static class ClosedRequest extends BaseRequest {
        @Url
        private static String url;
    }

    static class Reply {
        @Result("ret")
        Ret ret;
    }

    static class Ret {
        int code;

        String msg;
    }

    static class OrderResponse extends Reply {
        @Result("orderId")
        String orderId;

        @Result("order")
        Order order;

        @Result("lines")
        List<Order> lines;

        /**
         * The reply's "extra" object binds to a string map, which the test uses to read the HTTP
         * method.
         */
        @Result("extra")
        Map<String, String> extra;
    }

    /**
     * Has no annotations, yet it is bound from the "name" and "tags" keys both as a single object
     * and as list elements.
     */
    static class Order {
        String name;

        List<String> tags;
    }
}
