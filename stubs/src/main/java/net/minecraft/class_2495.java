// Stand-in for Minecraft: NbtIntArray.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] value() {
        return value;
    }

    @Override
    public byte getType() {
        return INT_ARRAY;
    }

    @Override
    public class_2520 copy() {
        return new class_2495(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) {
            out.writeInt(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints I;[1, 2], not the game's SNBT form [I;1,2].
        return "I;" + Arrays.toString(value);
    }
}
