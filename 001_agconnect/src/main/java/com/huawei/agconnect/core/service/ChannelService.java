package com.huawei.agconnect.core.service;

/**
 * The channel the app was distributed through, sent with sign-in requests when a part registers
 * this service.
 */
public interface ChannelService {
    String getCurrentChannelId();
}
