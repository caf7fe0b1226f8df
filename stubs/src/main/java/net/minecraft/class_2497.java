// Stand-in for Minecraft: NbtInt.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2497(int value) implements class_2514 {
    @Override
    public byte getType() {
        return INT;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
