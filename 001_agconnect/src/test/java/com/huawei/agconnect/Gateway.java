package com.huawei.agconnect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import standin.GatewayServer;

import java.io.IOException;
import java.net.BindException;

/**
 * The gateway stand-in at the address of the test assets' agconnect-services.json, started once
 * per process, and a wait for tasks that keeps the main looper running.
 */
public final class Gateway {
    public static final int PORT = 18901;

    private Gateway() {
    }

    public static void start() throws IOException {
        try {
            GatewayServer.start(PORT, "client-001", "secret-001");
        } catch (BindException e) {
            // Already serving in this process.
        }
    }

    public static <T> Task<T> await(Task<T> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task;
    }
}
