// Stand-in for Minecraft's Random (class_5819): not the real game.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) { this.random = new java.util.Random(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public long nextLong() { return random.nextLong(); }
}
