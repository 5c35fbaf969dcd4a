package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Url;

/**
 * Reads the profile and sign-in times of the user whose access token is sent.
 */
public class UserExtraRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-info";
}
