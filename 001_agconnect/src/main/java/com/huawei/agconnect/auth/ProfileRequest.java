package com.huawei.agconnect.auth;

/**
 * The profile values to change through AGConnectUser.updateProfile; a value left null is not
 * changed.
 */
public class ProfileRequest {
    private String displayName;
    private String photoUrl;

    private ProfileRequest(String displayName, String photoUrl) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public static class Builder {
        private String displayName;
        private String photoUrl;

        /**
         * Sets the nickname.
         *
         * @param displayName nickname
         * @return Builder
         */
        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Sets the profile picture.
         *
         * @param photoUrl address of the picture
         * @return Builder
         */
        public Builder setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
            return this;
        }

        /**
         * Builds the ProfileRequest.
         *
         * @return ProfileRequest
         */
        public ProfileRequest build() {
            return new ProfileRequest(displayName, photoUrl);
        }
    }
}
