/*
 * Encrypts and decrypts stored preference strings, such as the saved current user, with a V2 key
 * when one exists; decrypting falls back to an older key and then to the raw text.
 */
package com.huawei.agconnect.common.api;

import android.text.TextUtils;

import com.huawei.agconnect.credential.obs.ByteEncoder;
import com.huawei.agconnect.credential.obs.CryptoHelper;
import com.huawei.agconnect.credential.obs.LocalKeyProvider;
import com.huawei.agconnect.datastore.annotation.ICrypto;

import javax.crypto.SecretKey;

/**
 * AGC local storage crypto implementation.
 */
public class AgcCrypto implements ICrypto {

    private static final AgcCrypto INSTANCE = new AgcCrypto();

    public static ICrypto get() {
        return INSTANCE;
    }

    @Override
    public String encrypt(String input) {
        if (getKeyV2() == null) {
            // Without a V2 key the value is stored as plain text; decrypt returns its input
            // unchanged when neither key yields a non-empty result.
            return input;
        }
        return CryptoHelper.encrypt(input, getKeyV2());
    }

    @Override
    public String decrypt(String ciphertext) {
        String plaintext = CryptoHelper.decrypt(ciphertext, getKeyV2());
        if (TextUtils.isEmpty(plaintext)) {
            plaintext = CryptoHelper.decrypt(ciphertext, getKey());
            if (TextUtils.isEmpty(plaintext)) {
                return ciphertext;
            }
        }
        return plaintext;
    }

    public String getKey() {
        return LocalKeyProvider.INSTANCE.getKey();
    }

    public String getKeyV2() {
        SecretKey keyV2 = LocalKeyProvider.INSTANCE.getSecretKeyV2();
        // Null when the key provider has no V2 key; otherwise the raw key bytes encoded by
        // ByteEncoder.
        return keyV2 == null ? null : ByteEncoder.encode(keyV2.getEncoded());
    }
}
