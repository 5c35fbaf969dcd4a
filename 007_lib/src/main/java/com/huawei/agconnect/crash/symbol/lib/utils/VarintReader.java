package com.huawei.agconnect.crash.symbol.lib.utils;

import java.nio.ByteBuffer;

/**
 * 变长整型读取工具类
 *
 */
public final class VarintReader {
    /**
     * 读取一个变长的long类型数字
     *
     */
    public static long readVarLong(ByteBuffer buffer) {
        int bits = 0;
        long n = 0;
        boolean next;
        do {
            long b = buffer.get();
            // Little-endian 7-bit groups, e.g. bytes 0xAC 0x02 give 0x2C | 2 << 7 = 300.
            n |= (b & 0x7f) << bits;
            next = (b & 0x80) != 0;
            bits += 7;
        } while (next);
        return n;
    }

    /**
     * 读取一个32位变长数字
     *
     */
    public static int readVarInt(ByteBuffer buffer) {
        int bits = 0;
        boolean next;
        int n = 0;
        do {
            byte b = buffer.get();
            n |= (b & 0x7f) << 7 * bits;
            next = (b & 0x80) != 0;
            bits += 1;
        } while (next);
        // Sign-extends from the top bit of the last group, e.g. the single byte 0x7F gives -1. A
        // five-byte value already fills all 32 bits and is left as it is.
        if (7 * bits < 32) {
            int shift = 32 - 7 * bits;
            n = (n << shift) >> shift;
        }
        return n;
    }
}
