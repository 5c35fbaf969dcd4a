package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;

/**
 * The reply to unlinking a provider. Only its ret is read.
 */
public class UnlinkResponse extends AuthResponse {
}
