/*
 * Runs a server twice on one world: the first run only creates it so the saved road and story
 * locations can be decoded from disk, and the second teleports alex to places worked out from that
 * data and reads three scores after tick counts. Expected road values come from a brute-force
 * nearest-segment search done here, and private rounding helpers are reached by reflection. Score
 * lists are read back in output order, so their indices follow the order of the typed queries.
 */
package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2487;
import net.minecraft.stub.NbtIo;
import net.minecraft.stub.NbtOps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the road distance, route position and story area scores of every online player. */
class RoadDistanceJobsTest {
    private static final String[] GET = {"scoreboard players get alex mp_road_dist",
            "scoreboard players get alex mp_road_pos", "scoreboard players get alex mp_area"};

    @Test
    void job14SetsScoresEveryTenTicksForAPlayerWithoutTheClientMod(@TempDir Path world) throws Exception {
        String first = Game.server(world, 42, "minecraft:normal", "join alex", "tick 1", "stop");
        RoadPathData road = read(world, "saved_path_data", RoadPathData.CODEC);
        StoryLocationData story = read(world, "story_location_data", StoryLocationData.CODEC);
        assertTrue(road.hasRoute() && first.contains("Planned road seed=42 endpoint=(" + road.end().x() + ", "
                + road.end().z() + ")"), first);
        StoryLocationData.Position church = story.find(StoryLocationData.Role.START_STATION).safePosition();
        StoryLocationData.Location reader = story.find(StoryLocationData.Role.FIRST_READER_ENCOUNTER);
        assertEquals(StoryLocationData.State.RESERVED, reader.state());

        List<Integer> xs = road.xs(), zs = road.zs();
        // Segment 60 to 61 of the route; the places sit at its midpoint, 8.2 blocks off it along
        // the unit normal (5.2 from the 3-block edge, rounding to 5), and far away.
        int k = 60;
        double ax = xs.get(k), az = zs.get(k), dx = xs.get(k + 1) - ax, dz = zs.get(k + 1) - az, len = Math.hypot(dx, dz);
        double[][] places = {
                {ax + dx / 2, az + dz / 2},                                   // on the road
                {ax + dx / 2 - dz / len * 8.2, az + dz / 2 + dx / len * 8.2}, // beside it
                {-1500.5, -900.5},                                            // far from it
        };
        // The dist list gathers spawn, spawn, on road, beside, far; the pos list starts at the
        // on-road read and the area list at the beside read, which the indices below rely on.
        List<String> lines = new ArrayList<>(List.of("join alex", "tick 10", GET[0]));
        lines.addAll(List.of(tp(places[0][0], places[0][1]), "tick 9", GET[0], "tick 1", GET[0], GET[1]));
        for (int i = 1; i < places.length; i++) {
            lines.addAll(List.of(tp(places[i][0], places[i][1]), "tick 10", GET[0], GET[1], GET[2]));
        }
        // Five blocks from a site that is still only reserved; then the installed start church at
        // exactly its 24-block radius and just beyond it.
        lines.addAll(List.of(tp(reader.safePosition().x() + 3, reader.safePosition().z() + 4), "tick 10", GET[2],
                tp(church.x(), church.z() + 24), "tick 10", GET[2], tp(church.x(), church.z() + 24.5), "tick 10", GET[2],
                "stop"));
        String out = Game.server(world, 42, "minecraft:normal", lines.toArray(String[]::new));

        List<Integer> dist = scores(out, "mp_road_dist"), pos = scores(out, "mp_road_pos"), area = scores(out, "mp_area");
        int[] spawn = expected(road, 0.5, 0.5);
        // Tick 19 keeps the spawn's value; tick 20 measures the new place.
        assertEquals(List.of(spawn[0], spawn[0], 0), dist.subList(0, 3), out);
        assertEquals(expected(road, places[0][0], places[0][1])[1], pos.get(0), out);
        for (int i = 1; i < places.length; i++) {
            int[] want = expected(road, places[i][0], places[i][1]);
            assertEquals(want[0], dist.get(i + 2), out);
            assertEquals(want[1], pos.get(i), out);
            assertEquals(0, area.get(i - 1), out);
        }
        assertTrue(spawn[0] > 0 && dist.get(3) == 5 && dist.get(4) > 1000, out);
        // Area reads 0 at the reserved site, 1 at exactly 24 blocks from the church and 0 at 24.5.
        assertEquals(List.of(0, 1, 0), area.subList(2, 5), out);
        assertTrue(!out.contains("Exception"), out);
    }

