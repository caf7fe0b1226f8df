/*
 * Runs the game server through Game.server on generated worlds with seed 42 and checks, from its
 * log output and saved data files, the story jobs: registering the start church and reserving six
 * route sites, installing those sites one at a time, and placing the route structures. newWorld
 * creates one fresh world before any test runs. Each test works on its own copy made by copy, so
 * its commands and saved changes never reach another test. read decodes a named data file through
 * a codec, and mask reads the structure bit mask. Each test restarts the server on its copy to
 * check that saved state holds and nothing is done twice.
 */
package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2520;
import net.minecraft.stub.NbtIo;
import net.minecraft.stub.NbtOps;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11-13: the start church and route site reservations, the route sites' installation, the route structures. */
class StoryJobsTest {
    @TempDir
    static Path base;
    /**
     * The world generated once; tests never run the server on it directly, only on copies.
     */
    private static Path fresh;
    /**
     * Log of the very first start, kept so job 11 can look for the registration message.
     */
    private static String firstStart;

    /** One new world (seed 42) that every job starts from, each on its own copy. */
    @BeforeAll
    static void newWorld() throws Exception {
        fresh = base.resolve("fresh");
        // A short run of three ticks followed by stop is what creates and saves the world.
        firstStart = Game.server(fresh, 42, "minecraft:normal", "tick 3", "stop");
    }

    @Test
    void job11RegistersTheStartChurchAndReservesTheSixRouteSitesOnce() throws Exception {
        RoadPathData road = read(fresh, "saved_path_data", RoadPathData.CODEC);
        StoryLocationData story = read(fresh, "story_location_data", StoryLocationData.CODEC);
        // orElseThrow makes the test fail if the saved road gives no fingerprint.
        String fingerprint = RoadFingerprint.compute(road).orElseThrow();
        // The church is always entry 0; the route sites follow it in story order.
        StoryLocationData.Location church = story.locations().getFirst();
        assertTrue(story.matchesRoad(fingerprint), story.roadFingerprint());
        assertEquals(StoryLocationData.LayoutState.COMPLETE, story.layoutState());
        assertTrue(firstStart.contains("Registered Ancient Church as the start location at " + church.origin()), firstStart);
        // The church stands at the road's first point.
        assertEquals(List.of(StoryLocationData.Role.START_STATION, StoryLocationData.State.INSTALLED, road.xs().getFirst(),
                road.zs().getFirst()), List.of(church.role(), church.state(), church.entrance().x(), church.entrance().z()));
        // Every entry after the church must match the planner's id order and still be RESERVED on
        // first start.
        List<StoryLocationData.Location> sites = story.locations().subList(1, story.locations().size());
        assertEquals(StoryRouteSitePlanner.orderedIds(), sites.stream().map(StoryLocationData.Location::id).toList());
        assertTrue(sites.stream().allMatch(site -> site.state() == StoryLocationData.State.RESERVED), sites::toString);
        // They are the anchors a fresh sampling of the saved road gives (else ensure says INVALID).
        assertEquals(StoryRouteSitePlanner.Status.UNCHANGED, StoryRouteSitePlanner.ensure(road, story).status());

        // A restart on a copy must register nothing again, print no "Cannot" message, and leave
        // the locations and fingerprint unchanged.
        Path world = copy("job11");
        String restart = Game.server(world, 42, "minecraft:normal", "tick 5", "stop");
        assertFalse(restart.contains("Registered Ancient Church") || restart.contains("Cannot"), restart);
        StoryLocationData again = read(world, "story_location_data", StoryLocationData.CODEC);
        assertEquals(story.locations(), again.locations());
        assertEquals(fingerprint, again.roadFingerprint());
    }

