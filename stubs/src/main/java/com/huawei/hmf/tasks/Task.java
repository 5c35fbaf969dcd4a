// Stand-in for the task library's Task: the result of work that completes later.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds a result or an exception once complete. Each listener runs once, on its executor, also
 * when it is added after completion; listeners added without an executor run on the main looper
 * (TaskExecutors.uiThread()). Every add method returns this task.
 */
public class Task<T> {
    private final List<Runnable> pending = new ArrayList<>();

    private boolean complete;

    private T result;

    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return addOnCompleteListener(TaskExecutors.uiThread(), listener);
    }

    public Task<T> addOnCompleteListener(Executor executor, final OnCompleteListener<T> listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return addOnSuccessListener(TaskExecutors.uiThread(), listener);
    }

    public Task<T> addOnSuccessListener(Executor executor, final OnSuccessListener<T> listener) {
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.uiThread(), listener);
    }

    public Task<T> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        return whenComplete(executor, () -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }

    /**
     * Once this task completes, runs the continuation on the executor; the task it returns
     * completes the returned task. A thrown exception or a null task fails it.
     */
    public <R> Task<R> continueWithTask(Executor executor, final Continuation<T, Task<R>> continuation) {
        final TaskCompletionSource<R> source = new TaskCompletionSource<>();
        whenComplete(executor, () -> {
            try {
                Task<R> next = continuation.then(this);
                if (next == null) {
                    source.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                next.addOnCompleteListener(TaskExecutors.immediate(), done -> {
                    if (done.isSuccessful()) {
                        source.setResult(done.getResult());
                    } else {
                        source.setException(done.getException());
                    }
                });
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    void complete(T value, Exception error) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    private Task<T> whenComplete(final Executor executor, final Runnable action) {
        Runnable dispatch = () -> executor.execute(action);
        synchronized (this) {
            if (!complete) {
                pending.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }
}
