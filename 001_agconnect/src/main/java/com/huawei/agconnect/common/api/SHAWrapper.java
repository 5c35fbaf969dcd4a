/*
 * Hashes text with SHA-256 and turns the digest into text through ByteEncoder.
 */
package com.huawei.agconnect.common.api;

import com.huawei.agconnect.credential.obs.ByteEncoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests.
 */
public final class SHAWrapper {
    private SHAWrapper() {
    }

    /**
     * The SHA-256 digest of the text's UTF-8 bytes, as lowercase hex.
     */
    public static String sha256Encrypt(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return ByteEncoder.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on Java platforms, so this is not expected; it is
            // rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
