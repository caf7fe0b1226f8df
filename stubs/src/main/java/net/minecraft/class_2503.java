// Stand-in for Minecraft: NbtLong.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2503(long value) implements class_2514 {
    @Override
    public byte getType() {
        return LONG;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
