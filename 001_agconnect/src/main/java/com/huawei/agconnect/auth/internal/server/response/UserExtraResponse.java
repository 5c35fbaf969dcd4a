/*
 * Carries a user's profile from a server reply: display name, photo URL, email, phone, two int
 * flags and a nested UserMetaData with the account's creation and last sign-in times. UserMetaData
 * implements AGConnectUserExtra, so getUserExtra's result can be handed out as that public type.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.AGConnectUserExtra;
import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.https.annotation.Result;

public class UserExtraResponse extends AuthResponse {

    @Result("displayName")
    private String displayName;

    @Result("photoUrl")
    private String photoUrl;

    /**
     * emailVerified and passwordSetted are int flags, not booleans. As primitives they default to
     * 0.
     */
    @Result("emailVerified")
    private int emailVerified;

    @Result("passwordSetted")
    private int passwordSetted;

    @Result("email")
    private String email;

    @Result("phone")
    private String phone;

    /**
     * Bound from the key userMetaData although the field is named userExtra; null when the reply
     * has no such object.
     */
    @Result("userMetaData")
    private UserMetaData userExtra;

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public int getPasswordSetted() {
        return passwordSetted;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public UserMetaData getUserExtra() {
        return userExtra;
    }

    public static class UserMetaData implements AGConnectUserExtra {
        String createTime;
        String lastSignInTime;

        @Override
        public String getCreateTime() {
            return createTime;
        }

        @Override
        public String getLastSignInTime() {
            return lastSignInTime;
        }
    }

}
