/*
 * Picks a road endpoint about 1,900 to 2,100 blocks from a start point. It builds sixteen
 * candidates in a fan and keeps the one with the lowest terrain cost. select derives every angle
 * and distance from a hash of the world seed and start coordinates, so the same inputs propose the
 * same candidates. scoreCandidate prices each candidate by querying the caller's TerrainProbe
 * along the straight line, over the final approach and on a grid around the endpoint. An optional
 * System.nanoTime deadline ends the search early, returning the best candidate scored so far or an
 * unscored first candidate.
 */
package talvolio.mournpathroads;

/**
 * Chooses the endpoint of a route. The selector is seeded by the world seed and the start
 * position, and scores candidates by sampling terrain along the straight line to each candidate
 * and around the candidate endpoint.
 */
public final class RouteEndpointSelector {
    public static final int MIN_ROUTE_DISTANCE = 1_800;
    public static final int MAX_ROUTE_DISTANCE = 3_000;

    private static final int CANDIDATE_COUNT = 16;
    private static final int MIN_CANDIDATE_DISTANCE = 1_900;
    private static final int MAX_CANDIDATE_DISTANCE = 2_100;
    /**
     * Angles use x = cos and z = sin, so this centre points toward negative z. Candidates fan out
     * DIRECTION_HALF_ARC on each side of it, 72 degrees in total.
     */
    private static final double NORTH = -Math.PI / 2.0D;
    private static final double DIRECTION_HALF_ARC = Math.PI / 5.0D;
    // Angular spacing between neighbouring candidates across the full arc.
    private static final double CANDIDATE_STEP = DIRECTION_HALF_ARC * 2.0D / CANDIDATE_COUNT;
    private static final int ROUTE_SAMPLE_STEP = 96;
    private static final int SITE_RADIUS = 48;
    private static final int SITE_SAMPLE_STEP = 16;
    private static final int FINAL_APPROACH_LENGTH = 384;

    private RouteEndpointSelector() {
    }

    @FunctionalInterface
    public interface TerrainProbe {
        TerrainSample sampleAt(int x, int z);
    }

    /**
     * water() is true only when surfaceY lies above groundY. The two-argument constructor marks
     * water by placing the surface one block higher, and it always sets exact.
     */
    public record TerrainSample(int groundY, int surfaceY, boolean exact) {
        public TerrainSample(int groundY, boolean water) {
            this(groundY, water ? groundY + 1 : groundY, true);
        }

        public boolean water() {
            return surfaceY > groundY;
        }
    }

    public record Point(int x, int z) {
    }

    public record Selection(
            Point endpoint,
            int candidateIndex,
            int candidatesEvaluated,
            double score,
            double straightDistance,
            int waterSamples,
            int steepSamples,
            int endpointGroundY,
            boolean endpointWater
    ) {
    }

    public static Selection select(
            long worldSeed,
            int startX,
            int startZ,
            TerrainProbe terrain
    ) {
        return select(worldSeed, startX, startZ, terrain, Long.MAX_VALUE);
    }

