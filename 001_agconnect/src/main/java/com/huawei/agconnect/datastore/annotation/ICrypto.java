package com.huawei.agconnect.datastore.annotation;

/**
 * Turns a stored value into what is written to preferences, and back.
 */
public interface ICrypto {
    String encrypt(String input);

    String decrypt(String input);
}
