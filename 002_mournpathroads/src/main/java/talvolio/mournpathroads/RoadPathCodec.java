/*
 * Reads and writes road path data in a current record format and in an older flat-list format, and
 * builds RoadPathData only after checking it. decodeStored passes INVALID records straight through
 * and compares EMPTY ones field by field with the canonical empty value. It sends every other
 * state to validateReady. validateReady is the shared gate for stored, legacy and newly created
 * roads. It checks the fallback fields, list sizes, Y range and step size, then recomputes start,
 * end and geometry from the coordinates and rejects stored values that differ.
 */
package talvolio.mournpathroads;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RoadPathCodec {
    /**
     * The stored string codec enforces the same upper bound and also requires at least one
     * character.
     */
    private static final int MAX_FALLBACK_REASON_LENGTH = 256;
    /**
     * Largest allowed x or z step between consecutive points; validateReady rejects larger steps
     * before any geometry is derived.
     */
    private static final int MAX_SAFE_SEGMENT_SPAN = 64;

    private RoadPathCodec() {
    }

    private record Coordinates(List<Integer> xs, List<Integer> ys, List<Integer> zs) {
        private Coordinates {
            xs = List.copyOf(xs);
            ys = List.copyOf(ys);
            zs = List.copyOf(zs);
        }
    }

    private record StoredRoad(
        int schemaVersion,
        int algorithmVersion,
        long seed,
        boolean seedKnown,
        RoadPathData.State state,
        RoadPathData.Point3 start,
        RoadPathData.Point3 end,
        boolean fallback,
        String fallbackReason,
        Coordinates coordinates,
        RoadPlanGeometry.Derived geometry
    ) {
    }

    /**
     * Writes the enum name in lower case and upper-cases it on read with Locale.ROOT, so "ready"
     * and "READY" both map to READY whatever the default locale. Any other string becomes a decode
     * error rather than an exception.
     */
    private static final Codec<RoadPathData.State> STATE_CODEC =
        Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(
                    RoadPathData.State.valueOf(value.toUpperCase(Locale.ROOT))
                );
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Unknown road state: " + value);
            }
        }, state -> state.name().toLowerCase(Locale.ROOT));

    private static final Codec<List<Integer>> POINT_LIST_CODEC =
        Codec.list(Codec.INT, 0, RoadPathData.MAX_POINT_COUNT);
    private static final Codec<RoadPathData.Point3> POINT_CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(RoadPathData.Point3::x),
            Codec.INT.fieldOf("y").forGetter(RoadPathData.Point3::y),
            Codec.INT.fieldOf("z").forGetter(RoadPathData.Point3::z)
        ).apply(instance, RoadPathData.Point3::new));
    private static final Codec<Coordinates> COORDINATES_CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            POINT_LIST_CODEC.fieldOf("xs").forGetter(Coordinates::xs),
            POINT_LIST_CODEC.fieldOf("ys").forGetter(Coordinates::ys),
            POINT_LIST_CODEC.fieldOf("zs").forGetter(Coordinates::zs)
        ).apply(instance, Coordinates::new));

    /**
     * Every field is required, so a record missing any key fails this format, and CODEC then tries
     * the legacy one.
     */
    private static final Codec<StoredRoad> STORED_CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("schemaVersion").forGetter(StoredRoad::schemaVersion),
            Codec.INT.fieldOf("algorithmVersion").forGetter(StoredRoad::algorithmVersion),
            Codec.LONG.fieldOf("seed").forGetter(StoredRoad::seed),
            Codec.BOOL.fieldOf("seedKnown").forGetter(StoredRoad::seedKnown),
            STATE_CODEC.fieldOf("state").forGetter(StoredRoad::state),
            POINT_CODEC.fieldOf("start").forGetter(StoredRoad::start),
            POINT_CODEC.fieldOf("end").forGetter(StoredRoad::end),
            Codec.BOOL.fieldOf("fallback").forGetter(StoredRoad::fallback),
            Codec.string(1, MAX_FALLBACK_REASON_LENGTH)
                .fieldOf("fallbackReason")
                .forGetter(StoredRoad::fallbackReason),
            COORDINATES_CODEC.fieldOf("coordinates").forGetter(StoredRoad::coordinates),
            RoadGeometryCodec.CODEC.fieldOf("geometry").forGetter(StoredRoad::geometry)
        ).apply(instance, StoredRoad::new));

    /**
     * Reading validates through decodeStored; writing through encodeStored always succeeds and
     * writes whatever the data holds.
     */
    private static final Codec<RoadPathData> CURRENT_CODEC =
        STORED_CODEC.flatXmap(RoadPathCodec::decodeStored, RoadPathCodec::encodeStored);

    /**
     * Used only on the writing side: x and z form the inner pair, which is then paired with y.
     */
    private static final Codec<Pair<Pair<List<Integer>, List<Integer>>, List<Integer>>>
        LEGACY_PAIR_CODEC =
            Codec.pair(
                Codec.pair(Codec.list(Codec.INT), Codec.list(Codec.INT)),
                Codec.list(Codec.INT)
            );
    /**
     * Room for three coordinate lists of up to MAX_POINT_COUNT points each.
     */
    private static final Codec<List<Integer>> LEGACY_FLAT_LIST_CODEC =
        Codec.list(
            Codec.INT,
            0,
            3 * RoadPathData.MAX_POINT_COUNT
        );
    private static final Encoder<RoadPathData> LEGACY_ENCODER =
        LEGACY_PAIR_CODEC.comap(RoadPathCodec::toLegacyPair);
    /**
     * Reading accepts only a single flat integer list, which decodeLegacy splits.
     */
    private static final Decoder<RoadPathData> LEGACY_DECODER =
        LEGACY_FLAT_LIST_CODEC.flatMap(RoadPathCodec::decodeLegacy);

    static final Codec<RoadPathData> LEGACY_CODEC =
        Codec.of(LEGACY_ENCODER, LEGACY_DECODER);

    // Tries the current format, then the legacy one; anything else decodes as invalid data.
    static final Codec<RoadPathData> CODEC =
        Codec.withAlternative(
            Codec.withAlternative(
                CURRENT_CODEC,
                LEGACY_CODEC
            ),
            Codec.PASSTHROUGH,
            ignored -> RoadPathData.invalidData()
        );

    /**
     * No stored endpoints or geometry are passed, so start, end and geometry are all derived from
     * the coordinates. Any rule that fails is thrown as an IllegalArgumentException carrying the
     * error message.
     */
    static RoadPathData createReady(
        int algorithmVersion, long seed, boolean seedKnown, boolean fallback,
        String fallbackReason, List<Integer> xs, List<Integer> ys, List<Integer> zs
    ) {
        DataResult<RoadPathData> result = validateReady(
            algorithmVersion,
            seed,
            seedKnown,
            fallback,
            fallbackReason,
            new Coordinates(xs, ys, zs),
            null,
            null,
            null
        );
        return result.getOrThrow(IllegalArgumentException::new);
    }

    private static DataResult<RoadPathData> decodeStored(StoredRoad stored) {
        // Only SCHEMA_VERSION is understood. It is the version encodeStored always writes.
        if (stored.schemaVersion() != RoadPathData.SCHEMA_VERSION) {
            return error("Unsupported road schema version: " + stored.schemaVersion());
        }
        if (stored.state() == RoadPathData.State.INVALID) {
            return DataResult.success(RoadPathData.invalidData());
        }
        if (stored.state() == RoadPathData.State.EMPTY) {
            // Built first so that its start, end and geometry serve as the reference the stored
            // record must match exactly.
            RoadPathData empty = RoadPathData.emptyData(
                stored.algorithmVersion(), stored.seed(), stored.seedKnown()
            );
            // An empty road must have a nonnegative algorithm version and a zero seed when the
            // seed is unknown. It must have no fallback, the reason "none" and no coordinates, and
            // its start, end and geometry must equal the canonical empty values.
            if (stored.algorithmVersion() < 0
                || (!stored.seedKnown() && stored.seed() != 0L)
                || stored.fallback()
                || !stored.fallbackReason().equals("none")
                || !stored.coordinates().xs().isEmpty()
                || !stored.coordinates().ys().isEmpty()
                || !stored.coordinates().zs().isEmpty()
                || !stored.geometry().equals(empty.geometry())
                || !stored.start().equals(empty.start())
                || !stored.end().equals(empty.end())) {
                return error("Empty road data is not canonical");
            }
            return DataResult.success(empty);
        }
        // Any other state is treated as ready. Stored endpoints and geometry are passed so
        // validateReady can compare them with values derived from the coordinates.
        return validateReady(
            stored.algorithmVersion(),
            stored.seed(),
            stored.seedKnown(),
            stored.fallback(),
            stored.fallbackReason(),
            stored.coordinates(),
            stored.start(),
            stored.end(),
            stored.geometry()
        );
    }

    /**
     * Copies the data as it stands under the current schema version with no checks, so the rules
     * are enforced only when reading.
     */
    private static DataResult<StoredRoad> encodeStored(RoadPathData data) {
        return DataResult.success(new StoredRoad(
            RoadPathData.SCHEMA_VERSION,
            data.algorithmVersion(),
            data.seed(),
            data.seedKnown(),
            data.state(),
            data.start(),
            data.end(),
            data.fallback(),
            data.fallbackReason(),
            new Coordinates(data.xs(), data.ys(), data.zs()),
            data.geometry()
        ));
    }

    private static DataResult<RoadPathData> decodeLegacy(List<Integer> values) {
        // The list must split into three equal parts, so 12 values give 4 points.
        if (values.isEmpty()) {
            return error("Legacy road data is empty");
        }
        if (values.size() % 3 != 0) {
            return error("Legacy road data does not contain three equal coordinate lists");
        }

        int pointCount = values.size() / 3;
        if (pointCount < 2 || pointCount > RoadPathData.MAX_POINT_COUNT) {
            return error("Legacy road point count is outside supported bounds: " + pointCount);
        }

        // Legacy data holds the y, z and x lists back to back in one flat list.
        List<Integer> ys = new ArrayList<>(values.subList(0, pointCount));
        List<Integer> zs = new ArrayList<>(values.subList(pointCount, pointCount * 2));
        List<Integer> xs = new ArrayList<>(values.subList(pointCount * 2, pointCount * 3));
        // Legacy roads get the legacy algorithm version and an unknown zero seed. They are marked
        // as fallback with a fixed reason, which satisfies the fallback checks in validateReady.
        return validateReady(
            RoadPathData.LEGACY_ALGORITHM_VERSION,
            0L,
            false,
            true,
            "legacy_unversioned",
            new Coordinates(xs, ys, zs),
            null,
            null,
            null
        );
    }

    private static Pair<Pair<List<Integer>, List<Integer>>, List<Integer>> toLegacyPair(
        RoadPathData data
    ) {
        return Pair.of(Pair.of(data.xs(), data.zs()), data.ys());
    }

    private static DataResult<RoadPathData> validateReady(
        int algorithmVersion,
        long seed,
        boolean seedKnown,
        boolean fallback,
        String fallbackReason,
        Coordinates coordinates,
        RoadPathData.Point3 storedStart,
        RoadPathData.Point3 storedEnd,
        RoadPlanGeometry.Derived storedGeometry
    ) {
        if (algorithmVersion < 0) {
            return error("Road algorithm version must be nonnegative");
        }
        if (!seedKnown && seed != 0L) {
            return error("Unknown road seed must use the canonical zero value");
        }
        // The reason must be non-blank and at most 256 characters long. The literal "none" is
        // reserved for roads without a fallback, and any other reason requires the fallback flag,
        // so the flag and the reason always agree.
        if (fallbackReason == null
            || fallbackReason.isBlank()
            || fallbackReason.length() > MAX_FALLBACK_REASON_LENGTH) {
            return error("Road fallback reason is missing or too long");
        }
        if (fallback && fallbackReason.equals("none")) {
            return error("Fallback road must record a fallback reason");
        }
        if (!fallback && !fallbackReason.equals("none")) {
            return error("Non-fallback road must use the 'none' fallback reason");
        }

        List<Integer> xs = coordinates.xs();
        List<Integer> ys = coordinates.ys();
        List<Integer> zs = coordinates.zs();
        // Sizes are compared before any indexing so the loops below can read all three lists at
        // the same index.
        if (xs.size() != ys.size() || xs.size() != zs.size()) {
            return error("Road coordinate lists must have equal lengths");
        }
        if (xs.size() < 2 || xs.size() > RoadPathData.MAX_POINT_COUNT) {
            return error("Road point count is outside supported bounds: " + xs.size());
        }
        for (int index = 0; index < ys.size(); index++) {
            int y = ys.get(index);
            if (y < RoadPathData.MIN_SUPPORTED_ROAD_Y || y > RoadPathData.MAX_SUPPORTED_ROAD_Y) {
                return error(
                    "Road Y at point " + index + " is outside supported build height"
                );
            }
        }

        // Differences are taken as long values, because int coordinates such as 2147483647 and
        // -2147483648 differ by 4294967295, which would wrap in int. Only x and z steps are
        // limited; y steps are not checked.
        for (int index = 1; index < xs.size(); index++) {
            long spanX = StrictMath.abs((long) xs.get(index) - xs.get(index - 1));
            long spanZ = StrictMath.abs((long) zs.get(index) - zs.get(index - 1));
            if (spanX > MAX_SAFE_SEGMENT_SPAN || spanZ > MAX_SAFE_SEGMENT_SPAN) {
                return error("Road segment " + (index - 1) + " is too large to index safely");
            }
        }

        // Stored endpoints are checked only when given, and the returned data always carries these
        // recomputed points.
        RoadPathData.Point3 expectedStart =
            new RoadPathData.Point3(xs.getFirst(), ys.getFirst(), zs.getFirst());
        RoadPathData.Point3 expectedEnd =
            new RoadPathData.Point3(xs.getLast(), ys.getLast(), zs.getLast());
        if (storedStart != null && !storedStart.equals(expectedStart)) {
            return error("Stored road start does not match its first coordinate");
        }
        if (storedEnd != null && !storedEnd.equals(expectedEnd)) {
            return error("Stored road end does not match its last coordinate");
        }

        RoadPlanGeometry.Derived expectedGeometry;
        // An IllegalArgumentException from deriving the geometry becomes an ordinary error result,
        // so a bad road fails to decode instead of throwing.
        try {
            expectedGeometry = RoadGeometryCodec.derive(xs, zs);
        } catch (IllegalArgumentException exception) {
            return error("Road geometry cannot be indexed: " + exception.getMessage());
        }
        // Stored geometry must equal the recomputed geometry exactly; the result still carries the
        // recomputed one.
        if (storedGeometry != null && !storedGeometry.equals(expectedGeometry)) {
            return error("Stored road geometry is inconsistent with its coordinates");
        }

        // Every successful return here has the READY state.
        return DataResult.success(new RoadPathData(
            algorithmVersion,
            seed,
            seedKnown,
            RoadPathData.State.READY,
            expectedStart,
            expectedEnd,
            fallback,
            fallbackReason,
            xs,
            ys,
            zs,
            expectedGeometry
        ));
    }

    private static <T> DataResult<T> error(String message) {
        return DataResult.error(() -> message);
    }
}
