package com.huawei.agconnect.auth;

import android.text.TextUtils;

public class EmailUser extends BaseUser {
    private String email;

    /**
     * Only Builder calls this constructor, so an EmailUser is always made through
     * EmailUser.Builder.
     */
    private EmailUser(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Checks the email user: the email and the verify code must not be empty, nor the password
     * when registering.
     *
     * @param registerOperate whether this is a registration
     * @return the check's code, 0 when it passes
     */
    public int verifyEmailUser(boolean registerOperate) {
        if (TextUtils.isEmpty(email)) {
            return AGCAuthException.INVALID_EMAIL;
        }
        if (TextUtils.isEmpty(password) && registerOperate) {
            return AGCAuthException.PASSWORD_IS_EMPTY;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            return AGCAuthException.EMAIL_VERIFICATION_IS_EMPTY;
        }
        return VERIFY_OK;
    }

    public static class Builder {
        private String email;
        private String password;
        private String verifyCode;

        /**
         * Every field starts as null; build does not reject missing values, so call
         * verifyEmailUser to check them.
         */
        public Builder() {

        }

        /**
         * Sets the email address.
         *
         * @param email email address
         * @return Builder
         */
        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * Sets the password.
         *
         * @param password password
         * @return Builder
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Sets the verify code.
         *
         * @param verifyCode verify code
         * @return Builder
         */
        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        /**
         * Builds the EmailUser.
         *
         * @return EmailUser
         */
        public EmailUser build() {
            return new EmailUser(email, password, verifyCode);
        }
    }
}
