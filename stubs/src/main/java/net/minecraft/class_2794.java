// Stand-in for Minecraft's ChunkGenerator (class_2794): not the real game.
package net.minecraft;

public abstract class class_2794 {
    protected final class_1966 biomeSource;

    protected class_2794(class_1966 biomeSource) { this.biomeSource = biomeSource; }

    public class_1966 method_12098() { return biomeSource; }

    public abstract int method_16398();

    public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

    /** Fills a new chunk's terrain. */
    public abstract void generate(class_2791 chunk, class_7138 noiseConfig);
}
