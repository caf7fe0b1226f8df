package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.stub.NbtIo;
import net.minecraft.stub.NbtOps;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8-10 through the launcher: the road is planned and saved, placed into new chunks, and retrofitted at start. */
class RoadPathJobsTest {
    private static final String NORMAL = "minecraft:normal";
    private static final String PLANNED = "Planned road seed=";
    private static final Set<String> SURFACE = Set.of("minecraft:gravel", "minecraft:cobblestone", "minecraft:mossy_cobblestone");
    private static final Set<String> MASONRY = Set.of("minecraft:cobblestone", "minecraft:stone_bricks",
            "minecraft:mossy_cobblestone", "minecraft:mossy_stone_bricks");

    record Pos(int x, int y, int z) {
        Pos up(int dy) { return new Pos(x, y + dy, z); }
    }

    static RoadPathData road(Path world) throws Exception {
        class_2520 data = NbtIo.readCompressed(world.resolve("data/saved_path_data.dat")).get("data");
        return RoadPathData.CODEC.parse(NbtOps.INSTANCE, data).getOrThrow();
    }

    static void writeRoad(Path world, class_2520 data) throws Exception {
        class_2487 root = new class_2487();
        root.put("data", data);
        NbtIo.writeCompressed(root, world.resolve("data/saved_path_data.dat"));
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Every block change in the saved chunk files (ChunkStore: count, then index + state; index = (y+64)<<8 | z<<4 | x). */
    static Map<Pos, String> changes(Path world, Map<List<Integer>, Integer> perChunk) throws Exception {
        Map<Pos, String> all = new HashMap<>();
        try (var files = Files.list(world.resolve("region"))) {
            for (Path file : files.toList()) {
                String[] name = file.getFileName().toString().split("\\.");
                int cx = Integer.parseInt(name[1]), cz = Integer.parseInt(name[2]);
                try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
                    int n = in.readInt();
                    perChunk.put(List.of(cx, cz), n);
                    for (int i = 0; i < n; i++) {
                        int index = in.readInt();
                        all.put(new Pos(cx * 16 + (index & 15), (index >> 8) - 64, cz * 16 + ((index >> 4) & 15)), in.readUTF());
                    }
                }
            }
        }
        return all;
    }

    static String block(Map<Pos, String> changes, Pos pos) {
        return changes.getOrDefault(pos, "").replaceAll("\\[.*", "");
    }

