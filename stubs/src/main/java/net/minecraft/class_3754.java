// Stand-in for Minecraft's NoiseChunkGenerator (class_3754): solid where the final density is positive, water up to
// sea level, grass over dirt over stone; not the real game.
package net.minecraft;

public class class_3754 extends class_2794 {
    public static final int SEA_LEVEL = 63;

    private final class_2960 settings;

    /** settings: the noise settings id (minecraft:overworld, minecraft:large_biomes, ...), which picks the density functions. */
    public class_3754(class_1966 biomeSource, class_2960 settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public class_2960 settings() { return settings; }

    @Override
    public int method_16398() { return SEA_LEVEL; }

    /** The height above the top block the type counts, as a heightmap holds it. */
    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        int ground = noiseConfig.groundY(x, z);
        boolean countsWater = heightmap == class_2902.class_2903.field_13194 || heightmap == class_2902.class_2903.field_13202
                || heightmap == class_2902.class_2903.field_13203;
        return (countsWater ? Math.max(ground, SEA_LEVEL - 1) : ground) + 1;
    }

    @Override
    public void generate(class_2791 chunk, class_7138 noiseConfig) {
        class_2680 stone = class_2246.field_10340.method_9564(), dirt = class_2246.field_10566.method_9564();
        class_2680 grass = class_2246.field_10219.method_9564(), sand = class_2246.field_10102.method_9564();
        class_2680 water = class_2246.field_10382.method_9564();
        int startX = chunk.getPos().getStartX(), startZ = chunk.getPos().getStartZ();
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                int ground = noiseConfig.groundY(x, z);
                for (int y = -64; y <= ground; y++) {
                    boolean underwater = ground < SEA_LEVEL - 1;
                    class_2680 top = underwater ? sand : grass;
                    chunk.set(x, y, z, y == ground ? top : y >= ground - 3 ? (underwater ? sand : dirt) : stone);
                }
                for (int y = ground + 1; y < SEA_LEVEL; y++) {
                    chunk.set(x, y, z, water);
                }
            }
        }
    }
}
