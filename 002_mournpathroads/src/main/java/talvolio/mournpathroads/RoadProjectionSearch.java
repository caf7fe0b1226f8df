/*
 * Finds the nearest point on a READY route to a given x and z. Chunk rings of growing radius
 * around the point's chunk are scanned through the road's chunk index, and each segment is marked
 * visited so it is projected at most once. After each ring, the search stops if the best squared
 * distance is below the square of a lower bound on any segment not yet seen. If no ring up to
 * LOCAL_SEARCH_RADIUS_CHUNKS settles it, every remaining segment is projected. Search holds the
 * per-call state, and ties go to the lower segment index.
 */
package talvolio.mournpathroads;

import java.util.List;
import java.util.Optional;

/** Chooses the globally nearest road segment from bounded chunk rings. */
final class RoadProjectionSearch {
    private static final int CHUNK_SIZE = 16;
    private static final int LOCAL_SEARCH_RADIUS_CHUNKS = 2;

    private RoadProjectionSearch() {}

    static Optional<RoadProjection> find(double x, double z, RoadPathData path) {
        // Non-finite coordinates, a null path and a path that is not READY all give an empty
        // result.
        if (!Double.isFinite(x) || !Double.isFinite(z) || path == null || !path.hasRoute()) {
            return Optional.empty();
        }
        List<Integer> xs = path.xs();
        List<Integer> zs = path.zs();
        int segmentCount = xs.size() - 1;
        // Fewer than two points means no segment to project onto; lists of different sizes are
        // also rejected.
        if (segmentCount <= 0 || zs.size() != xs.size()) {
            return Optional.empty();
        }

        Integer centerChunkX = chunkCoordinate(x);
        Integer centerChunkZ = chunkCoordinate(z);
        // A coordinate outside the int block range has no chunk, so nothing is searched.
        if (centerChunkX == null || centerChunkZ == null) {
            return Optional.empty();
        }

        Search search = new Search(x, z, path, xs, zs, segmentCount);
        for (int radius = 0; radius <= LOCAL_SEARCH_RADIUS_CHUNKS; radius++) {
            search.scanRing(centerChunkX, centerChunkZ, radius);
            double lowerBound = lowerBoundToUnsearchedSegments(x, z, centerChunkX, centerChunkZ, radius);
            // The comparison is strict, so a candidate exactly at the bound keeps searching and
            // cannot win a tie against an unscanned segment with a lower index.
            if (search.hasStrictlyCloserCandidate(lowerBound)) {
                return Optional.of(search.result());
            }
        }
        search.scanRemainingSegments();
        return search.hasCandidate() ? Optional.of(search.result()) : Optional.empty();
    }

    private static Integer chunkCoordinate(double coordinate) {
        double block = StrictMath.floor(coordinate);
        if (block < Integer.MIN_VALUE || block > Integer.MAX_VALUE) {
            return null;
        }
        return Math.floorDiv((int) block, CHUNK_SIZE);
    }

    /**
     * The searched square spans 2 * radius + 1 chunks. A segment not seen yet has its widened box
     * entirely outside that square, so its center line is at least the point's distance to the
     * nearest side plus INDEX_HALF_WIDTH away. For example, at x 8 and z 8 with radius 0, the
     * square is 0 to 16, the side distance is 8 and the bound is 16.
     */
    private static double lowerBoundToUnsearchedSegments(
            double x, double z, int centerChunkX, int centerChunkZ, int searchedRadius
    ) {
        // long arithmetic keeps the square's edges from overflowing near the int limits.
        double minX = ((long) centerChunkX - searchedRadius) * CHUNK_SIZE;
        double maxX = ((long) centerChunkX + searchedRadius + 1L) * CHUNK_SIZE;
        double minZ = ((long) centerChunkZ - searchedRadius) * CHUNK_SIZE;
        double maxZ = ((long) centerChunkZ + searchedRadius + 1L) * CHUNK_SIZE;
        double distanceToSide = Math.min(
                Math.min(x - minX, maxX - x),
                Math.min(z - minZ, maxZ - z)
        );
        // The clamp keeps the side distance from going below 0.
        return Math.max(0.0D, distanceToSide) + RoadPlanGeometry.INDEX_HALF_WIDTH;
    }

    private record Candidate(
            int segmentIndex,
            double segmentPosition,
            double nearestX,
            double nearestZ,
            double squaredDistance
    ) {}

    /**
     * Collects the best candidate found so far for one find call.
     */
    private static final class Search {
        private final double x;
        private final double z;
        private final RoadPathData path;
        private final List<Integer> xs;
        private final List<Integer> zs;
        /**
         * One flag per segment, so ring scans and the final full scan never project a segment
         * twice.
         */
        private final boolean[] visited;
        private Candidate best;

        private Search(double x, double z, RoadPathData path, List<Integer> xs, List<Integer> zs, int segmentCount) {
            this.x = x;
            this.z = z;
            this.path = path;
            this.xs = xs;
            this.zs = zs;
            this.visited = new boolean[segmentCount];
        }

