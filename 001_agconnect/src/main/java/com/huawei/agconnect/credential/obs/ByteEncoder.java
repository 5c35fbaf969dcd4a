/*
 * Converts bytes to lowercase hex, two characters per byte with the high nibble first, and parses
 * that text back. decode rejects odd lengths and non-hex characters, so any output of encode
 * decodes to the same bytes.
 */
package com.huawei.agconnect.credential.obs;

/**
 * Bytes as lowercase hex text, and back.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift and mask give each nibble as 0..15 even for negative bytes, so byte 0xA7
            // (-89) becomes "a7".
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }

    /**
     * @throws IllegalArgumentException when the text is not hex of whole bytes
     */
    public static byte[] decode(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length");
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex");
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
