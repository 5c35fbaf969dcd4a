package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.credential.GameCredential;
import com.huawei.agconnect.auth.internal.credential.MobileCredential;

/**
 * credentialWithToken covers sign-in from a playerSign alone; Builder is used for the fuller
 * profile.
 */
public class HWGameAuthProvider {

    /**
     * H\w Game Login
     * @param playerSign playerSign
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String playerSign) {
        // Without autoCreation, the MobileCredential one-argument constructor decides the default.
        return new MobileCredential(playerSign);
    }

    /**
     * H\w Game Login
     *
     * @param playerSign   playerSign
     * @param autoCreation autoCreation
     * @return {@link AGConnectAuthCredential}
     */
    public static AGConnectAuthCredential credentialWithToken(String playerSign, boolean autoCreation) {
        return new MobileCredential(playerSign, autoCreation);
    }

    /**
     * GameProfileV2 Builder
     */
    public static class Builder {
        /**
         * Unset fields reach GameCredential as null, playerLevel as 0 and autoCreateUser as true.
         */
        private String playerSign;
        private String playerId;

        private String displayName;
        private String imageUrl;
        private int playerLevel;

        private boolean autoCreateUser;
        private String signTs;

        private String openId;
        private String unionId;

        private String accessToken;
        private String openIdSign;

        {
            // autoCreateUser starts as true, so every build creates users unless
            // setAutoCreateUser(false) is called.
            autoCreateUser = true;
        }

        /**
         * set Player Sign
         *
         * @param playerSign playerSign
         * @return Builder
         */
        public Builder setPlayerSign(String playerSign) {
            this.playerSign = playerSign;
            return this;
        }

        /**
         * set Player Id
         *
         * @param playerId playerId
         * @return Builder
         */
        public Builder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        /**
         * set Display Name
         *
         * @param displayName displayName
         * @return Builder
         */
        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * set Image Url
         *
         * @param imageUrl imageUrl
         * @return Builder
         */
        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * set Player Level
         *
         * @param playerLevel playerLevel
         * @return Builder
         */
        public Builder setPlayerLevel(int playerLevel) {
            this.playerLevel = playerLevel;
            return this;
        }

        /**
         * set SignTs
         *
         * @param signTs signTs
         * @return Builder
         */
        public Builder setSignTs(String signTs) {
            this.signTs = signTs;
            return this;
        }

        /**
         * set Auto Create User
         *
         * @param autoCreateUser autoCreateUser
         * @return Builder
         */
        public Builder setAutoCreateUser(boolean autoCreateUser) {
            this.autoCreateUser = autoCreateUser;
            return this;
        }

        /**
         * set open id
         *
         * @param openId openId
         * @return Builder
         */
        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        /**
         * set union id
         *
         * @param unionId unionId
         * @return Builder
         */
        public Builder setUnionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        /**
         * set Access Token
         *
         * @param accessToken accessToken
         * @return Builder
         */
        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * set OpenIdSign
         *
         * @param openIdSign openIdSign
         * @return Builder
         */
        public Builder setOpenIdSign(String openIdSign) {
            this.openIdSign = openIdSign;
            return this;
        }

        /***
         *
         * @return AGConnectAuthCredential
         */
        public AGConnectAuthCredential build() {
            // The argument order must match the GameCredential constructor, with signTs placed
            // before autoCreateUser. Most parameters are Strings, so swapping two of them still
            // compiles and silently sends the wrong value.
            return new GameCredential(playerSign, playerId, displayName, imageUrl, playerLevel, signTs, autoCreateUser, openId, unionId, accessToken, openIdSign);
        }
    }
}
