package com.huawei.agconnect.crash.symbol.lib.utils;

import java.nio.charset.Charset;

/**
 * Growable byte buffer that accumulates appended data.
 */
public final class ByteAccumulator {
    private byte[] buf = null;
    private int capacity = 8192; // default capacity
    private int size = 0;

    public ByteAccumulator() {
        buf = new byte[capacity];
    }

    /**
     * append data to ByteAccumulator
     *
     * @param data src
     * @param len length
     */
    public final void append(byte[] data, int len) {
        // Zero or negative lengths are ignored; data must hold at least len bytes.
        if (len <= 0) {
            return;
        }

        if (buf.length - size >= len) {
            System.arraycopy(data, 0, buf, size, len);
        } else {
            // Grows to twice the needed length, e.g. a full 8192 buffer plus 100 bytes becomes
            // 16584.
            byte[] newbuf = new byte[(buf.length + len) << 1];
            System.arraycopy(buf, 0, newbuf, 0, size);
            System.arraycopy(data, 0, newbuf, size, len);
            buf = newbuf;
        }
        size += len;
    }

    /**
     * @return buf data String by UTF-8, or null when empty
     */
    public final String toUtf8String() {
        // Empty returns null, never "".
        if (size <= 0) {
            return null;
        }
        return new String(buf, 0, size, Charset.forName("UTF-8"));
    }
}
