// Stand-in for Minecraft: NbtByteArray.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    public byte[] value() {
        return value;
    }

    @Override
    public byte getType() {
        return BYTE_ARRAY;
    }

    @Override
    public class_2520 copy() {
        return new class_2479(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (byte v : value) {
            out.writeByte(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2479 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints B;[1, 2], not the game's SNBT form [B;1B,2B].
        return "B;" + Arrays.toString(value);
    }
}
