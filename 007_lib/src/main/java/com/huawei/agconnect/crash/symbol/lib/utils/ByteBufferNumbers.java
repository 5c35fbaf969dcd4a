package com.huawei.agconnect.crash.symbol.lib.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ByteBuffer extensions
 */
public final class ByteBufferNumbers {
    // region read/write byte/short/int/long

    /**
     * Reads an unsigned byte as a short.
     */
    public static short readUnsignedByte(ByteBuffer buffer) {
        // Masking stops sign extension, so 0xFF reads as 255, not -1.
        return (short)(buffer.get() & 0xff);
    }

    private static void writeByte(ByteBuffer buffer, int v) {
        buffer.put((byte)v);
    }

    /**
     * The absolute-index helpers below leave the buffer position unchanged.
     */
    private static short getUnsignedByteAt(ByteBuffer buffer, int index) {
        return (short)(buffer.get(index) & 0xff);
    }

    /**
     * Writes a byte at the given index.
     */
    private static void putByteAt(ByteBuffer buffer, int index, int v) {
        // Only the low 8 bits of v are stored.
        buffer.put(index, (byte)v);
    }

    /**
     * Reads an unsigned short as an int.
     */
    public static int readUnsignedShort(ByteBuffer buffer) {
        // Byte order comes from the buffer, so set its order before reading.
        return buffer.getShort() & 0xffff;
    }

    private static void writeShort(ByteBuffer buffer, int v) {
        // Only the low 16 bits of v are written.
        buffer.putShort((short)v);
    }

    private static int getUnsignedShortAt(ByteBuffer buffer, int index) {
        return buffer.getShort(index) & 0xffff;
    }

    private static void putShortAt(ByteBuffer buffer, int index, int v) {
        buffer.putShort(index, (short)v);
    }

    /**
     * Reads an unsigned 24bit from the ByteBuffer.
     * as an int; the byte order depends on the buffer's order.
     */
    public static int readUnsigned24(ByteBuffer buffer) {
        byte[] tmp = new byte[]{buffer.get(), buffer.get(), buffer.get()};
        if (buffer.order() == ByteOrder.BIG_ENDIAN) {
            return (tmp[0] & 0xff) << 16 | (tmp[1] & 0xff) << 8 | (tmp[2] & 0xff);
        } else {
            return (tmp[2] & 0xff) << 16 | (tmp[1] & 0xff) << 8 | (tmp[0] & 0xff);
        }
    }

    /**
     * Reads an unsigned int on 32 bits from the ByteBuffer.
     *
     * as a long
     */
    public static long readUnsignedInt(ByteBuffer buffer) {
        // Returned as a long so that 0xFFFFFFFF reads as 4294967295 rather than -1.
        return buffer.getInt() & 0xffffffffL;
    }

    private static void writeInt(ByteBuffer buffer, long v) {
        // Only the low 32 bits of v are written; higher bits are dropped.
        buffer.putInt((int)v);
    }

    private static long getUnsignedIntAt(ByteBuffer buffer, int index) {
        return buffer.getInt(index) & 0xffffffffL;
    }

    private static void putIntAt(ByteBuffer buffer, int index, long v) {
        buffer.putInt(index, (int)v);
    }

    /** Reads a signed 64-bit long. */
    public static long readLong(ByteBuffer buffer) {
        return buffer.getLong();
    }
}
