package com.huawei.agconnect.common.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Named limits on how often a kind of request is sent: at most MAX_REQUESTS within WINDOW_MILLIS,
 * unless the throttle is in developer mode. BackendService refuses a request over the limit with
 * an AGCServerException of code 1.
 */
public final class RequestThrottle {
    static final int MAX_REQUESTS = 10;

    static final long WINDOW_MILLIS = 60_000L;

    private static final RequestThrottle INSTANCE = new RequestThrottle();

    private final Map<String, Throttle> throttles = new HashMap<>();

    private RequestThrottle() {
    }

    public static RequestThrottle getInstance() {
        return INSTANCE;
    }

    /**
     * The throttle with this name, the same object on every call.
     */
    public synchronized Throttle get(String name) {
        Throttle throttle = throttles.get(name);
        if (throttle == null) {
            throttle = new Throttle();
            throttles.put(name, throttle);
        }
        return throttle;
    }

    /**
     * One limit.
     */
    public static final class Throttle {
        private final Deque<Long> sent = new ArrayDeque<>();

        private boolean developerMode;

        public synchronized void setDeveloperMode(boolean developerMode) {
            this.developerMode = developerMode;
        }

        /**
         * Counts a request and tells whether it may go.
         */
        synchronized boolean tryAcquire(long now) {
            if (developerMode) {
                return true;
            }
            while (!sent.isEmpty() && now - sent.peekFirst() >= WINDOW_MILLIS) {
                sent.pollFirst();
            }
            if (sent.size() >= MAX_REQUESTS) {
                return false;
            }
            sent.addLast(now);
            return true;
        }
    }
}
