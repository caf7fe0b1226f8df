// Stand-in for Minecraft's BiomeCoords (class_5742): quarter resolution, not the real game.
package net.minecraft;

public final class class_5742 {
    private class_5742() {}

    public static int method_33100(int block) { return block >> 2; }
    public static int method_33101(int biome) { return biome << 2; }
}
