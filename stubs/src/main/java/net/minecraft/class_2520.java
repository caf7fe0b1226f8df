// Stand-in for Minecraft: NbtElement, the base of every NBT value (type ids as in the NBT binary format).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7, STRING = 8,
            LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    byte getType();

    /** A deep copy (immutable values return themselves). */
    class_2520 copy();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput out) throws IOException;
}
