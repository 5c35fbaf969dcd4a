// Stand-in for the task library's completion listener.
package com.huawei.hmf.tasks;

/**
 * Called once a task has finished, successfully or not.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
