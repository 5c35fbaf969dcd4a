package com.huawei.agconnect.apms.plugin.sdk;

import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Emits, through a method adapter, the custom trace calls of the performance runtime: start keeps the
 * trace that TraceManager.startTrace returns in a new local, stop hands it to
 * TraceManager.stopTrace.
 */
public class APMSTrace {

    private static final Type TRACE_MANAGER_TYPE =
            Type.getObjectType("com/huawei/agconnect/apms/instrument/TraceManager");

    private static final Method START_TRACE = new Method("startTrace", "(Ljava/lang/String;)Ljava/lang/Object;");

    private static final Method STOP_TRACE = new Method("stopTrace", "(Ljava/lang/Object;)V");

    private final AdviceAdapter adapter;

    private int traceLocal;

    public APMSTrace(AdviceAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Emitted once, at method entry.
     */
    public void start(String name) {
        adapter.push(name);
        adapter.invokeStatic(TRACE_MANAGER_TYPE, START_TRACE);
        traceLocal = adapter.newLocal(Type.getType(Object.class));
        adapter.storeLocal(traceLocal);
    }

    /**
     * Emitted before each exit of the method.
     */
    public void stop() {
        adapter.loadLocal(traceLocal);
        adapter.invokeStatic(TRACE_MANAGER_TYPE, STOP_TRACE);
    }
}
