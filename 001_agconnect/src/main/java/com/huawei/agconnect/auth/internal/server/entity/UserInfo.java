/*
 * Holds the user fields the gateway's reply carries; with no setters or constructor arguments, a
 * field missing from the reply keeps null, or 0 for the int flags.
 */
package com.huawei.agconnect.auth.internal.server.entity;

/**
 * The user the gateway answers a sign-in or sign-up with. provider, emailVerified and
 * passwordSetted are int flags.
 */
public class UserInfo {
    private String uid;

    private String displayName;

    private String photoUrl;

    private String email;

    private String phone;

    /**
     * Same int code scheme as the requests' provider field, where 11 is phone and 12 is email.
     */
    private int provider;

    private int emailVerified;

    private int passwordSetted;

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getProvider() {
        return provider;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public int getPasswordSetted() {
        return passwordSetted;
    }
}
