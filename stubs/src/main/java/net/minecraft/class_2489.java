// Stand-in for Minecraft: NbtDouble.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2489(double value) implements class_2514 {
    @Override
    public byte getType() {
        return DOUBLE;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
