/*
 * Checks readVarInt and readVarLong on hand-built byte sequences: a one-byte negative value, a
 * two-byte value, and five-byte values that reach the top bits of an int.
 */
package com.huawei.agconnect.crash.symbol.lib.utils;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class VarintReaderTest {
    private static ByteBuffer bytes(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length);
        for (int value : values) {
            buffer.put((byte) value);
        }
        // flip sets the limit to the bytes just written and the position back to 0, so the reader
        // sees exactly these bytes.
        buffer.flip();
        return buffer;
    }

    @Test
    public void readsSignedAndFiveByteValues() {
        // 0x7f has no continuation bit, so it is the last byte; its bit 6 is set, so the value is
        // sign-extended: 127 - 128 = -1.
        assertEquals(-1, VarintReader.readVarInt(bytes(0x7f)));
        // 0xac has the continuation bit set and gives 0x2c = 44; 0x02 adds 2 << 7 = 256, so the
        // result is 300.
        assertEquals(300, VarintReader.readVarInt(bytes(0xac, 0x02)));
        assertEquals(Integer.MAX_VALUE, VarintReader.readVarInt(bytes(0xff, 0xff, 0xff, 0xff, 0x07)));
        assertEquals(1 << 30, VarintReader.readVarInt(bytes(0x80, 0x80, 0x80, 0x80, 0x04)));
        assertEquals(300L, VarintReader.readVarLong(bytes(0xac, 0x02)));
    }
}
