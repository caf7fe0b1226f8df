/*
 * Describes where a point lands on a road: the nearest segment and position along it, the nearest
 * point, distances to the center line and the road edge, and distance and fraction along the
 * route. The compact constructor rejects non-finite, negative or out-of-range values, and find
 * hands the search to RoadProjectionSearch.
 */
package talvolio.mournpathroads;

import java.util.Optional;

/** Nearest-point projection onto a road polyline. */
public record RoadProjection(
        int segmentIndex,
        double segmentPosition,
        double nearestX,
        double nearestZ,
        double distanceToCenterLine,
        double distanceFromRoadEdge,
        double distanceAlongRoute,
        double progress
) {
    /**
     * Subtracted from the center-line distance to get the edge distance: 5 blocks from center is 2
     * from the edge, and anything within 3 counts as 0.
     */
    static final double ROAD_HALF_WIDTH = 3.0D;

    /**
     * segmentPosition and progress must lie in 0 to 1, and all three distances must be
     * nonnegative.
     */
    public RoadProjection {
        if (segmentIndex < 0) {
            throw new IllegalArgumentException("segmentIndex must be nonnegative");
        }
        requireFinite("segmentPosition", segmentPosition);
        requireFinite("nearestX", nearestX);
        requireFinite("nearestZ", nearestZ);
        requireFinite("distanceToCenterLine", distanceToCenterLine);
        requireFinite("distanceFromRoadEdge", distanceFromRoadEdge);
        requireFinite("distanceAlongRoute", distanceAlongRoute);
        requireFinite("progress", progress);
        if (segmentPosition < 0.0D || segmentPosition > 1.0D) {
            throw new IllegalArgumentException("segmentPosition must be between zero and one");
        }
        if (distanceToCenterLine < 0.0D || distanceFromRoadEdge < 0.0D || distanceAlongRoute < 0.0D) {
            throw new IllegalArgumentException("road distances must be nonnegative");
        }
        if (progress < 0.0D || progress > 1.0D) {
            throw new IllegalArgumentException("progress must be between zero and one");
        }
    }

    public static Optional<RoadProjection> find(double x, double z, RoadPathData path) {
        return RoadProjectionSearch.find(x, z, path);
    }

    private static void requireFinite(String name, double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite");
        }
    }
}
