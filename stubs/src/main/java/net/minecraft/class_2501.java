// Stand-in for Minecraft: NbtLongArray.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] value() {
        return value;
    }

    @Override
    public byte getType() {
        return LONG_ARRAY;
    }

    @Override
    public class_2520 copy() {
        return new class_2501(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) {
            out.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2501 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints L;[1, 2], not the game's SNBT form [L;1L,2L].
        return "L;" + Arrays.toString(value);
    }
}
