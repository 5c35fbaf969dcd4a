package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Url;

/**
 * Deletes the user whose access token is sent.
 */
public class DeleteUserRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-delete";
}
