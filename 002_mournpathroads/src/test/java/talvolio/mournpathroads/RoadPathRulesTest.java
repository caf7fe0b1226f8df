/*
 * Checks the pure rules behind road placement without starting a server. One eight-point route,
 * built by ready(), goes through RoadPathData's codec in NBT and JSON, the legacy flat-list codec,
 * stored compounds altered one field at a time, the creation bounds, RoadFingerprint,
 * RoadProjectionSearch and the per-chunk segment index. The projection and chunk-index tests
 * recompute point-to-segment distances by brute force over every segment and compare the results
 * with what the library returns.
 */
package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.stub.NbtOps;

import org.junit.jupiter.api.Test;

/** The pure rules road placement rests on: the saved-data codec, the fingerprint, the projection and the chunk index. */
class RoadPathRulesTest {
    // A hairpin with negative coordinates, a diagonal and a zero-length segment.
    private static final List<Integer> XS = List.of(-40, -10, 30, 30, 60, 20, -30, -70);
    /**
     * The last height, 319, is the highest createReady accepts (320 is rejected below), so the
     * round trip also covers the top limit.
     */
    private static final List<Integer> YS = List.of(64, 66, 70, 70, 72, 75, 80, 319);
    /**
     * The third and fourth points are equal, (30, -50) twice, which makes segment 2 zero-length;
     * the brute-force loops handle it by fixing t at 0.
     */
    private static final List<Integer> ZS = List.of(-5, -30, -50, -50, -10, 20, 40, -20);

    /**
     * Fallback true is paired with a real reason; readyRoadBounds shows that a fallback of true
     * with "none", or false with any other reason, is refused.
     */
    private static RoadPathData ready() {
        return RoadPathData.createReady(5, 42L, true, true, "profile_time_limit", XS, YS, ZS);
    }

    /**
     * Encodes and parses back with the same ops, so NBT and JSON are each tested against
     * themselves; getOrThrow turns any encode or parse error into a test failure.
     */
    private static <T> RoadPathData roundTrip(DynamicOps<T> ops, RoadPathData data) {
        return RoadPathData.CODEC.parse(ops, RoadPathData.CODEC.encodeStart(ops, data).getOrThrow()).getOrThrow();
    }

    /**
     * Damaged input is expected to parse and report State.INVALID; a parse error would throw here
     * and fail the test instead.
     */
    private static RoadPathData.State decode(class_2520 nbt) {
        return RoadPathData.CODEC.parse(NbtOps.INSTANCE, nbt).getOrThrow().state();
    }

    /**
     * Builds a bare NBT int list, the shape the legacy flat-list format uses.
     */
    private static class_2520 intList(Integer... values) {
        return Codec.INT.listOf().encodeStart(NbtOps.INSTANCE, List.of(values)).getOrThrow();
    }

