package com.huawei.agconnect.crash.symbol.lib.utils;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * ByteBuffer extensions
 */
public final class BufferUtils {

    /**
     * Reads a NUL terminated string from the ByteBuffer.
     */
    public static String readCString(ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();
        while (buffer.remaining() > 0) {
            char c = (char)buffer.get();
            if (c == '\u0000') {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Leaves the buffer untouched.
     */
    public static void skip(ByteBuffer buffer, int count) {
    }

    private static boolean enabled() {
        return false;
    }

    private static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b));
        }
        return sb.toString();
    }

    private static void log(String tail) {
    }

    private static PrintWriter writer = null;

    private static ByteBuffer readBuffer(ByteBuffer buffer, int count) {
        byte[] tmp = new byte[count];
        buffer.get(tmp);
        ByteBuffer ret = ByteBuffer.wrap(tmp);
        ret.order(buffer.order());
        return ret;
    }

    /**
     * Reads count bytes into a new buffer with the given byte order.
     */
    public static ByteBuffer readBuffer(ByteBuffer buffer, int count, ByteOrder order) {
        byte[] tmp = new byte[count];
        buffer.get(tmp);
        ByteBuffer ret = ByteBuffer.wrap(tmp);
        ret.order(order);
        return ret;
    }

    private static int readIntByRemaining(ByteBuffer buffer) {
        switch (buffer.remaining()) {
            case 1:
                return ByteBufferNumbers.readUnsignedByte(buffer);
            case 2:
                return ByteBufferNumbers.readUnsignedShort(buffer);
            case 3:
                byte[] tmpBuf = new byte[]{buffer.get(),buffer.get(), buffer.get()};
                // check endianness for result byte array
                int n;
                if (buffer.order() == ByteOrder.BIG_ENDIAN) {
                    n = (tmpBuf[2] & 0xff) << 16;
                    n |= (tmpBuf[1] & 0xff) << 8;
                    n |= tmpBuf[0] & 0xff;
                } else {
                    n = (tmpBuf[0] & 0xff) << 16;
                    n |= (tmpBuf[1] & 0xff) << 8;
                    n |= tmpBuf[2] & 0xff;
                }
                return n;
            case 4:
                return (int)ByteBufferNumbers.readUnsignedInt(buffer);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Slices a (potentially native) buffer.
     *
     * @param buffer the buffer to slice
     * @param offset the offset relative to the beginning of the buffer
     * @param length the length of the new buffer
     * @return a new (sharing) buffer that has (0,length) span and matches the parent's endianness
     */
    public static ByteBuffer slice(ByteBuffer buffer, int offset, int length) {
        // ignore position
        int p = buffer.position();
        buffer.position(offset);
        ByteBuffer ret = buffer.slice();
        ret.order(buffer.order());
        ret.limit(length);
        buffer.position(p);
        return ret;
    }
}
