// Stand-in for the task library's success listener.
package com.huawei.hmf.tasks;

/**
 * Called with the result of a task that succeeded.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
