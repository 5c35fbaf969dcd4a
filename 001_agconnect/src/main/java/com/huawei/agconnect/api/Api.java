package com.huawei.agconnect.api;

/**
 * Marker of the interfaces that components registered with AGConnectApi provide.
 */
public interface Api {
}