    /**
     * Encodes ready(), lets the caller alter the stored compound in place, then decodes it, so
     * each case differs from a valid record by exactly one change.
     */
    private static RoadPathData.State tampered(Consumer<class_2487> change) {
        class_2487 stored = (class_2487) RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE, ready()).getOrThrow();
        change.accept(stored);
        return decode(stored);
    }

    @Test
    void codecRoundTripsEveryStateInNbtAndJson() {
        RoadPathData road = ready();
        for (RoadPathData back : List.of(roundTrip(NbtOps.INSTANCE, road), roundTrip(JsonOps.INSTANCE, road))) {
            assertEquals(List.of(RoadPathData.State.READY, XS, YS, ZS, 5, 42L, true, true, "profile_time_limit"),
                    List.of(back.state(), back.xs(), back.ys(), back.zs(), back.algorithmVersion(), back.seed(),
                            back.seedKnown(), back.fallback(), back.fallbackReason()));
            // The derived geometry must survive the round trip unchanged, not just the coordinate
            // lists.
            assertEquals(road.geometry(), back.geometry());
            // The end point is the last entry of each list: x -70, y 319, z -20.
            assertEquals(new RoadPathData.Point3(-70, 319, -20), back.end());
        }
        // An empty record keeps its seed and still asks for generation after being saved and read
        // back.
        RoadPathData empty = roundTrip(NbtOps.INSTANCE, RoadPathData.emptyData(5, 9L, true));
        assertTrue(empty.needsGeneration());
        assertEquals(9L, empty.seed());
        assertTrue(roundTrip(NbtOps.INSTANCE, RoadPathData.invalidData()).isInvalid());
    }

    /**
     * The legacy list stores every y, then every z, then every x; decoding splits it into thirds
     * in that order.
     */
    @Test
    void legacyFlatListHoldsYsThenZsThenXs() {
        List<Integer> flat = RoadPathData.LEGACY_CODEC.encodeStart(NbtOps.INSTANCE, ready())
                .flatMap(nbt -> Codec.INT.listOf().parse(NbtOps.INSTANCE, nbt)).getOrThrow();
        List<Integer> expected = new ArrayList<>(YS);
        expected.addAll(ZS);
        expected.addAll(XS);
        assertEquals(expected, flat);

        // Nine values give three points: ys 70..72, zs 5..7, xs -1..-3.
        RoadPathData legacy = RoadPathData.CODEC.parse(NbtOps.INSTANCE, intList(70, 71, 72, 5, 6, 7, -1, -2, -3)).getOrThrow();
        assertEquals(List.of(RoadPathData.State.READY, List.of(-1, -2, -3), List.of(70, 71, 72), List.of(5, 6, 7)),
                List.of(legacy.state(), legacy.xs(), legacy.ys(), legacy.zs()));
        // Legacy data carries no metadata, so it reads as version 0, seed 0 unknown, and a
        // fallback with reason "legacy_unversioned".
        assertEquals(List.of(0, 0L, false, true, "legacy_unversioned"), List.of(legacy.algorithmVersion(), legacy.seed(),
                legacy.seedKnown(), legacy.fallback(), legacy.fallbackReason()));
        // Not three equal lists, one point only, empty, a height out of range: not a road.
        assertEquals(RoadPathData.State.INVALID, decode(intList(70, 71, 72, 5, 6, 7, -1, -2, -3, 4)));
        // Three values split into one point, fewer than the two a road needs.
        assertEquals(RoadPathData.State.INVALID, decode(intList(70, 5, -1)));
        assertEquals(RoadPathData.State.INVALID, decode(intList()));
        // Six values make two points with heights 70 and 320; 320 is above the 319 limit.
        assertEquals(RoadPathData.State.INVALID, decode(intList(70, 320, 5, 6, -1, -2)));
    }

    @Test
    void damagedSavedDataDecodesAsInvalidNeverAsAnotherRoad() {
        // The stored end now equals the start and no longer matches the last coordinate.
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.put("end", s.get("start"))));
        // schemaVersion is overwritten with 2, which the decoder does not accept.
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.method_10569("schemaVersion", 2)));
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.putString("state", "paused")));
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.remove("coordinates")));
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.putBoolean("seedKnown", false)));
        // Geometry of another road next to these coordinates.
        class_2520 otherGeometry = ((class_2487) RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE,
                RoadPathData.createReady(5, 42L, true, false, "none", List.of(0, 9), List.of(64, 64), List.of(0, 9)))
                .getOrThrow()).get("geometry");
        // The geometry of a two-point road replaces the stored one, so it no longer fits these
        // coordinates.
        assertEquals(RoadPathData.State.INVALID, tampered(s -> s.put("geometry", otherGeometry)));
        // An EMPTY record that still carries coordinates is not canonical.
        class_2487 empty = (class_2487) RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE, RoadPathData.emptyData()).getOrThrow();
        empty.put("coordinates", ((class_2487) RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE, ready()).getOrThrow()).get("coordinates"));
        // A record whose state is EMPTY but which holds coordinates is rejected rather than read
        // as a road.
        assertEquals(RoadPathData.State.INVALID, decode(empty));
        assertEquals(RoadPathData.State.INVALID, decode(NbtOps.INSTANCE.createString("road")));
        // Rewriting the state with its own name "READY" still decodes, so the failures above come
        // from the changed values, not from rewriting a field.
        assertEquals(RoadPathData.State.READY, tampered(s -> s.putString("state", "READY")));
    }

    /**
     * The rejected cases mark every limit: at least two points, heights -64..319, a version of at
     * least 0, a fallback flag that agrees with its reason, and a reason of at most 256
     * characters. An unknown seed is refused when fallback is false. X and z may each move at most
     * 64 blocks between consecutive points. The accepted case steps from (0, 0) to (64, -64),
     * about 90.5 blocks in a straight line, so the limit applies per axis.
     */
    @Test
    void readyRoadBounds() {
        List<Integer> two = List.of(0, 0);
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", List.of(0), List.of(64), List.of(0)));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", two, List.of(-65, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", two, List.of(64, 320), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", List.of(0, 65), List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", two, List.of(64, 64), List.of(0, -65)));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", two, two, List.of(0)));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(-1, 1, true, false, "none", two, List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, false, false, "none", two, List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, true, "none", two, List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "slope", two, List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, true, " ", two, List.of(64, 64), two));
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, true, "x".repeat(257), two, List.of(64, 64), two));
        // The limits themselves are accepted.
        assertTrue(RoadPathData.createReady(0, 0, false, true, "x".repeat(256), List.of(0, 64), List.of(-64, 319), List.of(0, -64)).hasRoute());
        // Alternating 0 and 1 keeps every step within the step limit, so 16,384 points test only
        // the point-count limit.
        List<Integer> zigzag = new ArrayList<>(), flat = new ArrayList<>(Collections.nCopies(16_384, 64));
        for (int i = 0; i < 16_384; i++) {
            zigzag.add(i % 2);
        }
        RoadPathData longest = RoadPathData.createReady(5, 1, true, false, "none", zigzag, flat, zigzag);
        assertEquals(RoadPathData.State.READY, roundTrip(NbtOps.INSTANCE, longest).state());
        // One more point, 16,385 in total, is over the limit and refused.
        zigzag.add(0);
        flat.add(64);
        assertThrows(IllegalArgumentException.class, () -> RoadPathData.createReady(5, 1, true, false, "none", zigzag, flat, zigzag));
    }

    /**
     * The fingerprint is 16 lowercase hex digits. One changed height, the seed, the version, or
     * swapped x and z lists each give a new value; the fallback flag and reason do not.
     */
    @Test
    void fingerprintFollowsEveryPointTheSeedAndTheVersion() {
        String base = RoadFingerprint.compute(ready()).orElseThrow();
        assertTrue(base.matches("[0-9a-f]{16}"), base);
        assertEquals(base, RoadFingerprint.compute(roundTrip(NbtOps.INSTANCE, ready())).orElseThrow());
        List<Integer> higher = new ArrayList<>(YS);
        higher.set(3, 71);
        for (RoadPathData other : List.of(
                RoadPathData.createReady(5, 42L, true, true, "profile_time_limit", XS, higher, ZS),
                RoadPathData.createReady(5, 43L, true, true, "profile_time_limit", XS, YS, ZS),
                RoadPathData.createReady(4, 42L, true, true, "profile_time_limit", XS, YS, ZS),
                RoadPathData.createReady(5, 42L, true, true, "profile_time_limit", ZS, YS, XS))) {
            assertNotEquals(base, RoadFingerprint.compute(other).orElseThrow());
        }
        // The fallback reason is not part of the road's identity.
        assertEquals(base, RoadFingerprint.compute(RoadPathData.createReady(5, 42L, true, false, "none", XS, YS, ZS)).orElseThrow());
        // No fingerprint without a route or with an unknown seed.
        assertTrue(RoadFingerprint.compute(RoadPathData.emptyData()).isEmpty());
        assertTrue(RoadFingerprint.compute(RoadPathData.invalidData()).isEmpty());
        // A route whose seed is unknown has no fingerprint either.
        assertTrue(RoadFingerprint.compute(RoadPathData.createReady(0, 0L, false, true, "legacy_unversioned", XS, YS, ZS)).isEmpty());
    }

    /**
     * Four thousand random points in [-150, 150) on both axes; every tenth is floored onto whole
     * block coordinates.
     */
    @Test
    void projectionSearchFindsTheGloballyNearestSegment() {
        RoadPathData road = ready();
        Random random = new Random(5);
        for (int i = 0; i < 4000; i++) {
            double x = -150 + random.nextDouble() * 300, z = -150 + random.nextDouble() * 300;
            if (i % 10 == 0) {
                x = Math.floor(x);
                z = Math.floor(z);
            }
            RoadProjection found = RoadProjectionSearch.find(x, z, road).orElseThrow();
            double best = Double.MAX_VALUE;
            int bestSegment = -1;
            for (int s = 0; s + 1 < XS.size(); s++) {
                double dx = XS.get(s + 1) - XS.get(s), dz = ZS.get(s + 1) - ZS.get(s), len = dx * dx + dz * dz;
                double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - XS.get(s)) * dx + (z - ZS.get(s)) * dz) / len));
                double d = Math.hypot(x - XS.get(s) - t * dx, z - ZS.get(s) - t * dz);
                // A segment wins only if it is nearer by more than 1e-9, so ties keep the lower
                // index, and the search must make the same choice.
                if (d < best - 1e-9) {
                    best = d;
                    bestSegment = s;
                }
            }
            assertEquals(best, found.distanceToCenterLine(), 1e-9, x + "," + z);
            assertEquals(bestSegment, found.segmentIndex(), x + "," + z);
            // The edge distance is the centre-line distance minus 3, floored at 0: 2 gives 0 and 5
            // gives 2.
            assertEquals(Math.max(0, best - 3), found.distanceFromRoadEdge(), 1e-9);
        }
        // The last point projects to progress 1, at the full route length; the first point
        // projects to progress 0.
        RoadProjection end = RoadProjectionSearch.find(-70, -20, road).orElseThrow();
        assertEquals(1.0, end.progress(), 1e-12);
        assertEquals(road.routeLength(), end.distanceAlongRoute(), 1e-9);
        assertEquals(0.0, RoadProjectionSearch.find(-40, -5, road).orElseThrow().progress());
        // A NaN coordinate and invalid data both give no projection instead of a number.
        assertTrue(RoadProjectionSearch.find(Double.NaN, 0, road).isEmpty());
        assertTrue(RoadProjectionSearch.find(0, 0, RoadPathData.invalidData()).isEmpty());
    }

    /**
     * Only missing segments fail: a chunk may list extra segments, but any segment within
     * GRADE_HALF_WIDTH of any tested column must be listed for that column's chunk.
     */
    @Test
    void chunkIndexListsEverySegmentWithinTheGradedBandOfEachColumn() {
        RoadPathData road = ready();
        for (int x = -90; x <= 90; x++) {
            for (int z = -80; z <= 70; z++) {
                List<Integer> listed = road.segmentsForChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
                for (int s = 0; s + 1 < XS.size(); s++) {
                    double dx = XS.get(s + 1) - XS.get(s), dz = ZS.get(s + 1) - ZS.get(s), len = dx * dx + dz * dz;
                    double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - XS.get(s)) * dx + (z - ZS.get(s)) * dz) / len));
                    if (Math.hypot(x - XS.get(s) - t * dx, z - ZS.get(s) - t * dz) <= RoadFeature.GRADE_HALF_WIDTH) {
                        assertTrue(listed.contains(s), "segment " + s + " missing at " + x + "," + z);
                    }
                }
            }
        }
        // The documented example: (0,0)-(20,0) widened by 8 spans chunks x -1..1, z -1..0.
        RoadPlanGeometry.Derived derived = RoadPlanGeometry.derive(List.of(0, 20), List.of(0, 0), 8.0);
        // The segment widened by 8 covers x -8..28 and z -8..8; floorDiv by 16 gives chunks x
        // -1..1 and z -1..0, three by two, six entries.
        assertEquals(6, derived.chunkIndex().size());
        assertEquals(List.of(0), RoadPlanGeometry.segmentsForChunk(derived, -1, -1));
        // Chunk x 2 starts at block 32, beyond the widened end at 28.
        assertEquals(List.of(), RoadPlanGeometry.segmentsForChunk(derived, 2, 0));
        // Chunk z 1 starts at block 16, beyond the widened edge at 8.
        assertEquals(List.of(), RoadPlanGeometry.segmentsForChunk(derived, -1, 1));
        // Cumulative distances run from 0 at the first point to 20, the segment's length, at the
        // second.
        assertEquals(List.of(0.0, 20.0), derived.cumulativeDistances());
        // Invalid data has no segments to index, so every chunk lookup comes back empty.
        assertEquals(List.of(), RoadPathData.invalidData().segmentsForChunk(0, 0));
    }
}
