// Stand-in for the task library's static helpers.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work in the background and waits for tasks.
 */
public final class Tasks {
    /**
     * Grows as needed, so a background call that waits for another never starves it. Its threads
     * are daemons and do not keep a program alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "hmf-tasks-background");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return callInBackground(BACKGROUND, callable);
    }

    /**
     * Runs the callable on the executor; its result or its exception (as thrown) completes the
     * task.
     */
    public static <T> Task<T> callInBackground(Executor executor, final Callable<T> callable) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Blocks until the task completes; a failure is thrown as an ExecutionException around the
     * task's exception. Do not call it on the thread that has to complete the task.
     */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        task.addOnCompleteListener(TaskExecutors.immediate(), finished -> latch.countDown());
        latch.await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
