/*
 * Turns a road's x and z points into its running length at each point, its total length and a
 * chunk index listing, per chunk, the segments whose bounding box widened by a half width overlaps
 * that chunk. derive collects the index in a TreeMap keyed by chunkKey, so the bucket list comes
 * out sorted by key, and segmentsForChunk relies on that order for its binary search.
 * distanceAlongSegment interpolates between two entries of the running lengths.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

/** Pure derived geometry for persisted road polylines. */
public final class RoadPlanGeometry {
    private static final int CHUNK_SIZE = 16;
    /**
     * RoadProjectionSearch adds this same value to its stopping bound.
     */
    static final double INDEX_HALF_WIDTH = 8.0D;

    private RoadPlanGeometry() {}

    public record Derived(
            List<Double> cumulativeDistances,
            double routeLength,
            List<ChunkBucket> chunkIndex
    ) {
        /**
         * Copying here makes every Derived and ChunkBucket hold unmodifiable lists.
         */
        public Derived {
            cumulativeDistances = List.copyOf(cumulativeDistances);
            chunkIndex = List.copyOf(chunkIndex);
        }
    }

    public record ChunkBucket(long chunk, List<Integer> segments) {
        public ChunkBucket {
            segments = List.copyOf(segments);
        }
    }

    public static Derived derive(List<Integer> xs, List<Integer> zs, double halfWidth) {
        return derive(xs, zs, halfWidth, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * maxChunkBuckets caps the number of distinct chunks and maxSegmentReferences caps the number
     * of segment-to-chunk entries; exceeding either throws IllegalArgumentException instead of
     * building an oversized index.
     */
    static Derived derive(
            List<Integer> xs,
            List<Integer> zs,
            double halfWidth,
            int maxChunkBuckets,
            int maxSegmentReferences
    ) {
        Objects.requireNonNull(xs, "xs");
        Objects.requireNonNull(zs, "zs");
        if (xs.size() != zs.size()) {
            throw new IllegalArgumentException("xs and zs must contain the same number of points");
        }
        if (!Double.isFinite(halfWidth) || halfWidth < 0.0D) {
            throw new IllegalArgumentException("halfWidth must be finite and nonnegative");
        }
        if (maxChunkBuckets < 0 || maxSegmentReferences < 0) {
            throw new IllegalArgumentException("geometry budgets must be nonnegative");
        }

        List<Double> cumulativeDistances = new ArrayList<>(xs.size());
        NavigableMap<Long, TreeSet<Integer>> segmentsByChunk = new TreeMap<>();
        double total = 0.0D;
        int segmentReferences = 0;

        for (int i = 0; i < xs.size(); i++) {
            int x = Objects.requireNonNull(xs.get(i), "xs contains null").intValue();
            int z = Objects.requireNonNull(zs.get(i), "zs contains null").intValue();
            // The first point starts at distance 0 and ends no segment.
            if (i == 0) {
                cumulativeDistances.add(0.0D);
                continue;
            }

            int previousX = xs.get(i - 1);
            int previousZ = zs.get(i - 1);
            // Differences are taken as doubles so large int coordinates cannot overflow; for
            // example, (0,0) to (3,4) adds 5 to the total.
            total += StrictMath.hypot((double) x - previousX, (double) z - previousZ);
            cumulativeDistances.add(total);
            // Widens the segment's box by halfWidth before converting to chunks: x from 10 to 20
            // with halfWidth 8 spans blocks 2 to 28, which is chunks 0 to 1.
            int startChunkX = expandedCoordinateToChunk(Math.min(previousX, x) - halfWidth);
            int endChunkX = expandedCoordinateToChunk(Math.max(previousX, x) + halfWidth);
            int startChunkZ = expandedCoordinateToChunk(Math.min(previousZ, z) - halfWidth);
            int endChunkZ = expandedCoordinateToChunk(Math.max(previousZ, z) + halfWidth);
            for (int chunkX = startChunkX; chunkX <= endChunkX; chunkX++) {
                for (int chunkZ = startChunkZ; chunkZ <= endChunkZ; chunkZ++) {
                    long chunk = chunkKey(chunkX, chunkZ);
                    TreeSet<Integer> segments = segmentsByChunk.get(chunk);
                    if (segments == null) {
                        // The bucket budget is checked only when a new chunk would be added.
                        if (segmentsByChunk.size() >= maxChunkBuckets) {
                            throw new IllegalArgumentException("road geometry exceeds its chunk-bucket budget");
                        }
                        segments = new TreeSet<>();
                        segmentsByChunk.put(chunk, segments);
                    }
                    // Once the count equals the budget, the next entry throws.
                    if (segmentReferences >= maxSegmentReferences) {
                        throw new IllegalArgumentException("road geometry exceeds its segment-reference budget");
                    }
                    if (segments.add(i - 1)) {
                        segmentReferences++;
                    }
                    // Stopping at Integer.MAX_VALUE keeps the increment from wrapping to
                    // Integer.MIN_VALUE and looping without end; the same holds for chunkX below.
                    if (chunkZ == Integer.MAX_VALUE) {
                        break;
                    }
                }
                if (chunkX == Integer.MAX_VALUE) {
                    break;
                }
            }
        }

        // TreeMap iteration gives buckets in ascending key order, and each TreeSet gives segment
        // indices in ascending order.
        List<ChunkBucket> chunkIndex = new ArrayList<>(segmentsByChunk.size());
        for (Map.Entry<Long, TreeSet<Integer>> entry : segmentsByChunk.entrySet()) {
            chunkIndex.add(new ChunkBucket(entry.getKey(), new ArrayList<>(entry.getValue())));
        }
        return new Derived(cumulativeDistances, total, chunkIndex);
    }

    /**
     * Binary search over the sorted buckets, comparing keys as signed longs like the TreeMap did;
     * a chunk with no bucket yields an empty list.
     */
    public static List<Integer> segmentsForChunk(Derived derived, int chunkX, int chunkZ) {
        Objects.requireNonNull(derived, "derived");
        long wanted = chunkKey(chunkX, chunkZ);
        int low = 0;
        int high = derived.chunkIndex().size() - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low plus high overflows int.
            int middle = (low + high) >>> 1;
            ChunkBucket bucket = derived.chunkIndex().get(middle);
            int comparison = Long.compare(bucket.chunk(), wanted);
            if (comparison < 0) {
                low = middle + 1;
            } else if (comparison > 0) {
                high = middle - 1;
            } else {
                return bucket.segments();
            }
        }
        return List.of();
    }

    /**
     * segment must be below the point count minus one; for example, running lengths 10 and 15 at
     * position 0.4 give 12.
     */
    public static double distanceAlongSegment(Derived derived, int segment, double position) {
        Objects.requireNonNull(derived, "derived");
        if (segment < 0 || segment >= derived.cumulativeDistances().size() - 1) {
            throw new IllegalArgumentException("segment is outside the road geometry");
        }
        if (!Double.isFinite(position) || position < 0.0D || position > 1.0D) {
            throw new IllegalArgumentException("position must be finite and between zero and one");
        }
        double start = derived.cumulativeDistances().get(segment);
        double end = derived.cumulativeDistances().get(segment + 1);
        return start + position * (end - start);
    }

    /**
     * The floored value is range-checked before the int cast, and floorDiv rounds negative blocks
     * down, so block -1 falls in chunk -1.
     */
    private static int expandedCoordinateToChunk(double coordinate) {
        double block = StrictMath.floor(coordinate);
        if (block < Integer.MIN_VALUE || block > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("expanded road bounds exceed supported block coordinates");
        }
        return Math.floorDiv((int) block, CHUNK_SIZE);
    }

    /**
     * x fills the low 32 bits and z the high 32 bits; masking stops a negative x from
     * sign-extending into z, so chunk (-1, 0) becomes 0x00000000FFFFFFFF.
     */
    private static long chunkKey(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFF_FFFFL) | ((chunkZ & 0xFFFF_FFFFL) << 32);
    }
}
