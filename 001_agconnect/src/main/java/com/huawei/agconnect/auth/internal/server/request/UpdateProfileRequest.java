package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Changes the display name and photo of the user whose access token is sent; a null value is left
 * out and keeps the old one.
 */
public class UpdateProfileRequest extends BaseRequest {
    @Url
    private static final String URL = SERVER_URL + "/user-profile";

    @Field("displayName")
    private String displayName;

    @Field("photoUrl")
    private String photoUrl;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
