// Stand-in for Minecraft's MultiNoiseUtil (class_6544): climate points and nearest-point lookup; not the real game.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public final class class_6544 {
    private class_6544() {}

    /** A biome's climate point: temperature, humidity, continentalness, erosion, weirdness. */
    public record class_4762(float temperature, float humidity, float continentalness, float erosion, float weirdness) {
        /**
         * Squared distance between single points over five values; the game matches ranges and
         * also uses depth and an offset.
         */
        double distance(class_6553 p) {
            double t = temperature - p.temperature(), h = humidity - p.humidity(), c = continentalness - p.continentalness();
            double e = erosion - p.erosion(), w = weirdness - p.weirdness();
            return t * t + h * h + c * c + e * e + w * w;
        }
    }

    public record class_6553(float temperature, float humidity, float continentalness, float erosion, float weirdness) {
    }

    public static final class class_6547<T> {
        private final List<Pair<class_4762, T>> entries;

        public class_6547(List<Pair<class_4762, T>> entries) {
            if (entries.isEmpty()) {
                throw new IllegalArgumentException("Need at least one value");
            }
            this.entries = List.copyOf(entries);
        }

        public List<Pair<class_4762, T>> method_38128() { return entries; }

        /** The value whose point lies nearest the sampled climate; the first wins a tie. */
        public T method_39529(class_6553 point) {
            Pair<class_4762, T> best = entries.getFirst();
            double bestDistance = best.getFirst().distance(point);
            for (Pair<class_4762, T> entry : entries) {
                double distance = entry.getFirst().distance(point);
                if (distance < bestDistance) {
                    best = entry;
                    bestDistance = distance;
                }
            }
            return best.getSecond();
        }
    }

    /** Samples the climate at quarter coordinates from seeded noises; continentalness follows the terrain offset. */
    public static final class class_6552 {
        private final net.minecraft.stub.Noise temperature, humidity, erosion, weirdness;
        private final class_6910 offset;

        /**
         * Climate values other than continentalness come from seeded noises; the game's sampler
         * reads every value, depth included, from density functions.
         */
        public class_6552(long seed, class_6910 offset) {
            this.temperature = new net.minecraft.stub.Noise(seed ^ 0x54454D50L, 512.0, 2);
            this.humidity = new net.minecraft.stub.Noise(seed ^ 0x48554D49L, 384.0, 2);
            this.erosion = new net.minecraft.stub.Noise(seed ^ 0x45524F53L, 256.0, 2);
            this.weirdness = new net.minecraft.stub.Noise(seed ^ 0x57454952L, 192.0, 2);
            this.offset = offset;
        }

        public class_6553 method_40444(int quartX, int quartY, int quartZ) {
            int x = quartX << 2, z = quartZ << 2;
            double continentalness = (offset.method_40464(new class_6910.class_6914(x, 0, z)) + 0.48) / 0.3;
            return new class_6553((float) temperature.sample(x, z), (float) humidity.sample(x, z), (float) continentalness,
                    (float) erosion.sample(x, z), (float) weirdness.sample(x, z));
        }

        /** The land column nearest the origin on a 64-block grid (continentalness above sea), at y 0. */
        public class_2338 method_39165() {
            // Takes the first grid column that passes; the game scores points against spawn
            // climate targets for the best fit.
            for (int ring = 0; ring <= 40; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == ring
                                && method_40444(dx * 16, 0, dz * 16).continentalness() > 0.1f) {
                            return new class_2338(dx * 64, 0, dz * 64);
                        }
                    }
                }
            }
            return class_2338.field_10980;
        }
    }
}
