/*
 * Identity ICrypto: both directions return the input unchanged, so values are stored as plain
 * text.
 */
package com.huawei.agconnect.datastore.annotation;

/**
 * Stores values as they are.
 */
public class DefaultCrypto implements ICrypto {
    @Override
    public String encrypt(String input) {
        return input;
    }

    @Override
    public String decrypt(String input) {
        return input;
    }
}
