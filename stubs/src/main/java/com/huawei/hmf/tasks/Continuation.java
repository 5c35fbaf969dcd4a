// Stand-in for the task library's continuation.
package com.huawei.hmf.tasks;

/**
 * Turns a finished task into the next value; a thrown exception fails the next task.
 */
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
