package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;

/**
 * The reply to a password reset, and to the profile, email, phone and password updates. Only its ret is read.
 */
public class ResetPasswordResponse extends AuthResponse {
}
