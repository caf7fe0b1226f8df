// Stand-in for Minecraft: NbtByte.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2481(byte value) implements class_2514 {
    @Override
    public byte getType() {
        return BYTE;
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
