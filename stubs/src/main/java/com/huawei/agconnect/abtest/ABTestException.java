// Stand-in for the AB-testing service's error.
package com.huawei.agconnect.abtest;

/**
 * AB testing error.
 */
public class ABTestException extends Exception {
    /**
     * AB testing error
     *
     * @param message message
     */
    public ABTestException(String message) {
        super(message);
    }
}