    @Test
    void job12InstallsRouteSitesOneAtATimeInStoryOrderAndBlocksAnUnbuildableOne() throws Exception {
        Path world = copy("job12");
        List<StoryLocationData.Location> sites = read(world, "story_location_data", StoryLocationData.CODEC).locations();
        // Entries 1 and 2 are the first two route sites after the church.
        StoryLocationData.Position first = sites.get(1).origin(), second = sites.get(2).origin();
        // A chest on the road at the first site's anchor: every candidate's approach starts there.
        List<String> lines = new ArrayList<>(List.of("setblock " + first.x() + " " + (first.y() + 1) + " " + first.z() + " chest",
                "join alex", tp(second), "tick 10", tp(first), "tick 10"));
        // Then each remaining site, from entry 3 on, gets its own visit of ten ticks.
        for (StoryLocationData.Location site : sites.subList(3, sites.size())) {
            lines.addAll(List.of(tp(site.origin()), "tick 10"));
        }
        lines.add("stop");
        String out = Game.server(world, 42, "minecraft:normal", lines.toArray(String[]::new));

        // While the first site waits for its terrain, the second one is not touched.
        int blocked = out.indexOf("Route site rest_stop_one blocked at distance ");
        // The block message must come after the teleport to the first site, whose x is logged with
        // ".0". The text from the next colon onward must start with ": no_buildable_site".
        assertTrue(blocked > out.indexOf("Teleported alex to " + first.x() + ".0, ") && out.startsWith(": no_buildable_site", out.indexOf(':', blocked)), out);
        int previous = blocked;
        // Each of the five later ids must be planned after the previous site was verified, or
        // after the block, and verified after its own plan. A missing line gives -1 and fails the
        // check.
        for (String id : StoryRouteSitePlanner.orderedIds().subList(1, 6)) {
            int planned = out.indexOf("Planned route site " + id + " at distance");
            int verified = out.indexOf("Route site " + id + " verified (");
            assertTrue(previous < planned && planned < verified, id + "\n" + out);
            previous = verified;
        }
        assertTrue(out.indexOf("All story route sites are installed and verified") > previous, out);
        assertFalse(out.contains("ERROR") || out.contains("failed verification"), out);

        StoryLocationData story = read(world, "story_location_data", StoryLocationData.CODEC);
        StoryLocationData.Location stop = story.find(StoryLocationData.Role.REST_STOP_ONE);
        // The blocked rest stop keeps the anchor variant from its reservation because it was never
        // planned.
        assertEquals(List.of(StoryLocationData.State.BLOCKED, "no_buildable_site", StoryRouteSitePlanner.ANCHOR_VARIANT),
                List.of(stop.state(), stop.blockedReason(), stop.variant()));
        // After a restart every installed site's blueprint stands in the world and nothing is planned again.
        List<String> check = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Entries 2 to 6 are the five installed sites; entry 0 is the church and entry 1 the
        // blocked stop.
        for (StoryLocationData.Location site : story.locations().subList(2, 7)) {
            assertEquals(StoryLocationData.State.INSTALLED, site.state(), site::toString);
            assertTrue(RouteSites.isInstallable(site), site::toString);
            // Every placement yields a "block" query built from its position's three components
            // and the log line its state should produce.
            for (InitialStationBlueprint.Placement placement : RouteSiteBlueprint.create(site).placements()) {
                String at = placement.position().method_10263() + " " + placement.position().method_10264() + " "
                        + placement.position().method_10260();
                check.add("block " + at);
                expected.add("Block at " + at + ": " + placement.state());
            }
        }
        check.addAll(List.of("tick 10", "stop"));
        String restart = Game.server(world, 42, "minecraft:normal", check.toArray(String[]::new));
        for (String line : expected) {
            // The trailing newline stops a state from matching a longer state that shares its
            // prefix.
            assertTrue(restart.contains(line + "\n"), line);
        }
        assertFalse(restart.contains("Planned route site") || restart.contains("ERROR") || restart.contains("failed verification"), restart);
        assertEquals(story.locations(), read(world, "story_location_data", StoryLocationData.CODEC).locations());
    }

