// Stand-in for the task library's task completion source.
package com.huawei.hmf.tasks;

/**
 * Completes the task it owns; only the first completion counts, later ones are ignored.
 */
public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
