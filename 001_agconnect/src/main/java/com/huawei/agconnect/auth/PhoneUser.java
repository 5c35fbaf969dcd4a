/*
 * Holds a phone account's country code, number, password and verify code. It can only be built
 * through the nested Builder, because the constructor is private. getPhone joins the country code
 * and number through AuthUtils.formatPhoneAccount. verifyPhoneUser checks the fields in a fixed
 * order and returns the first failing AGCAuthException code, or VERIFY_OK if all pass.
 */
package com.huawei.agconnect.auth;

import android.text.TextUtils;

import com.huawei.agconnect.auth.internal.util.AuthUtils;

public class PhoneUser extends BaseUser {
    private String phoneNumber;
    private String countryCode;

    /**
     * Values are stored exactly as given, nulls included. Password and verifyCode land in
     * BaseUser's fields.
     */
    private PhoneUser(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    public String getPhone() {
        return AuthUtils.formatPhoneAccount(countryCode, phoneNumber);
    }

    /**
     * 验证手机信息，手机号，手机验证码不能为空，注册时密码也不能为空
     * @param registerOperate 是否为注册操作
     * @return 校验结果码，0表示通过
     */
    public int verifyPhoneUser(boolean registerOperate) {
        // Only the number is checked here. An empty or null country code still passes.
        if (TextUtils.isEmpty(phoneNumber)) {
            return AGCAuthException.INVALID_PHONE;
        }
        // A password is required only when registerOperate is true. For example, with the number
        // set, the password empty, registerOperate false and verify code "1234", the method
        // returns 0.
        if (TextUtils.isEmpty(password) && registerOperate) {
            return AGCAuthException.PASSWORD_IS_EMPTY;
        }
        // This check runs last. So if both the number and the code are empty, the result is
        // INVALID_PHONE rather than PHONE_VERIFICATION_IS_EMPTY.
        if(TextUtils.isEmpty(verifyCode))  {
            return AGCAuthException.PHONE_VERIFICATION_IS_EMPTY;
        }
        return VERIFY_OK;
    }

    /**
     * Setters may be called in any order, and any field left unset stays null.
     */
    public static class Builder {
        private String phoneNumber;
        private String countryCode;
        private String password;
        private String verifyCode;

        public Builder() {

        }

        /**
         * 添加国家代码
         *
         * @param countryCode 国家代码
         * @return Builder
         */
        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * 添加手机号码
         *
         * @param phoneNumber 手机号码
         * @return Builder
         */
        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * 添加密码
         *
         * @param password 密码
         * @return Builder
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * 添加验证码
         *
         * @param verifyCode 验证码
         * @return Builder
         */
        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        /**
         * 构建PhoneUser对象
         *
         * @return PhoneUser
         */
        public PhoneUser build() {
            // No validation happens here; call verifyPhoneUser on the result to check the fields.
            return new PhoneUser(countryCode, phoneNumber, password, verifyCode);
        }
    }
}
