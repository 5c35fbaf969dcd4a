// Stand-in for the AB-testing service: keeps the active experiments handed to it, per service name.
package com.huawei.agconnect.abtest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AB testing client of one service.
 */
public class AGConnectABTesting {
    private static final Map<String, AGConnectABTesting> SERVICES = new ConcurrentHashMap<>();

    private volatile List<Map<String, String>> experiments = new ArrayList<>();

    /**
     * The client of a service; one per service name.
     *
     * @param context context
     * @param serviceName service name
     * @return the client
     */
    public static AGConnectABTesting get(Context context, String serviceName) {
        return SERVICES.computeIfAbsent(serviceName, name -> new AGConnectABTesting());
    }

    /**
     * Replaces the active experiments of this service.
     *
     * @param experiments the experiments, each a map of its parameters
     * @throws ABTestException when the list is null
     */
    public void replaceAllExperiments(List<Map<String, String>> experiments) throws ABTestException {
        if (experiments == null) {
            throw new ABTestException("experiments is null");
        }
        this.experiments = new ArrayList<>(experiments);
    }

    /**
     * The active experiments of this service.
     *
     * @return the experiments
     */
    public List<Map<String, String>> getExperiments() {
        return experiments;
    }
}
