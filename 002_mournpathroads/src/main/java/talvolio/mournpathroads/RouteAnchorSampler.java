/*
 * Maps a distance along a routed path to a point on the polyline that RoadPathData stores as
 * parallel x, y, z and cumulative-distance lists. sample checks the path, clamps the distance into
 * the route, and uses findSegment to locate the containing segment. It then interpolates each
 * coordinate by the fraction through that segment. The tangent uses only the segment's x and z
 * deltas, and nearestDirection snaps it to one of four class_2350 constants. The Anchor record's
 * constructor rejects non-finite or out-of-range values.
 */
package talvolio.mournpathroads;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2350;

/**
 * Samples a continuous position and horizontal tangent from the path's routed centerline.
 */
public final class RouteAnchorSampler {
    /**
     * Segments whose cumulative span is at or below this count as zero length and are skipped, so
     * the fraction in sample never divides by a near-zero span.
     */
    private static final double MIN_SEGMENT_LENGTH = 1.0e-9;

    private RouteAnchorSampler() {
    }

    /**
     * Returns empty for a non-finite target, for a path failing hasUsableGeometry, or when no
     * segment has positive length. Out-of-range targets are clamped rather than rejected, so -5
     * samples the start.
     */
    public static Optional<Anchor> sample(RoadPathData path, double targetDistance) {
        Objects.requireNonNull(path, "path");
        if (!Double.isFinite(targetDistance) || !hasUsableGeometry(path)) {
            return Optional.empty();
        }

        List<Integer> xs = path.xs();
        List<Integer> ys = path.ys();
        List<Integer> zs = path.zs();
        List<Double> cumulative = path.cumulativeDistances();
        double routeLength = path.routeLength();
        double target = Math.clamp(targetDistance, 0.0D, routeLength);
        int segment = findSegment(cumulative, target, routeLength);
        if (segment < 0) {
            return Optional.empty();
        }

        double segmentStart = cumulative.get(segment);
        double segmentLength = cumulative.get(segment + 1) - segmentStart;
        // Clamped because target can lie past the segment's end value when routeLength exceeds the
        // last cumulative distance, which would otherwise give a fraction above one.
        double fraction = Math.clamp((target - segmentStart) / segmentLength, 0.0D, 1.0D);
        double xDelta = (double) xs.get(segment + 1) - xs.get(segment);
        double zDelta = (double) zs.get(segment + 1) - zs.get(segment);
        double length = StrictMath.hypot(xDelta, zDelta);
        double tangentX = xDelta / length;
        double tangentZ = zDelta / length;

        return Optional.of(new Anchor(
                interpolate(xs.get(segment), xs.get(segment + 1), fraction),
                interpolate(ys.get(segment), ys.get(segment + 1), fraction),
                interpolate(zs.get(segment), zs.get(segment + 1), fraction),
                tangentX,
                tangentZ,
                nearestDirection(tangentX, tangentZ),
                segment,
                fraction,
                target
        ));
    }

    /**
     * All four lists must be the same size, so every index that sample reads exists in each list.
     */
    private static boolean hasUsableGeometry(RoadPathData path) {
        if (!path.hasRoute() || !Double.isFinite(path.routeLength()) || path.routeLength() <= 0.0D) {
            return false;
        }
        int points = path.xs().size();
        return points >= 2
                && path.ys().size() == points
                && path.zs().size() == points
                && path.cumulativeDistances().size() == points;
    }

    /**
     * Returns the first positive-length segment whose end distance exceeds target. A target at or
     * past routeLength instead takes the last positive-length segment. With cumulative distances
     * 0, 5, 5, 12, a target of 5 skips segment 0 (5 is not below 5) and the empty segment 1, and
     * returns 2. A target of 12 also returns 2, and -1 means no segment qualified.
     */
    private static int findSegment(List<Double> cumulative, double target, double routeLength) {
        if (target >= routeLength) {
            for (int index = cumulative.size() - 2; index >= 0; index--) {
                if (segmentLength(cumulative, index) > MIN_SEGMENT_LENGTH) {
                    return index;
                }
            }
            return -1;
        }

        for (int index = 0; index < cumulative.size() - 1; index++) {
            double length = segmentLength(cumulative, index);
            if (length > MIN_SEGMENT_LENGTH && target < cumulative.get(index + 1)) {
                return index;
            }
        }
        return -1;
    }

    private static double segmentLength(List<Double> cumulative, int index) {
        return cumulative.get(index + 1) - cumulative.get(index);
    }

    private static double interpolate(int start, int end, double fraction) {
        return start + (end - (double) start) * fraction;
    }

    /**
     * Chooses the axis with the larger tangent component, the x pair on a tie, then the constant
     * for its sign, with zero counted as non-negative.
     */
    private static class_2350 nearestDirection(double tangentX, double tangentZ) {
        if (StrictMath.abs(tangentX) >= StrictMath.abs(tangentZ)) {
            return tangentX >= 0.0D ? class_2350.field_11034 : class_2350.field_11039;
        }
        return tangentZ >= 0.0D ? class_2350.field_11035 : class_2350.field_11043;
    }

    public record Anchor(
            double x,
            double y,
            double z,
            double tangentX,
            double tangentZ,
            class_2350 direction,
            int segmentIndex,
            double segmentPosition,
            double distanceAlongRoute
    ) {
        /**
         * After this check an Anchor always has finite coordinates and tangent, a non-null
         * direction that passes the horizontal check, and a segment position in [0, 1].
         */
        public Anchor {
            requireFinite("x", x);
            requireFinite("y", y);
            requireFinite("z", z);
            requireFinite("tangentX", tangentX);
            requireFinite("tangentZ", tangentZ);
            requireFinite("segmentPosition", segmentPosition);
            requireFinite("distanceAlongRoute", distanceAlongRoute);
            direction = Objects.requireNonNull(direction, "direction");
            if (!direction.method_10166().method_10179()) {
                throw new IllegalArgumentException("direction must be horizontal");
            }
            if (segmentIndex < 0) {
                throw new IllegalArgumentException("segmentIndex must be nonnegative");
            }
            if (segmentPosition < 0.0D || segmentPosition > 1.0D) {
                throw new IllegalArgumentException("segmentPosition must be between zero and one");
            }
            if (distanceAlongRoute < 0.0D) {
                throw new IllegalArgumentException("distanceAlongRoute must be nonnegative");
            }
        }

        private static void requireFinite(String name, double value) {
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException(name + " must be finite");
            }
        }
    }
}
