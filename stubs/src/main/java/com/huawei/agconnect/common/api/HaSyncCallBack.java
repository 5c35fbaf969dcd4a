// Stand-in for the analytics service's callback on a device-id sync.
package com.huawei.agconnect.common.api;

/**
 * Called when the analytics service has synced the device id.
 */
public interface HaSyncCallBack {
    /**
     * sync finished
     *
     * @param code result code, 0 on success
     * @param msg result message
     */
    void syncCallBack(int code, String msg);
}
