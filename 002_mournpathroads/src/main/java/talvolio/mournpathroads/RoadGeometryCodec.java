/*
 * Serializes derived road geometry (cumulative distances along the route, the total length and a
 * per-chunk index of segment ids) through DFU codecs. Encoding flattens the bucket list into three
 * parallel lists: chunks, offsets and segments. Decoding rebuilds the buckets only after several
 * checks. Distances must start at zero, never decrease and end at the length. Offsets must frame
 * the segment list, and chunk keys and segment ids must be ordered. derive passes
 * RoadPlanGeometry.derive the same bucket and reference caps that the stored list codecs enforce.
 */
package talvolio.mournpathroads;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

final class RoadGeometryCodec {
    /**
     * Caps the length of the chunk list, both when it is read and in encode; the offsets list may
     * hold one more entry than this.
     */
    private static final int MAX_CHUNK_BUCKETS = 16384;
    private static final int MAX_TOTAL_SEGMENT_REFERENCES = 65536;

    private RoadGeometryCodec() {
    }

    // Flattened chunk index: offsets[i]..offsets[i + 1] delimit the segment ids of chunks[i].
    private record StoredChunkIndex(
        List<Long> chunks, List<Integer> offsets, List<Integer> segments
    ) {
        private StoredChunkIndex {
            chunks = List.copyOf(chunks);
            offsets = List.copyOf(offsets);
            segments = List.copyOf(segments);
        }
    }

    private record StoredGeometry(
        List<Double> cumulativeDistances, double routeLength, StoredChunkIndex chunkIndex
    ) {
        private StoredGeometry {
            cumulativeDistances = List.copyOf(cumulativeDistances);
        }
    }

