// Stand-in for Minecraft's noise (part of the stand-in host): smooth seeded value noise with octaves.
package net.minecraft.stub;

public final class Noise {
    private final long seed;
    private final double scale;
    private final int octaves;

    public Noise(long seed, double scale, int octaves) {
        this.seed = seed;
        this.scale = scale;
        this.octaves = octaves;
    }

    /** About -1..1, smooth over {@code scale} blocks. */
    public double sample(double x, double z) {
        double sum = 0, amplitude = 1, norm = 0, frequency = 1 / scale;
        for (int octave = 0; octave < octaves; octave++) {
            sum += amplitude * value(x * frequency, z * frequency, seed + octave * 7919L);
            norm += amplitude;
            amplitude *= 0.5;
            frequency *= 2;
        }
        return sum / norm;
    }

    /**
     * Value noise, blending hashed random values at the four surrounding lattice corners, whereas
     * Minecraft's terrain noise is Perlin gradient noise, so shapes and value spread differ.
     */
    private static double value(double x, double z, long seed) {
        long x0 = (long) Math.floor(x), z0 = (long) Math.floor(z);
        double fx = smooth(x - x0), fz = smooth(z - z0);
        double a = lattice(x0, z0, seed), b = lattice(x0 + 1, z0, seed);
        double c = lattice(x0, z0 + 1, seed), d = lattice(x0 + 1, z0 + 1, seed);
        return (a + (b - a) * fx) + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fz;
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private static double lattice(long x, long z, long seed) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return (h >>> 11) * 0x1.0p-53 * 2 - 1;
    }
}
