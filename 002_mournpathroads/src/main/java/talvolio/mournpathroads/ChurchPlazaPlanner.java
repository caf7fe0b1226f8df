/*
 * Gives a rounded-rectangle signed-distance field that sits behind the start of the road route,
 * aligned with the route's first non-zero segment, and tests whole chunks against it. A point is
 * inside when its distance is zero or less.
 */
package talvolio.mournpathroads;

import java.util.Optional;

/** Computes the road-aligned signed-distance field for the church plaza. */
public final class ChurchPlazaPlanner {
    static final double HALF_WIDTH = 6.0;
    static final double DEPTH = 10.0;
    static final double CORNER_RADIUS = 2.0;

    private ChurchPlazaPlanner() {
    }

    /**
     * targetY is always the first route point's y, whatever point was sampled.
     */
    public record Sample(double signedDistance, double targetY) {
        public boolean inside() {
            return signedDistance <= 0.0;
        }
    }

    /**
     * Returns empty when there is no route or all points coincide with the first point. Otherwise
     * it expresses (x, z) as lateral and forward offsets from the first point along the route
     * direction.
     */
    public static Optional<Sample> sample(RoadPathData path, double x, double z) {
        if (path == null || !path.hasRoute() || path.xs().size() < 2) {
            return Optional.empty();
        }
        double sx = path.xs().getFirst();
        double sz = path.zs().getFirst();
        // Repeated points are skipped so that duplicates at the start still give a usable
        // direction.
        int second = 1;
        while (second < path.xs().size()
                && path.xs().get(second) == sx
                && path.zs().get(second) == sz) {
            second++;
        }
        if (second >= path.xs().size()) {
            return Optional.empty();
        }
        double dx = path.xs().get(second) - sx;
        double dz = path.zs().get(second) - sz;
        double length = StrictMath.hypot(dx, dz);
        if (length == 0.0) {
            return Optional.empty();
        }
        dx /= length;
        dz /= length;
        double px = x - sx;
        double pz = z - sz;
        double lateral = px * -dz + pz * dx;
        double forward = px * dx + pz * dz;
        // The box centre is half the depth behind the start, against the route direction. At the
        // start itself, qx = -4 and qz = 2, so distance = 2 + 0 - 2 = 0, which lies on the edge.
        double centreForward = -DEPTH / 2.0;
        double qx = Math.abs(lateral) - (HALF_WIDTH - CORNER_RADIUS);
        double qz = Math.abs(forward - centreForward) - (DEPTH / 2.0 - CORNER_RADIUS);
        double distance = StrictMath.hypot(Math.max(qx, 0.0), Math.max(qz, 0.0))
                + Math.min(Math.max(qx, qz), 0.0) - CORNER_RADIUS;
        return Optional.of(new Sample(distance, path.ys().getFirst()));
    }

    /**
     * Tests all 256 integer block coordinates of the chunk (chunkX << 4 equals chunkX * 16) and
     * stops at the first one within padding. If sample returns empty, the result is always false.
     */
    public static boolean intersectsChunk(RoadPathData path, int chunkX, int chunkZ, double padding) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                Optional<Sample> sample = sample(path, x, z);
                if (sample.isPresent() && sample.orElseThrow().signedDistance() <= padding) {
                    return true;
                }
            }
        }
        return false;
    }
}
