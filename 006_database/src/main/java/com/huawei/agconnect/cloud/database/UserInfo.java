package com.huawei.agconnect.cloud.database;

/**
 * Holder filled by CertificateService.getUserInfo. The user id stays empty while no user is
 * signed in.
 */
class UserInfo {
    private String mUserId = "";

    private boolean mIsLoginUser = false;

    private String mAccessToken = "";

    String getUserId() {
        return mUserId;
    }

    void setUserId(String userId) {
        this.mUserId = userId;
    }

    void setIsLoginUser(boolean isLoginUser) {
        this.mIsLoginUser = isLoginUser;
    }

    void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
