// Stand-in for Minecraft: NbtFloat.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2494(float value) implements class_2514 {
    @Override
    public byte getType() {
        return FLOAT;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