        /**
         * Scans only the border chunks of the square, since earlier radii covered the inside;
         * radius 1 scans 6 chunks in the two rows and 2 more in the middle column, 8 in all.
         */
        private void scanRing(int centerChunkX, int centerChunkZ, int radius) {
            if (radius == 0) {
                scanChunk(centerChunkX, centerChunkZ);
                return;
            }

            int minX = centerChunkX - radius;
            int maxX = centerChunkX + radius;
            int minZ = centerChunkZ - radius;
            int maxZ = centerChunkZ + radius;
            for (int chunkX = minX; chunkX <= maxX; chunkX++) {
                scanChunk(chunkX, minZ);
                scanChunk(chunkX, maxZ);
            }
            for (int chunkZ = minZ + 1; chunkZ < maxZ; chunkZ++) {
                scanChunk(minX, chunkZ);
                scanChunk(maxX, chunkZ);
            }
        }

        private void scanChunk(int chunkX, int chunkZ) {
            for (int segment : path.segmentsForChunk(chunkX, chunkZ)) {
                scanSegment(segment);
            }
        }

        private void scanRemainingSegments() {
            for (int segment = 0; segment < visited.length; segment++) {
                scanSegment(segment);
            }
        }

        private void scanSegment(int segment) {
            // Ignores indices outside the route as well as segments already projected.
            if (segment < 0 || segment >= visited.length || visited[segment]) {
                return;
            }
            visited[segment] = true;

            Candidate candidate = projectOntoSegment(segment);
            // A smaller squared distance wins, and an equal one wins only with a lower segment
            // index.
            if (best == null
                    || Double.compare(candidate.squaredDistance(), best.squaredDistance()) < 0
                    || Double.compare(candidate.squaredDistance(), best.squaredDistance()) == 0
                            && candidate.segmentIndex() < best.segmentIndex()) {
                best = candidate;
            }
        }

        /**
         * Projects the point onto the segment and clamps the position to 0 to 1; a zero-length
         * segment uses its start point. For example, (4,3) on (0,0) to (10,0) gives position 0.4,
         * nearest point (4,0) and squared distance 9.
         */
        private Candidate projectOntoSegment(int segment) {
            double startX = xs.get(segment);
            double startZ = zs.get(segment);
            double segmentX = xs.get(segment + 1) - startX;
            double segmentZ = zs.get(segment + 1) - startZ;
            double segmentLengthSquared = segmentX * segmentX + segmentZ * segmentZ;
            double position = 0.0D;
            if (segmentLengthSquared > 0.0D) {
                position = ((x - startX) * segmentX + (z - startZ) * segmentZ) / segmentLengthSquared;
                position = Math.max(0.0D, Math.min(1.0D, position));
            }

            double nearestX = startX + position * segmentX;
            double nearestZ = startZ + position * segmentZ;
            double offsetX = x - nearestX;
            double offsetZ = z - nearestZ;
            return new Candidate(
                    segment,
                    position,
                    nearestX,
                    nearestZ,
                    offsetX * offsetX + offsetZ * offsetZ
            );
        }

        private boolean hasCandidate() {
            return best != null;
        }

        private boolean hasStrictlyCloserCandidate(double lowerBound) {
            // Comparing squares avoids a square root on every check.
            return best != null && best.squaredDistance() < lowerBound * lowerBound;
        }

        /**
         * The clamps keep rounding from producing values the RoadProjection constructor would
         * reject. For example, distance 5 gives edge distance 2, and running lengths 10 to 20 at
         * position 0.4 give 14 along the route, which is progress 0.35 of a 40-block route. A
         * zero-length route gives progress 0.
         */
        private RoadProjection result() {
            double distanceToCenter = StrictMath.sqrt(best.squaredDistance());
            double distanceFromEdge = Math.max(0.0D, distanceToCenter - RoadProjection.ROAD_HALF_WIDTH);

            List<Double> cumulative = path.cumulativeDistances();
            double segmentStart = cumulative.get(best.segmentIndex());
            double segmentEnd = cumulative.get(best.segmentIndex() + 1);
            double distanceAlongRoute = segmentStart + best.segmentPosition() * (segmentEnd - segmentStart);
            double routeLength = path.routeLength();
            distanceAlongRoute = Math.max(0.0D, Math.min(routeLength, distanceAlongRoute));
            double progress = routeLength > 0.0D ? distanceAlongRoute / routeLength : 0.0D;
            progress = Math.max(0.0D, Math.min(1.0D, progress));

            return new RoadProjection(
                    best.segmentIndex(),
                    best.segmentPosition(),
                    best.nearestX(),
                    best.nearestZ(),
                    distanceToCenter,
                    distanceFromEdge,
                    distanceAlongRoute,
                    progress
            );
        }
    }
}