    @Test
    void invalidSavedRoadGivesMinusOneOnBothRoadScores(@TempDir Path world) throws Exception {
        // A damaged current record: neither the current nor the legacy format reads it, so the
        // codec's pass-through alternative turns it into INVALID data.
        class_2487 data = new class_2487(), root = new class_2487();
        data.method_10569("schemaVersion", 1);
        root.put("data", data);
        Files.createDirectories(world.resolve("data"));
        NbtIo.writeCompressed(root, world.resolve("data/saved_path_data.dat"));

        String out = Game.server(world, 42, "minecraft:normal", "join alex", "tick 10", GET[0], GET[1],
                "tp alex 0 100 -100", "tick 10", GET[0], GET[1], GET[2], "stop");
        assertTrue(out.contains("Saved road data is invalid"), out);
        // Both road scores read -1 at the join point and after the teleport, while the area score
        // still reads 0.
        assertEquals(List.of(-1, -1), scores(out, "mp_road_dist"), out);
        assertEquals(List.of(-1, -1), scores(out, "mp_road_pos"), out);
        assertEquals(List.of(0), scores(out, "mp_area"), out);
    }

    @Test
    void distancesRoundFromTheRoadEdge() throws Exception {
        Method rounded = RoadDistanceTracker.class.getDeclaredMethod("roundedDistance", double.class);
        Method whole = RoadDistanceTracker.class.getDeclaredMethod("wholeBlocksAlongRoute", double.class);
        rounded.setAccessible(true);
        whole.setAccessible(true);
        // Rounding goes half up and whole blocks floor (3.5 gives 4 and 3, 12.9 gives 13 and 12);
        // negative, NaN and infinite input give -1, and 1e12 caps at Integer.MAX_VALUE.
        double[] in = {3.5, 2.49, 0, -0.5, Double.NaN, Double.POSITIVE_INFINITY, 1e12, 12.9};
        int[] roundedWant = {4, 2, 0, -1, -1, -1, Integer.MAX_VALUE, 13};
        int[] wholeWant = {3, 2, 0, -1, -1, -1, Integer.MAX_VALUE, 12};
        for (int i = 0; i < in.length; i++) {
            assertEquals(roundedWant[i], rounded.invoke(null, in[i]), "rounded " + in[i]);
            assertEquals(wholeWant[i], whole.invoke(null, in[i]), "whole " + in[i]);
        }

        // The edge lies 3 blocks from the centre line: 5 from the centre is 2, within 3 is 0;
        // past the end the distance is taken to the end point; no route gives infinity.
        RoadPathData road = RoadPathData.createReady(5, 1L, true, false, "none",
                List.of(0, 10), List.of(64, 64), List.of(0, 0));
        assertEquals(2.0, RoadDistanceTracker.distanceFromRoad(5, 5, road), 1e-9);
        assertEquals(0.0, RoadDistanceTracker.distanceFromRoad(5, -2.9, road), 1e-9);
        assertEquals(2.0, RoadDistanceTracker.distanceFromRoad(13, 4, road), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, RoadDistanceTracker.distanceFromRoad(5, 5, RoadPathData.invalidData()));
    }

    private static String tp(double x, double z) {
        return "tp alex " + x + " 100 " + z;
    }

    /** Brute-force nearest segment: {rounded distance from the edge, whole blocks along the route}. */
    private static int[] expected(RoadPathData road, double x, double z) {
        List<Integer> xs = road.xs(), zs = road.zs();
        double best = Double.MAX_VALUE, along = 0, walked = 0;
        for (int i = 0; i + 1 < xs.size(); i++) {
            double ax = xs.get(i), az = zs.get(i), dx = xs.get(i + 1) - ax, dz = zs.get(i + 1) - az;
            double len = Math.hypot(dx, dz);
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (z - az) * dz) / (len * len)));
            double d = Math.hypot(x - ax - t * dx, z - az - t * dz);
            if (d < best) {
                best = d;
                along = walked + t * len;
            }
            walked += len;
        }
        return new int[] {(int) Math.round(Math.max(0, best - 3)), (int) Math.floor(along)};
    }

    /**
     * Decodes the data compound of data/<id>.dat with the given codec; a file that does not decode
     * fails the test through getOrThrow.
     */
    private static <T> T read(Path world, String id, Codec<T> codec) throws Exception {
        return codec.parse(NbtOps.INSTANCE, NbtIo.readCompressed(world.resolve("data/" + id + ".dat")).get("data"))
                .getOrThrow();
    }

    /**
     * Only replies with a value match, so reads that found no score add nothing to the list.
     */
    private static List<Integer> scores(String out, String objective) {
        List<Integer> values = new ArrayList<>();
        Matcher m = Pattern.compile("alex has (-?\\d+) \\[" + objective + "]").matcher(out);
        while (m.find()) {
            values.add(Integer.parseInt(m.group(1)));
        }
        return values;
    }
}
