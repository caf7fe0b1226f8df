// Stand-in for Minecraft's RegistryByteBuf (class_9129): a growable byte buffer.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Only doubles go in and out, and no registry access is held, unlike the game's buffer over Netty.
 */
public class class_9129 {
    private byte[] data = new byte[32];
    private int writerIndex;
    private int readerIndex;

    public class_9129 writeDouble(double value) {
        if (writerIndex + 8 > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, 32));
        }
        ByteBuffer.wrap(data, writerIndex, 8).putDouble(value);
        writerIndex += 8;
        return this;
    }

    public double readDouble() {
        if (readerIndex + 8 > writerIndex) {
            throw new IndexOutOfBoundsException("Need 8 readable bytes, have " + readableBytes());
        }
        double value = ByteBuffer.wrap(data, readerIndex, 8).getDouble();
        readerIndex += 8;
        return value;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** A new buffer holding the readable bytes. */
    public class_9129 copy() {
        class_9129 copy = new class_9129();
        copy.data = Arrays.copyOfRange(data, readerIndex, writerIndex);
        copy.writerIndex = copy.data.length;
        return copy;
    }
}
