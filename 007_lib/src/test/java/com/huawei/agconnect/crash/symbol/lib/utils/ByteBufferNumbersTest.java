/*
 * Checks that readUnsigned24 combines three bytes according to the buffer's byte order, so the
 * same bytes give two different values.
 */
package com.huawei.agconnect.crash.symbol.lib.utils;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class ByteBufferNumbersTest {
    @Test
    public void readsUnsigned24InTheBuffersOrder() {
        byte[] bytes = {0x01, 0x02, 0x03};
        // Little-endian puts the first byte lowest: 0x01 + (0x02 << 8) + (0x03 << 16) = 0x030201;
        // big-endian reverses this to 0x010203.
        assertEquals(0x030201, ByteBufferNumbers.readUnsigned24(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)));
        assertEquals(0x010203, ByteBufferNumbers.readUnsigned24(ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)));
    }
}
