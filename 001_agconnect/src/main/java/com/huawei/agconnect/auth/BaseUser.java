/*
 * Holds the password and verify code that subclasses write directly through the public fields.
 * VERIFY_OK, 0, is the passing result of a subclass check.
 */
package com.huawei.agconnect.auth;

public abstract class BaseUser {
    protected static final int VERIFY_OK = 0;

    public String password;
    public String verifyCode;

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