    public static Selection select(
            long worldSeed,
            int startX,
            int startZ,
            TerrainProbe terrain,
            long deadlineNanos
    ) {
        long selectorSeed = mix64(worldSeed ^ (startX * 0x9e3779b97f4a7c15L)
                ^ (startZ * 0xc2b2ae3d27d4eb4fL) ^ 0x4d4f55524e504154L);
        // Rotates the whole fan by at most a quarter step either way. A step is 72 / 16 = 4.5
        // degrees, so the rotation is at most 1.125 degrees.
        double angleOffset = (unitDouble(mix64(selectorSeed)) - 0.5D)
                * (CANDIDATE_STEP * 0.5D);

        Candidate best = null;
        Candidate deterministicFallback = null;
        int candidatesEvaluated = 0;
        for (int index = 0; index < CANDIDATE_COUNT; index++) {
            long candidateSeed = mix64(selectorSeed + index * 0x9e3779b97f4a7c15L);
            // Each candidate shifts by at most 0.175 of a step. Neighbours therefore stay at least
            // 0.65 of a step apart and keep their order around the arc.
            double jitter = (unitDouble(mix64(candidateSeed ^ 0x632be59bd9b4e019L)) - 0.5D)
                    * CANDIDATE_STEP * 0.35D;
            double angle = NORTH - DIRECTION_HALF_ARC
                    + (index + 0.5D) * CANDIDATE_STEP + angleOffset + jitter;
            int requestedDistance = MIN_CANDIDATE_DISTANCE
                    + (int) StrictMath.round(unitDouble(candidateSeed)
                    * (MAX_CANDIDATE_DISTANCE - MIN_CANDIDATE_DISTANCE));
            int endX = startX + (int) StrictMath.round(StrictMath.cos(angle) * requestedDistance);
            int endZ = startZ + (int) StrictMath.round(StrictMath.sin(angle) * requestedDistance);
            // The first candidate is recorded before any deadline check, with an infinite score.
            // An already expired deadline therefore still yields a deterministic endpoint instead
            // of the exception below.
            if (deterministicFallback == null) {
                deterministicFallback = new Candidate(index, endX, endZ,
                        StrictMath.hypot(endX - startX, endZ - startZ),
                        Double.POSITIVE_INFINITY, 0, 0, 0, false);
            }
            if (deadlineReached(deadlineNanos)) {
                break;
            }
            Candidate candidate = scoreCandidate(index, startX, startZ, endX, endZ, terrain, deadlineNanos);
            // A null result means the deadline passed mid-score. That partial candidate is
            // dropped, and best keeps whatever was already found.
            if (candidate == null) {
                break;
            }
            candidatesEvaluated++;
            if (best == null || candidate.score < best.score) {
                best = candidate;
            }
        }

        if (best == null) {
            best = deterministicFallback;
        }
        if (best == null) {
            throw new IllegalStateException("No route endpoint candidates were created");
        }
        return new Selection(new Point(best.endX, best.endZ), best.index, candidatesEvaluated,
                best.score, best.distance, best.waterSamples, best.steepSamples,
                best.endpointGroundY, best.endpointWater);
    }

