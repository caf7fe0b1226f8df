/*
 * Holds one saved road plan per level: its state (empty, ready or invalid), the seed it belongs
 * to, fallback details, parallel x/y/z point lists and geometry derived from them. get loads the
 * instance through TYPE from the level's storage and fills in the world seed when it is not yet
 * known. compute then passes that instance to generateIfNeeded, which runs the supplied route
 * computation only while the state is EMPTY and writes the result back into the same object
 * through set and apply. INVALID data is never regenerated or seed-enriched. Every in-place change
 * made by enrichSeed or set is followed by a call to method_80.
 */
package talvolio.mournpathroads;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RoadPathData extends class_18 {
    /**
     * compute adds these offsets to the world spawn's x and z before passing them to
     * Pathfinding.computeRoute; for example, spawn x 100 and z 200 become 100 and 175.
     */
    static final int CHURCH_ENTRANCE_OFFSET_X = 0;
    static final int CHURCH_ENTRANCE_OFFSET_Z = -25;
    static final int SCHEMA_VERSION = 1;
    /**
     * Recorded as the algorithm version of invalidData.
     */
    static final int LEGACY_ALGORITHM_VERSION = 0;
    static final int MAX_POINT_COUNT = 16_384;
    static final int MIN_SUPPORTED_ROAD_Y = -64;
    static final int MAX_SUPPORTED_ROAD_Y = 319;

    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/road_data");
    /**
     * Used as both start and end of empty and invalid data, so those fields are never null.
     */
    private static final Point3 ORIGIN = new Point3(0, 0, 0);
    /**
     * Derived from no points, so it has no cumulative distances, a route length of 0 and an empty
     * chunk index; empty and invalid data share it.
     */
    private static final RoadPlanGeometry.Derived EMPTY_GEOMETRY =
            RoadPlanGeometry.derive(List.of(), List.of(), RoadPlanGeometry.INDEX_HALF_WIDTH);

    static final Codec<RoadPathData> LEGACY_CODEC = RoadPathCodec.LEGACY_CODEC;
    static final Codec<RoadPathData> CODEC = RoadPathCodec.CODEC;
    /**
     * Pairs the id "saved_path_data" with the no-argument constructor and CODEC; get hands it to
     * method_17924 to obtain the level's instance.
     */
    private static final class_10741<RoadPathData> TYPE = new class_10741<>(
            "saved_path_data",
            RoadPathData::new,
            CODEC,
            null
    );

    /**
     * These fields are not final because apply overwrites all of them in place when a route is
     * generated.
     */
    private int algorithmVersion;
    private long seed;
    /**
     * While this is false, seed is not a world value, and enrichSeed replaces it on the next get
     * or generateIfNeeded.
     */
    private boolean seedKnown;
    private State state;
    private Point3 start;
    private Point3 end;
    private boolean fallback;
    private String fallbackReason;
    private List<Integer> xs;
    private List<Integer> ys;
    private List<Integer> zs;
    private RoadPlanGeometry.Derived geometry;

    /**
     * EMPTY means generation is still pending, READY means the point lists hold a route, and
     * INVALID blocks both generation and seed enrichment.
     */
    enum State {
        EMPTY,
        READY,
        INVALID
    }

    record Point3(int x, int y, int z) {}

    /**
     * Used by TYPE when no saved data exists: EMPTY, current algorithm version, seed 0 and not yet
     * known.
     */
    RoadPathData() {
        apply(emptyData());
    }

    RoadPathData(
            int algorithmVersion,
            long seed,
            boolean seedKnown,
            State state,
            Point3 start,
            Point3 end,
            boolean fallback,
            String fallbackReason,
            List<Integer> xs,
            List<Integer> ys,
            List<Integer> zs,
            RoadPlanGeometry.Derived geometry
    ) {
        this.algorithmVersion = algorithmVersion;
        this.seed = seed;
        this.seedKnown = seedKnown;
        // Every reference field is null-checked, so the getters below never return null.
        this.state = Objects.requireNonNull(state, "state");
        this.start = Objects.requireNonNull(start, "start");
        this.end = Objects.requireNonNull(end, "end");
        this.fallback = fallback;
        this.fallbackReason = Objects.requireNonNull(fallbackReason, "fallbackReason");
        // List.copyOf rejects null elements and gives unmodifiable lists, so callers of xs, ys and
        // zs cannot change the route.
        this.xs = List.copyOf(xs);
        this.ys = List.copyOf(ys);
        this.zs = List.copyOf(zs);
        this.geometry = Objects.requireNonNull(geometry, "geometry");
    }

    public boolean hasRoute() {
        return state == State.READY;
    }

    public boolean isInvalid() {
        return state == State.INVALID;
    }

    boolean needsGeneration() {
        return state == State.EMPTY;
    }

    public List<Integer> xs() {
        return xs;
    }

    public List<Integer> ys() {
        return ys;
    }

    public List<Integer> zs() {
        return zs;
    }

    public List<Double> cumulativeDistances() {
        return geometry.cumulativeDistances();
    }

    public double routeLength() {
        return geometry.routeLength();
    }

    /**
     * Empty or invalid data yields no segments, even if its geometry had buckets.
     */
    public List<Integer> segmentsForChunk(int chunkX, int chunkZ) {
        if (!hasRoute()) {
            return List.of();
        }
        return RoadPlanGeometry.segmentsForChunk(geometry, chunkX, chunkZ);
    }

    int algorithmVersion() {
        return algorithmVersion;
    }

    long seed() {
        return seed;
    }

    boolean seedKnown() {
        return seedKnown;
    }

    State state() {
        return state;
    }

    Point3 start() {
        return start;
    }

    Point3 end() {
        return end;
    }

    boolean fallback() {
        return fallback;
    }

    String fallbackReason() {
        return fallbackReason;
    }

    RoadPlanGeometry.Derived geometry() {
        return geometry;
    }

    /**
     * Skips INVALID data and seeds already known, so repeated calls do nothing after the first
     * successful one.
     */
    private void enrichSeed(long worldSeed) {
        if (state == State.INVALID || seedKnown) {
            return;
        }
        seed = worldSeed;
        seedKnown = true;
        method_80();
    }

    /**
     * The nested pair is unpacked as x = first.first, y = second, z = first.second, so ys comes
     * from the outer pair's second slot. A new READY instance is built with the current algorithm
     * version and a known seed.
     */
    private void set(Pathfinding.RouteComputation route, long worldSeed) {
        Pair<Pair<List<Integer>, List<Integer>>, List<Integer>> path = route.path();
        RoadPathData ready = createReady(
                Pathfinding.ALGORITHM_VERSION,
                worldSeed,
                true,
                route.directFallback(),
                route.fallbackReason(),
                path.getFirst().getFirst(),
                path.getSecond(),
                path.getFirst().getSecond()
        );
        // Copying into this object, rather than replacing it, means references already returned by
        // get see the new route.
        apply(ready);
        method_80();
    }

    /**
     * Copies every field by reference from source.
     */
    private void apply(RoadPathData source) {
        algorithmVersion = source.algorithmVersion;
        seed = source.seed;
        seedKnown = source.seedKnown;
        state = source.state;
        start = source.start;
        end = source.end;
        fallback = source.fallback;
        fallbackReason = source.fallbackReason;
        xs = source.xs;
        ys = source.ys;
        zs = source.zs;
        geometry = source.geometry;
    }

    static RoadPathData createReady(
            int algorithmVersion,
            long seed,
            boolean seedKnown,
            boolean fallback,
            String fallbackReason,
            List<Integer> xs,
            List<Integer> ys,
            List<Integer> zs
    ) {
        return RoadPathCodec.createReady(
                algorithmVersion,
                seed,
                seedKnown,
                fallback,
                fallbackReason,
                xs,
                ys,
                zs
        );
    }

    /**
     * EMPTY data with the current algorithm version, seed 0 and seedKnown false.
     */
    static RoadPathData emptyData() {
        return emptyData(Pathfinding.ALGORITHM_VERSION, 0L, false);
    }

    static RoadPathData emptyData(int algorithmVersion, long seed, boolean seedKnown) {
        return new RoadPathData(
                algorithmVersion,
                seed,
                seedKnown,
                State.EMPTY,
                ORIGIN,
                ORIGIN,
                false,
                "none",
                List.of(),
                List.of(),
                List.of(),
                EMPTY_GEOMETRY
        );
    }

    /**
     * Marks the data as a fallback with reason "invalid_saved_data"; get also returns a fresh one
     * of these for a null level, which is not stored anywhere.
     */
    static RoadPathData invalidData() {
        return new RoadPathData(
                LEGACY_ALGORITHM_VERSION,
                0L,
                false,
                State.INVALID,
                ORIGIN,
                ORIGIN,
                true,
                "invalid_saved_data",
                List.of(),
                List.of(),
                List.of(),
                EMPTY_GEOMETRY
        );
    }

    /**
     * Each call re-runs enrichSeed, so a seed missing from saved data is filled in on the first
     * access.
     */
    public static RoadPathData get(class_3218 level) {
        if (level == null) {
            return invalidData();
        }
        RoadPathData data = level.method_17983().method_17924(TYPE);
        data.enrichSeed(level.method_8412());
        return data;
    }

    /**
     * The seed is enriched before the state check, so EMPTY data gets its seed even if generation
     * is skipped. The supplier is invoked only for EMPTY data, so READY or INVALID data never
     * triggers route computation. Returns true only when a route was set.
     */
    static boolean generateIfNeeded(RoadPathData path, long worldSeed, Supplier<Pathfinding.RouteComputation> routeSupplier) {
        Objects.requireNonNull(path, "path");
        Objects.requireNonNull(routeSupplier, "routeSupplier");
        path.enrichSeed(worldSeed);
        if (!path.needsGeneration()) {
            return false;
        }

        path.set(routeSupplier.get(), worldSeed);
        return true;
    }

    public static void compute(class_3218 level) {
        if (level == null) {
            return;
        }

        class_2338 worldSpawn = level.method_74854().method_74897();
        RoadPathData path = get(level);
        // Invalid saved data is left untouched rather than overwritten with a new route.
        if (path.isInvalid()) {
            LOGGER.error("Saved road data is invalid; refusing to generate a replacement road for seed {}", level.method_8412());
            return;
        }
        generateIfNeeded(
                path,
                level.method_8412(),
                () -> Pathfinding.computeRoute(
                        level,
                        worldSpawn.method_10263() + CHURCH_ENTRANCE_OFFSET_X,
                        worldSpawn.method_10260() + CHURCH_ENTRANCE_OFFSET_Z
                )
        );
    }
}