    @Test
    void job13PlacesEachBranchEndStructureAndTheSmallWhiteChurchOnceFromItsTemplate() throws Exception {
        Path world = copy("job13");
        RoadPathData road = read(world, "saved_path_data", RoadPathData.CODEC);
        // Each target is {id, rounded x, rounded z, template name}.
        List<String[]> targets = new ArrayList<>(); // id, x, z, template
        for (RoadBranchPlanner.Branch branch : RoadBranchPlanner.plan(road)) {
            targets.add(new String[] {branch.id(), coord(branch.endX()), coord(branch.endZ()), branch.structure().method_12832()});
        }
        // The small white church is added at the road's end, sampled at the full route length.
        RouteAnchorSampler.Anchor end = RouteAnchorSampler.sample(road, road.routeLength()).orElseThrow();
        targets.add(new String[] {"small_white_church", coord(end.x()), coord(end.z()), "small_white_church"});
        // Four targets means the branch planner gave three branches for this road.
        assertEquals(4, targets.size());
        List<String> lines = new ArrayList<>(List.of("join alex"));
        for (String[] target : targets) {
            lines.addAll(List.of("tp alex " + target[1] + " 120 " + target[2], "tick 20"));
        }
        lines.add("stop");
        String out = Game.server(world, 42, "minecraft:normal", lines.toArray(String[]::new));

        // The restart reuses every command except the final stop, so the player visits each target
        // again before the block queries run.
        List<String> restartLines = new ArrayList<>(lines.subList(0, lines.size() - 1));
        List<String> expected = new ArrayList<>();
        for (String[] target : targets) {
            // Exactly one install message per target: the first find must succeed and the second
            // must fail.
            Matcher placed = Pattern.compile("Installed route structure " + target[0]
                    + " at \\[(-?\\d+), (-?\\d+), (-?\\d+)] from template mournpathroads:" + target[3] + "\n").matcher(out);
            assertTrue(placed.find(), target[0] + "\n" + out);
            int[] origin = {Integer.parseInt(placed.group(1)), Integer.parseInt(placed.group(2)), Integer.parseInt(placed.group(3))};
            assertFalse(placed.find(), out);
            // Every block of the template stands at the logged origin.
            class_2487 template;
            // The template is loaded from the test classpath. Adding each block's relative pos to
            // the logged origin gives its world position, and the palette entry at its state index
            // gives the expected block name.
            try (InputStream in = StoryJobsTest.class.getResourceAsStream("/data/mournpathroads/structure/" + target[3] + ".nbt")) {
                template = NbtIo.readCompressed(in);
            }
            List<class_2520> palette = template.getList("palette").orElseThrow();
            for (class_2520 entry : template.getList("blocks").orElseThrow()) {
                int[] pos = ((class_2495) ((class_2487) entry).get("pos")).value();
                String at = (origin[0] + pos[0]) + " " + (origin[1] + pos[1]) + " " + (origin[2] + pos[2]);
                restartLines.add("block " + at);
                expected.add("Block at " + at + ": "
                        + ((class_2487) palette.get(((class_2487) entry).method_68083("state", -1))).getString("Name", ""));
            }
        }
        // 15 is binary 1111, four bits set, as many as there are targets.
        assertEquals(15, mask(world), out);

        // After a restart, with the player at every target again, nothing is placed twice.
        restartLines.add("stop");
        String restart = Game.server(world, 42, "minecraft:normal", restartLines.toArray(String[]::new));
        assertFalse(restart.contains("Installed route structure"), restart);
        for (String line : expected) {
            assertTrue(restart.contains(line + "\n"), line + "\n" + restart);
        }
        assertEquals(15, mask(world));
    }

    /**
     * Returns the installed_mask entry inside the "data" compound of the route structure data
     * file.
     */
    private static int mask(Path world) throws Exception {
        return NbtIo.readCompressed(world.resolve("data/route_structure_data.dat")).getCompound("data").orElseThrow()
                .method_68083("installed_mask", -1);
    }

    private static String tp(StoryLocationData.Position at) {
        // Teleports two blocks above the site's origin y.
        return "tp alex " + at.x() + " " + (at.y() + 2) + " " + at.z();
    }

    private static String coord(double value) {
        // StrictMath.round rounds halves upward, so -12.5 gives -12 and 3.5 gives 4.
        return Long.toString(StrictMath.round(value));
    }

    static <T> T read(Path world, String name, Codec<T> codec) throws Exception {
        class_2487 file = NbtIo.readCompressed(world.resolve("data/" + name + ".dat"));
        // getOrThrow makes a file that fails to decode fail the test.
        return codec.parse(NbtOps.INSTANCE, file.get("data")).getOrThrow();
    }

    private static Path copy(String name) throws Exception {
        Path target = base.resolve(name);
        // Files.walk lists the root first and each directory before its contents, so every
        // directory is created before its files are copied. The root itself relativizes to "",
        // which maps to the target.
        try (Stream<Path> files = Files.walk(fresh)) {
            for (Path file : files.toList()) {
                Files.copy(file, target.resolve(fresh.relativize(file).toString()));
            }
        }
        return target;
    }
}