    /**
     * List bounds are enforced while reading, so oversized input fails before decode runs. Offsets
     * needs at least one element, which lets decode call getFirst on it without an empty check.
     */
    private static final Codec<StoredChunkIndex> STORED_CHUNK_INDEX_CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            Codec.list(Codec.LONG, 0, MAX_CHUNK_BUCKETS)
                .fieldOf("chunks")
                .forGetter(StoredChunkIndex::chunks),
            Codec.list(Codec.INT, 1, MAX_CHUNK_BUCKETS + 1)
                .fieldOf("offsets")
                .forGetter(StoredChunkIndex::offsets),
            Codec.list(Codec.INT, 0, MAX_TOTAL_SEGMENT_REFERENCES)
                .fieldOf("segments")
                .forGetter(StoredChunkIndex::segments)
        ).apply(instance, StoredChunkIndex::new));
    private static final Codec<StoredGeometry> STORED_CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            Codec.list(Codec.DOUBLE, 0, RoadPathData.MAX_POINT_COUNT)
                .fieldOf("cumulativeDistances")
                .forGetter(StoredGeometry::cumulativeDistances),
            Codec.DOUBLE.fieldOf("routeLength").forGetter(StoredGeometry::routeLength),
            STORED_CHUNK_INDEX_CODEC
                .fieldOf("chunkIndex")
                .forGetter(StoredGeometry::chunkIndex)
        ).apply(instance, StoredGeometry::new));

    /**
     * flatXmap runs decode after reading and encode before writing, so either direction fails with
     * a DataResult error instead of throwing.
     */
    static final Codec<RoadPlanGeometry.Derived> CODEC =
        STORED_CODEC.flatXmap(RoadGeometryCodec::decode, RoadGeometryCodec::encode);

    static RoadPlanGeometry.Derived derive(List<Integer> xs, List<Integer> zs) {
        return RoadPlanGeometry.derive(
            xs,
            zs,
            RoadPlanGeometry.INDEX_HALF_WIDTH,
            MAX_CHUNK_BUCKETS,
            MAX_TOTAL_SEGMENT_REFERENCES
        );
    }

    private static DataResult<RoadPlanGeometry.Derived> decode(StoredGeometry stored) {
        List<Double> cumulative = stored.cumulativeDistances();
        if (!Double.isFinite(stored.routeLength()) || stored.routeLength() < 0.0D) {
            return error("Road length must be finite and nonnegative");
        }
        if (!cumulative.isEmpty()) {
            // Double.compare separates -0.0 from 0.0, so a list that starts at -0.0 is rejected.
            if (Double.compare(cumulative.getFirst(), 0.0D) != 0) {
                return error("Road cumulative distances must begin at zero");
            }
            // Starting below zero lets the first element, already known to be 0.0, pass. Each
            // later distance may equal its predecessor but not fall below it, and NaN or infinity
            // fails isFinite.
            double previous = -1.0D;
            for (double rawDistance : cumulative) {
                if (!Double.isFinite(rawDistance) || rawDistance < previous) {
                    return error("Road cumulative distances must be finite and monotonic");
                }
                previous = rawDistance;
            }
            if (Double.compare(cumulative.getLast(), stored.routeLength()) != 0) {
                return error("Road cumulative distances do not end at its total length");
            }
        } else if (Double.compare(stored.routeLength(), 0.0D) != 0) {
            return error("Empty road geometry must have zero length");
        }

        StoredChunkIndex index = stored.chunkIndex();
        // With two chunks and five segment ids, offsets must have three entries, start at 0 and
        // end at 5; the inner entries are checked per bucket below.
        if (index.offsets().size() != index.chunks().size() + 1
            || index.offsets().getFirst() != 0
            || index.offsets().getLast() != index.segments().size()) {
            return error("Road chunk-index offsets are inconsistent");
        }

        List<RoadPlanGeometry.ChunkBucket> buckets = new ArrayList<>(index.chunks().size());
        long previousChunk = 0L;
        boolean firstChunk = true;
        // n distances describe n - 1 segments with ids 0 to n-2, so 5 distances allow ids 0 to 3.
        // An empty distance list gives -2, so any bucket holding a segment fails.
        int maxSegment = cumulative.size() - 2;
        for (int bucketIndex = 0; bucketIndex < index.chunks().size(); bucketIndex++) {
            long chunk = index.chunks().get(bucketIndex);
            // The first key has nothing to compare with; after it each key must exceed the one
            // before, which also rules out duplicate buckets.
            if (!firstChunk && Long.compare(previousChunk, chunk) >= 0) {
                return error("Road chunk keys must be strictly increasing");
            }
            firstChunk = false;
            previousChunk = chunk;
            int from = index.offsets().get(bucketIndex);
            int to = index.offsets().get(bucketIndex + 1);
            // Catches inner offsets that go backwards or past the segment list; for example,
            // offsets [0, 4, 2] fail at the second bucket.
            if (from < 0 || to < from || to > index.segments().size()) {
                return error("Road chunk-index offset is outside its segment list");
            }
            // Copied so the bucket does not keep a view onto the stored segment list.
            List<Integer> segments = new ArrayList<>(index.segments().subList(from, to));
            int previousSegment = -1;
            for (int segment : segments) {
                // Requiring each id to be greater than the previous one means sorted with no
                // duplicates; starting at -1 lets id 0 through.
                if (segment <= previousSegment || segment < 0 || segment > maxSegment) {
                    return error("Road chunk segment ids must be sorted, unique and in range");
                }
                previousSegment = segment;
            }
            buckets.add(new RoadPlanGeometry.ChunkBucket(chunk, segments));
        }
        return DataResult.success(new RoadPlanGeometry.Derived(
            cumulative, stored.routeLength(), buckets
        ));
    }

    /**
     * Inverse of decode: each bucket appends its chunk key, its segment ids and the running
     * segment count, so buckets with 2 and 3 segments produce offsets [0, 2, 5]. Distances are not
     * checked here; decode checks them when the data is read back.
     */
    private static DataResult<StoredGeometry> encode(RoadPlanGeometry.Derived geometry) {
        if (geometry.chunkIndex().size() > MAX_CHUNK_BUCKETS) {
            return error("Road geometry contains too many chunk buckets");
        }
        List<Long> chunks = new ArrayList<>(geometry.chunkIndex().size());
        List<Integer> offsets = new ArrayList<>(geometry.chunkIndex().size() + 1);
        List<Integer> segments = new ArrayList<>();
        offsets.add(0);
        for (RoadPlanGeometry.ChunkBucket bucket : geometry.chunkIndex()) {
            // The long cast keeps the sum from wrapping before it is compared with the cap.
            if ((long) segments.size() + bucket.segments().size()
                > MAX_TOTAL_SEGMENT_REFERENCES) {
                return error("Road geometry contains too many segment references");
            }
            chunks.add(bucket.chunk());
            segments.addAll(bucket.segments());
            offsets.add(segments.size());
        }
        return DataResult.success(new StoredGeometry(
            geometry.cumulativeDistances(),
            geometry.routeLength(),
            new StoredChunkIndex(chunks, offsets, segments)
        ));
    }

    private static <T> DataResult<T> error(String message) {
        return DataResult.error(() -> message);
    }
}
