package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;

/**
 * The reply to a sign-out. Only its ret is read.
 */
public class SignOutResponse extends AuthResponse {
}