    /**
     * Lower scores are better. The line is probed about every 96 blocks, the last 384 blocks in
     * twelve 32-block steps, and a 7 by 7 grid at 16-block spacing within 48 blocks of the
     * endpoint. Returns null once the deadline is seen, so no partial score escapes.
     */
    private static Candidate scoreCandidate(
            int index,
            int startX,
            int startZ,
            int endX,
            int endZ,
            TerrainProbe terrain,
            long deadlineNanos
    ) {
        double distance = StrictMath.hypot(endX - startX, endZ - startZ);
        // At least one sample, even for a zero-length line. A 2,000-block line gets ceil(2000 /
        // 96) = 21 samples.
        int sampleCount = StrictMath.max(1, (int) StrictMath.ceil(distance / ROUTE_SAMPLE_STEP));
        int previousHeight = terrain.sampleAt(startX, startZ).groundY();
        int waterSamples = 0;
        int steepSamples = 0;
        double score = 0.0D;

        for (int sample = 1; sample <= sampleCount; sample++) {
            if (deadlineReached(deadlineNanos)) {
                return null;
            }
            double t = sample / (double) sampleCount;
            int x = interpolate(startX, endX, t);
            int z = interpolate(startZ, endZ, t);
            TerrainSample terrainSample = terrain.sampleAt(x, z);
            int height = terrainSample.groundY();
            int heightDelta = StrictMath.abs(height - previousHeight);
            if (terrainSample.water()) {
                waterSamples++;
                score += 70.0D;
            }
            score += heightDelta * 1.5D;
            // Steep steps pay on top of the linear cost. A 24-block change costs 24 × 1.5 = 36
            // plus (24 − 18) × 9 = 54, for 90 in total.
            if (heightDelta > 18) {
                steepSamples++;
                score += (heightDelta - 18) * 9.0D;
            }
            previousHeight = height;
        }

        int finalSamples = 12;
        // The approach starts 384 blocks before the endpoint, which is t ≈ 0.81 for a 2,000-block
        // line. Water and height change cost more here than on the main line.
        previousHeight = terrain.sampleAt(
                interpolate(startX, endX, 1.0D - FINAL_APPROACH_LENGTH / distance),
                interpolate(startZ, endZ, 1.0D - FINAL_APPROACH_LENGTH / distance)).groundY();
        for (int sample = 1; sample <= finalSamples; sample++) {
            if (deadlineReached(deadlineNanos)) {
                return null;
            }
            double fromEnd = FINAL_APPROACH_LENGTH * (1.0D - sample / (double) finalSamples);
            double t = 1.0D - fromEnd / distance;
            TerrainSample terrainSample = terrain.sampleAt(
                    interpolate(startX, endX, t), interpolate(startZ, endZ, t));
            int height = terrainSample.groundY();
            if (terrainSample.water()) {
                score += 180.0D;
            }
            score += StrictMath.abs(height - previousHeight) * 4.0D;
            previousHeight = height;
        }

        int minSiteHeight = Integer.MAX_VALUE;
        int maxSiteHeight = Integer.MIN_VALUE;
        int wetSiteSamples = 0;
        // dx and dz each run -48, -32, …, 48, seven values each, giving 49 probes. Each wet probe
        // adds 240, and each block of height spread adds 22.
        for (int dx = -SITE_RADIUS; dx <= SITE_RADIUS; dx += SITE_SAMPLE_STEP) {
            for (int dz = -SITE_RADIUS; dz <= SITE_RADIUS; dz += SITE_SAMPLE_STEP) {
                if (deadlineReached(deadlineNanos)) {
                    return null;
                }
                TerrainSample terrainSample = terrain.sampleAt(endX + dx, endZ + dz);
                int height = terrainSample.groundY();
                minSiteHeight = StrictMath.min(minSiteHeight, height);
                maxSiteHeight = StrictMath.max(maxSiteHeight, height);
                if (terrainSample.water()) {
                    wetSiteSamples++;
                }
            }
        }
        score += wetSiteSamples * 240.0D;
        score += (maxSiteHeight - minSiteHeight) * 22.0D;
        // Equal terrain costs still rank by index, with earlier candidates preferred.
        score += index * 0.0001D;
        TerrainSample endpoint = terrain.sampleAt(endX, endZ);
        return new Candidate(index, endX, endZ, distance, score, waterSamples, steepSamples,
                endpoint.groundY(), endpoint.water());
    }

    private static int interpolate(int start, int end, double t) {
        // StrictMath.round rounds halves toward positive infinity, so 2.5 becomes 3 and -2.5
        // becomes -2.
        return (int) StrictMath.round(start + (end - start) * t);
    }

    /**
     * Three rounds of xor-shift and multiply, so seeds that differ slightly give unrelated values.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    private static double unitDouble(long value) {
        // Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1).
        return (value >>> 11) * 0x1.0p-53;
    }

    private static boolean deadlineReached(long deadlineNanos) {
        // Comparing by difference keeps the check correct when nanoTime values wrap around;
        // Long.MAX_VALUE means no deadline, which the difference would overflow for a negative nanoTime.
        return deadlineNanos != Long.MAX_VALUE && System.nanoTime() - deadlineNanos >= 0L;
    }

    /**
     * The fallback instance carries POSITIVE_INFINITY as its score and zero for its counts and
     * ground height.
     */
    private record Candidate(
            int index,
            int endX,
            int endZ,
            double distance,
            double score,
            int waterSamples,
            int steepSamples,
            int endpointGroundY,
            boolean endpointWater
    ) {
    }
}
