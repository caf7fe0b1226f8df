// Stand-in for Minecraft's ChunkPos (class_1923): not the real game.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** Unpacks a long made by {@link #toLong(int, int)}: x in the low 32 bits, z in the high. */
    public class_1923(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long toLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public int getStartX() { return field_9181 << 4; }
    public int getStartZ() { return field_9180 << 4; }

    @Override
    public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }

    @Override
    public int hashCode() { return Long.hashCode(toLong(field_9181, field_9180)); }

    @Override
    public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
