package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;

/**
 * The reply to deleting the user. Only its ret is read.
 */
public class DeleteUserResponse extends AuthResponse {
}
