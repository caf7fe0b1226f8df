// Stand-in for Minecraft's GeneratorOptions (class_5285): the world seed.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public final class class_5285 {
    /**
     * Seed only; the game adds structure and bonus chest flags.
     */
    private final long seed;

    public class_5285(long seed) {
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    public static class_5285 method_45541() {
        return new class_5285(ThreadLocalRandom.current().nextLong());
    }
}
