// Stand-in for the task library's failure listener.
package com.huawei.hmf.tasks;

/**
 * Called with the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
