/*
 * Chooses a spawn position on dry, fairly flat ground by testing candidate centres 64 blocks apart
 * in square rings spreading out from the origin. select walks the rings and calls inspect for each
 * centre. inspect samples twelve heightmap columns from the chunk generator and rejects the centre
 * if any column fails the sea-level or water test or the heights spread more than 10 blocks.
 * Survivors carry a score built from squared distance, relief and a seed-derived tie-breaker, and
 * the lowest score in the first ring with any survivor wins. If no ring yields one, the constant
 * class_2338.field_10980 is returned.
 */
package talvolio.mournpathdata;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7138;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DrySpawnSelector {

    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathdata/dry_spawn");
    private static final int SEARCH_STEP = 64;
    /**
     * Only feeds the warning text; the loop bound is maximumRing, and 16 rings of 64 blocks reach
     * 1,024 blocks on each axis, equal to 1 << 10.
     */
    private static final int SEARCH_RADIUS = 1 << 10;
    private static final int MAX_RELIEF = 10;

    // Footprint sample offsets around each candidate centre.
    private static final int[] SAMPLE_X = {-12, 0, 12};
    /**
     * Three x offsets times four z offsets give 12 samples per candidate, spanning 24 blocks in x
     * and 44 blocks in z.
     */
    private static final int[] SAMPLE_Z = {-28, -14, 0, 16};

    private DrySpawnSelector() {
    }

    public static class_2338 select(class_3218 world) {
        class_2794 generator = world.method_14178().method_12129();
        class_7138 noiseConfig = world.method_14178().method_41248();
        int seaLevel = generator.method_16398();
        Candidate best = null;

        int maximumRing = 16;
        for (int ring = 0; ring <= maximumRing; ring++) {
            Candidate ringBest = null;
            for (int ringX = -ring; ringX <= ring; ringX++) {
                for (int ringZ = -ring; ringZ <= ring; ringZ++) {
                    // Keeps only cells on the ring's border: for ring 2, (2, -1) passes because
                    // max(2, 1) is 2, while (1, 1) is skipped since ring 1 covered it; ring 0 is
                    // the single cell (0, 0).
                    if (StrictMath.max(StrictMath.abs(ringX), StrictMath.abs(ringZ)) != ring) {
                        continue;
                    }
                    Candidate candidate = inspect(
                            world,
                            ringX * SEARCH_STEP,
                            ringZ * SEARCH_STEP,
                            seaLevel,
                            generator,
                            noiseConfig
                    );
                    // Strict less-than keeps the earlier cell when two scores are exactly equal.
                    if (candidate != null && (ringBest == null || candidate.score() < ringBest.score())) {
                        ringBest = candidate;
                    }
                }
            }

            // Stop at the first ring that holds any footprint.
            if (ringBest != null) {
                best = ringBest;
                break;
            }
        }

        if (best == null) {
            LOGGER.warn("No dry church footprint found within {} blocks; using radial centre", SEARCH_RADIUS);
            return class_2338.field_10980;
        }

        LOGGER.info(
                "Selected dry church footprint at ({}, {}) y={} relief={} distance={}",
                best.x(), best.z(), best.y(), best.relief(), StrictMath.round(StrictMath.hypot(best.x(), best.z()))
        );
        return new class_2338(best.x(), best.y(), best.z());
    }

    private static Candidate inspect(
            class_3218 world,
            int centreX,
            int centreZ,
            int seaLevel,
            class_2794 generator,
            class_7138 noiseConfig
    ) {
        // The extremes start at the opposite int limits so that the first sample sets both.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        long ySum = 0L;
        int samples = 0;

        for (int offsetX : SAMPLE_X) {
            for (int offsetZ : SAMPLE_Z) {
                int x = centreX + offsetX;
                int z = centreZ + offsetZ;
                int floorY = generator.method_16397(
                        x,
                        z,
                        class_2902.class_2903.field_13195,
                        world,
                        noiseConfig
                ) - 1;
                int waterSurfaceY = generator.method_16397(
                        x,
                        z,
                        class_2902.class_2903.field_13194,
                        world,
                        noiseConfig
                ) - 1;

                // One failing sample rejects the whole centre before relief is computed; with
                // floorY 62, a waterSurfaceY of 63 passes because 63 is not above 63, but 64
                // fails.
                if (floorY < seaLevel || waterSurfaceY > floorY + 1) {
                    return null;
                }

                lowest = StrictMath.min(lowest, floorY);
                highest = StrictMath.max(highest, floorY);
                ySum += floorY;
                samples++;
            }
        }

        int relief = highest - lowest;
        // With MAX_RELIEF 10, heights spanning 64 to 74 pass and 64 to 75 are rejected.
        if (relief > MAX_RELIEF) {
            return null;
        }

        // Any early return skips this line, so samples is 12 here and the division never sees
        // zero; a sum of 786 gives 65.5, which rounds to 66.
        int y = (int) StrictMath.round((double) ySum / samples);

        // Primary key is the squared distance from the origin; relief and a
        // seed-derived tie-breaker order candidates at equal distance.
        long distance = (long) centreX * centreX + (long) centreZ * centreZ;
        // The seed, centreX shifted into the high half and centreZ are XORed, scrambled by mix and
        // cut to 16 bits (0 to 65,535); & binds tighter than ^, so only centreZ is masked, which
        // stops a negative centreZ from sign-extending into the high half.
        long tieBreaker = mix(world.method_8412() ^ ((long) centreX << 32) ^ (long) centreZ & 0xffff_ffffL)
                & 0xffffL;
        // Relief times 65,536 plus the tie-breaker is at most 720,895, below the 1,000,000 step
        // per unit of distance, so a nearer centre always scores lower; centre (64, 0) has
        // distance 4,096, which gives a base of 4,096,000,000.
        return new Candidate(centreX, y, centreZ, relief, distance * 1_000_000L + relief * 65_536L + tieBreaker);
    }

    private static long mix(long value) {
        // Two xor-shift-multiply rounds spread the input bits across the result, so neighbouring
        // centres get unrelated low bits.
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private record Candidate(int x, int y, int z, int relief, long score) {
    }
}