    @Test
    void newWorldPlansTheRoadOnceSavesItAndReadsItBackLegacyOrDamaged(@TempDir Path world) throws Exception {
        String created = Game.server(world, 42, NORMAL, "stop");
        assertEquals(1, count(created, PLANNED), created);
        // setupSpawn mixin: planned before the spawn chunk and the spawn chunks load.
        assertTrue(created.indexOf(PLANNED) < created.indexOf("Done: world spawn"), created);
        RoadPathData road = road(world);
        assertTrue(road.hasRoute());
        assertEquals(42L, road.seed());
        assertTrue(road.seedKnown());
        assertEquals(5, road.algorithmVersion());
        // 25 blocks north of the provisional spawn (0, 0): planned inside setupSpawn, before the spawn chunk search
        // (which would have moved the spawn to its chunk's (8, 8) by the time createWorlds marks the world initialized).
        assertEquals(List.of(0, -25), List.of(road.xs().getFirst(), road.zs().getFirst()));
        assertTrue(road.routeLength() >= 1800 && road.routeLength() <= 3000, "" + road.routeLength());

        String reopened = Game.server(world, 42, NORMAL, "stop");
        assertEquals(0, count(reopened, PLANNED), reopened);
        RoadPathData again = road(world);
        assertEquals(List.of(road.xs(), road.ys(), road.zs()), List.of(again.xs(), again.ys(), again.zs()));

        // Legacy flat list (ys, zs, xs): read as a road, computes nothing, saved back in the current format.
        RoadPathData shortRoad = RoadPathData.createReady(5, 42, true, false, "none",
                road.xs().subList(0, 40), road.ys().subList(0, 40), road.zs().subList(0, 40));
        writeRoad(world, RoadPathData.LEGACY_CODEC.encodeStart(NbtOps.INSTANCE, shortRoad).getOrThrow());
        String legacy = Game.server(world, 42, NORMAL, "stop");
        assertEquals(0, count(legacy, PLANNED), legacy);
        RoadPathData read = road(world);
        assertTrue(read.hasRoute());
        assertEquals(List.of(shortRoad.xs(), shortRoad.ys(), shortRoad.zs()), List.of(read.xs(), read.ys(), read.zs()));
        assertEquals(List.of(0, "legacy_unversioned", true, 42L), List.of(read.algorithmVersion(), read.fallbackReason(),
                read.seedKnown(), read.seed()));

        // Damaged: the stored end no longer matches the last point. Reported, nothing planned, file left as it was.
        class_2487 damaged = (class_2487) RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE, road).getOrThrow();
        damaged.put("end", damaged.get("start"));
        writeRoad(world, damaged);
        byte[] before = Files.readAllBytes(world.resolve("data/saved_path_data.dat"));
        String invalid = Game.server(world, 42, NORMAL, "tick 1", "stop");
        assertTrue(invalid.contains("Saved road data is invalid; refusing to generate a replacement road for seed 42"), invalid);
        assertEquals(0, count(invalid, PLANNED), invalid);
        assertFalse(invalid.contains("Retrofitted"), invalid);
        assertArrayEquals(before, Files.readAllBytes(world.resolve("data/saved_path_data.dat")));
        assertTrue(road(world).isInvalid());
    }

    @Test
    void chunksAlongTheRouteGetRoadShouldersStepsBridgesAndBranches(@TempDir Path world) throws Exception {
        Game.server(world, 7, NORMAL, "stop");
        RoadPathData road = road(world);
        List<RoadBranchPlanner.Branch> branches = RoadBranchPlanner.plan(road);
        assertEquals(3, branches.size());
        List<String> lines = new ArrayList<>(List.of("join walker"));
        for (int i = 0; i < road.xs().size(); i += 8) {
            lines.add("tp walker " + road.xs().get(i) + " 120 " + road.zs().get(i));
        }
        branches.forEach(b -> lines.add("tp walker " + (int) b.endX() + " 120 " + (int) b.endZ()));
        lines.add("tp walker -600 120 600");
        lines.add("stop");
        Game.server(world, 7, NORMAL, lines.toArray(String[]::new));

        Map<List<Integer>, Integer> perChunk = new HashMap<>();
        Map<Pos, String> placed = changes(world, perChunk);
        // Road surface on the centre line (the plaza lies within the first blocks).
        int onRoad = 0, checked = 0;
        Set<String> surfaces = new java.util.HashSet<>();
        for (int i = 0; i < road.xs().size(); i++) {
            if (road.cumulativeDistances().get(i) < 20) {
                continue;
            }
            String top = block(placed, new Pos(road.xs().get(i), Math.max(63, road.ys().get(i)), road.zs().get(i)));
            checked++;
            if (SURFACE.contains(top)) {
                onRoad++;
                surfaces.add(top);
            }
        }
        assertEquals(checked, onRoad);
        assertEquals(SURFACE, surfaces);

        // Every change lies within the graded band of the road, the start plaza or a branch line (2.25 blocks).
        boolean shoulder = false, step = false, rail = false;
        Pos lantern = null;
        List<Pos> deckUndersides = new ArrayList<>();
        for (Map.Entry<Pos, String> change : placed.entrySet()) {
            Pos p = change.getKey();
            String state = change.getValue();
            double fromRoad = RoadProjection.find(p.x(), p.z(), road).orElseThrow().distanceToCenterLine();
            boolean nearBranch = branches.stream().anyMatch(b -> segmentDistance(p.x(), p.z(), b) <= 2.25);
            boolean nearStart = Math.hypot(p.x() - road.xs().getFirst(), p.z() - road.zs().getFirst()) <= 20;
            assertTrue(fromRoad <= RoadFeature.GRADE_HALF_WIDTH || nearBranch || nearStart, p + " " + state);
            shoulder |= state.equals("minecraft:grass_block") && fromRoad > RoadFeature.MAX_SURFACE_HALF_WIDTH && !nearStart;
            if (state.contains("_slab[type=bottom]")) {
                // A half step onto a road block one higher next to it, standing on the road.
                step |= SURFACE.contains(block(placed, p.up(-1))) && List.of(new Pos(p.x() + 1, p.y(), p.z()),
                        new Pos(p.x() - 1, p.y(), p.z()), new Pos(p.x(), p.y(), p.z() + 1), new Pos(p.x(), p.y(), p.z() - 1))
                        .stream().anyMatch(n -> SURFACE.contains(block(placed, n)));
            }
            if (state.contains("_slab[type=top]")) {
                deckUndersides.add(p.up(-1));
            }
            rail |= state.contains("_wall[") && state.contains("=low") && state.contains("up=false");
            // Lantern on a pier: wall on a wall post on the deck, masonry under the deck.
            boolean pier = state.startsWith("minecraft:lantern") && block(placed, p.up(-1)).endsWith("_wall")
                    && placed.getOrDefault(p.up(-2), "").contains("up=true") && SURFACE.contains(block(placed, p.up(-3)))
                    && MASONRY.contains(block(placed, p.up(-4)));
            lantern = pier ? p : lantern;
        }
        assertTrue(shoulder && step && rail && lantern != null, "shoulder " + shoulder + " step " + step + " rail " + rail + " pier " + lantern);

        // Side branches: a chunk on the branch with no road segment gets the branch surface.
        for (RoadBranchPlanner.Branch b : branches) {
            int x = (int) Math.round(b.startX() + (b.endX() - b.startX()) * 0.8);
            int z = (int) Math.round(b.startZ() + (b.endZ() - b.startZ()) * 0.8);
            assertTrue(road.segmentsForChunk(x >> 4, z >> 4).isEmpty(), b.id());
            assertTrue(placed.entrySet().stream().anyMatch(e -> e.getKey().x() == x && e.getKey().z() == z
                    && SURFACE.contains(e.getValue())), b.id());
        }
        // Far from the road: generated, saved, untouched.
        for (int cx = -41; cx <= -35; cx++) {
            for (int cz = 34; cz <= 40; cz++) {
                assertEquals(0, perChunk.get(List.of(cx, cz)), cx + "," + cz);
            }
        }

        // Reopened from the saved chunks: the pier lantern is still there, and bridges span water and deep gaps.
        deckUndersides.add(lantern);
        List<String> queries = new ArrayList<>(deckUndersides.stream().map(p -> "block " + p.x() + " " + p.y() + " " + p.z()).toList());
        queries.add("stop");
        String below = Game.server(world, 7, NORMAL, queries.toArray(String[]::new));
        assertEquals(deckUndersides.size(), count(below, "Block at "), below);
        assertTrue(below.contains("Block at " + lantern.x() + " " + lantern.y() + " " + lantern.z() + ": minecraft:lantern"), below);
        assertTrue(below.contains(": minecraft:water\n") && below.contains(": minecraft:air\n"), below);
    }

    private static double segmentDistance(double px, double pz, RoadBranchPlanner.Branch b) {
        double dx = b.endX() - b.startX(), dz = b.endZ() - b.startZ();
        double t = Math.max(0, Math.min(1, ((px - b.startX()) * dx + (pz - b.startZ()) * dz) / (dx * dx + dz * dz)));
        return Math.hypot(px - b.startX() - t * dx, pz - b.startZ() - t * dz);
    }

    @Test
    void startRetrofitsTheRoadAndPlazaIntoLoadedSpawnChunks(@TempDir Path world) throws Exception {
        Game.server(world, 42, NORMAL, "stop");
        // Swap in a road heading east from the same start: the spawn chunks were generated without it.
        int y = road(world).ys().getFirst();
        List<Integer> xs = new ArrayList<>(), ys = new ArrayList<>(), zs = new ArrayList<>();
        for (int x = 0; x <= 208; x += 16) {
            xs.add(x);
            ys.add(y);
            zs.add(-25);
        }
        RoadPathData east = RoadPathData.createReady(5, 42, true, false, "none", xs, ys, zs);
        writeRoad(world, RoadPathData.CODEC.encodeStart(NbtOps.INSTANCE, east).getOrThrow());

        String out = Game.server(world, 42, NORMAL, "tick 1", "block 24 " + y + " -25", "block 40 " + y + " -25",
                "block -9 " + y + " -25", "block -5 " + y + " -28", "stop");
        assertEquals(0, count(out, PLANNED), out);
        // Loaded: the 5x5 spawn chunks around (0, 0); the east road and its plaza cross chunks x -1..2 at z -2.
        assertTrue(out.contains("Retrofitted the road and plaza into 4 loaded spawn chunks"), out);
        for (String x : List.of("24", "40")) {
            String line = out.lines().filter(l -> l.startsWith("Block at " + x + " ")).findFirst().orElseThrow();
            assertTrue(SURFACE.stream().anyMatch(line::endsWith), line);
        }
        for (String at : List.of("-9 " + y + " -25", "-5 " + y + " -28")) {
            String line = out.lines().filter(l -> l.startsWith("Block at " + at)).findFirst().orElseThrow();
            assertTrue(line.matches(".*minecraft:(stone_bricks|cobblestone|mossy_stone_bricks)"), line);
        }
        // Chunks beyond the loaded ones were not generated for the retrofit.
        assertFalse(Files.exists(world.resolve("region/c.3.-2.dat")));
        assertTrue(Files.exists(world.resolve("region/c.2.-2.dat")));
    }
}
