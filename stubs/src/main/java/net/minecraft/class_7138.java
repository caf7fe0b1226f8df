// Stand-in for Minecraft's NoiseConfig (class_7138): the world's density functions bound to its seed; not the real game.
package net.minecraft;

import java.util.concurrent.ConcurrentHashMap;

public final class class_7138 {
    private final class_6953 router;
    private final class_6544.class_6552 sampler;
    private final ConcurrentHashMap<Long, Integer> groundCache = new ConcurrentHashMap<>();

    /** settings: minecraft:overworld reads overworld/depth and overworld/offset, minecraft:large_biomes overworld_large_biomes/... */
    public class_7138(long seed, class_2960 settings) {
        String prefix = settings.method_12832().equals("overworld") ? "overworld/" : "overworld_" + settings.method_12832() + "/";
        class_6910 depth = net.minecraft.stub.DensityFunctions.bind(net.minecraft.stub.DensityFunctions.named(
                class_2960.method_60655(settings.method_12836(), prefix + "depth")).getOrThrow(IllegalStateException::new), seed);
        class_6910 offset = net.minecraft.stub.DensityFunctions.bind(net.minecraft.stub.DensityFunctions.named(
                class_2960.method_60655(settings.method_12836(), prefix + "offset")).getOrThrow(IllegalStateException::new), seed);
        class_6910 preliminary = new net.minecraft.stub.SurfaceLevel(this);
        this.router = new class_6953(depth, preliminary);
        this.sampler = new class_6544.class_6552(seed, offset);
    }

    public class_6953 method_42370() { return router; }

    public class_6544.class_6552 sampler() { return sampler; }

    /** The y of the top solid block of the column: the highest y where the final density is positive. */
    public int groundY(int x, int z) {
        long key = class_1923.toLong(x, z);
        Integer cached = groundCache.get(key);
        if (cached != null) {
            return cached;
        }
        int y = 319;
        while (y > -64 && density(x, y, z) <= 0) {
            y -= 8;
        }
        while (y < 319 && density(x, y + 1, z) > 0) {
            y++;
        }
        if (groundCache.size() < 1_000_000) {
            groundCache.put(key, y);
        }
        return y;
    }

    private double density(int x, int y, int z) {
        return router.finalDensity().method_40464(new class_6910.class_6914(x, y, z));
    }
}
