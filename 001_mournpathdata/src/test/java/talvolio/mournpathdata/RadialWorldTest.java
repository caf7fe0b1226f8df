/*
 * Checks the radial world from outside and from within: most tests start a server in a temporary
 * folder, type height and biome queries or none, and parse the printed lines into maps keyed "x
 * z", setting a normal world against a large-biomes one built from the same seed and queries. The
 * others build RiverlessOffsetFunction and RadialBiomeSource straight from JSON and sample them at
 * chosen coordinates. The patterns, footprint offsets and helpers at the end are shared, and
 * footprint needs every point it reads to have been queried first.
 */
package talvolio.mournpathdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_6544;
import net.minecraft.class_6910;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 2: the radial world's terrain, biomes and spawn (jobs 1-3) and the rules they rest on. */
class RadialWorldTest {
    /**
     * The large-biomes world is the plain reference: the server reports it is not using the radial
     * source, so its heights and biomes show what the same seed gives without the lift or the
     * restriction.
     */
    private static final String NORMAL = "minecraft:normal", LARGE = "minecraft:large_biomes";
    /** A seed whose plain terrain has deep water at the origin, and whose nearer rejected footprints include a steep one. */
    private static final long SEED = 743;
    /**
     * Every biome found within 512 blocks of the origin in the normal world must be one of these.
     */
    private static final Set<String> ALLOWED = Set.of("minecraft:plains", "minecraft:savanna", "minecraft:desert");
    private static final Pattern GROUND = Pattern.compile("Ground at (-?\\d+) (-?\\d+): y=(-?\\d+)");
    private static final Pattern BIOME = Pattern.compile("Biome at (-?\\d+) (-?\\d+): (\\S+)");
    private static final Pattern SELECTED = Pattern.compile("Selected dry church footprint at \\((-?\\d+), (-?\\d+)\\) y=(-?\\d+) relief=(\\d+)");
    private static final Pattern DONE = Pattern.compile("Done: world spawn at \\[(-?\\d+), (-?\\d+), (-?\\d+)]");
    /**
     * Twelve offsets, three in x and four in z, around a candidate centre; z runs from 28 blocks
     * before to 16 after, so the footprint is not centred on it.
     */
    private static final int[] SAMPLE_X = {-12, 0, 12}, SAMPLE_Z = {-28, -14, 0, 16};

    @TempDir
    Path dir;

    @Test
    void job1NewNormalWorldLiftsTheOriginAndKeepsAllowedBiomesInsideTheRadius() throws Exception {
        int[] heightX = {0, 40, 100, 127, 128, 200, 1000, -3000};
        List<String> lines = new ArrayList<>();
        for (int x : heightX) {
            lines.add("height " + x + " 0");
        }
        // A 64-block grid from -768 to 768 gives 25 points per axis, hence the 625 biome lines
        // expected below.
        for (int x = -768; x <= 768; x += 64) {
            for (int z = -768; z <= 768; z += 64) {
                lines.add("biome " + x + " " + z);
            }
        }
        String[] typed = lines.toArray(String[]::new);
        String radial = Game.server(dir.resolve("radial"), SEED, NORMAL, typed);
        String plain = Game.server(dir.resolve("plain"), SEED, LARGE, typed);
        Map<String, Integer> radialGround = ints(GROUND, radial), plainGround = ints(GROUND, plain);
        assertEquals(heightX.length, radialGround.size(), radial);

        // The origin stands above sea level (63) only through the lifted offset; from 128 blocks out the plain offset rules.
        assertTrue(radialGround.get("0 0") >= 63, radial);
        assertTrue(plainGround.get("0 0") < 62, plain);
        for (int x : heightX) {
            String key = x + " 0";
            // From 128 blocks out the heights must match exactly; closer in the lift can only
            // raise the ground.
            if (Math.abs(x) >= 128) {
                assertEquals(plainGround.get(key), radialGround.get(key), key);
            } else {
                assertTrue(radialGround.get(key) >= plainGround.get(key), key);
            }
        }

        Map<String, String> radialBiome = words(BIOME, radial), plainBiome = words(BIOME, plain);
        assertEquals(25 * 25, radialBiome.size(), radial);
        int restricted = 0, wildOutside = 0;
        for (Map.Entry<String, String> entry : radialBiome.entrySet()) {
            String[] xz = entry.getKey().split(" ");
            long x = Long.parseLong(xz[0]), z = Long.parseLong(xz[1]);
            String unrestricted = plainBiome.get(entry.getKey());
            // Squared distance in long keeps the edge inclusive: (512, 0) lies on the grid and
            // counts as inside, while (448, 256) gives 266240 > 262144 and is outside.
            if (x * x + z * z <= 512L * 512L) {
                assertTrue(ALLOWED.contains(entry.getValue()), entry.toString());
                // restricted counts inside points whose plain biome was not allowed, and
                // wildOutside counts outside points still holding such a biome, so the final check
                // fails if the circle changed nothing or reached too far.
                restricted += ALLOWED.contains(unrestricted) ? 0 : 1;
            } else {
                assertEquals(unrestricted, entry.getValue(), entry.getKey());
                wildOutside += ALLOWED.contains(unrestricted) ? 0 : 1;
            }
        }
        assertTrue(restricted > 0 && wildOutside > 0, "the radius must matter on both sides");
    }

    @Test
    void job2SpawnIsAlignedWithTheRadialCenterOnlyInRadialWorlds() throws Exception {
        String first = Game.server(dir.resolve("radial"), SEED, NORMAL, "height 0 0");
        int spawnY = ints(GROUND, first).get("0 0") + 1;
        assertTrue(first.contains("World spawn aligned with the radial region center at [0, " + spawnY + ", 0]"), first);
        assertTrue(first.contains("Done: world spawn at [0, " + spawnY + ", 0]"), first);
        // Reopened, the world keeps that spawn and is aligned again.
        String again = Game.server(dir.resolve("radial"), SEED, NORMAL);
        assertTrue(again.contains("World spawn aligned with the radial region center at [0, " + spawnY + ", 0]"), again);
        assertTrue(again.contains("Done: world spawn at [0, " + spawnY + ", 0]"), again);

        String other = Game.server(dir.resolve("plain"), SEED, LARGE, "height 0 0");
        assertTrue(other.contains("The Overworld is not using mournpathdata:radial; create a new world with the Normal preset"), other);
        assertFalse(other.contains("World spawn aligned"), other);
        Matcher done = DONE.matcher(other);
        assertTrue(done.find(), other);
        // Groups 1 and 3 are the spawn's x and z; in the plain world they must not both be zero.
        assertNotEquals("0 0", done.group(1) + " " + done.group(3), other);
    }

    @Test
    void job3OnlyANewRadialWorldSearchesItsSpawnThroughDrySpawnSelector() throws Exception {
        String created = Game.server(dir.resolve("radial"), 42, NORMAL);
        // Exactly one of the two outcomes is logged, so the search runs once, and it is logged
        // before the radial biome source reports itself active.
        assertEquals(1, count(created, "Selected dry church footprint at ") + count(created, "No dry church footprint found"), created);
        assertTrue(created.indexOf("dry church footprint") < created.indexOf("Radial biome source is active"), created);
        String reopened = Game.server(dir.resolve("radial"), 42, NORMAL);
        assertFalse(reopened.contains("dry church footprint"), reopened);

        String other = Game.server(dir.resolve("plain"), 42, LARGE);
        assertFalse(other.contains("dry church footprint"), other);
        assertTrue(DONE.matcher(other).find(), other);
    }

    @Test
    void drySpawnSelectorRejectsWetAndSteepFootprintsOnNearerRings() throws Exception {
        List<String> lines = new ArrayList<>();
        // Every centre on the 64-block grid within two steps of the origin, 25 in all, gets its 12
        // sample heights queried, so footprint can rebuild any of them from the output.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                for (int dx : SAMPLE_X) {
                    for (int dz : SAMPLE_Z) {
                        lines.add("height " + (cx * 64 + dx) + " " + (cz * 64 + dz));
                    }
                }
            }
        }
        String out = Game.server(dir.resolve("radial"), SEED, NORMAL, lines.toArray(String[]::new));
        Map<String, Integer> ground = ints(GROUND, out);
        Matcher selected = SELECTED.matcher(out);
        assertTrue(selected.find(), out);
        int x = Integer.parseInt(selected.group(1)), z = Integer.parseInt(selected.group(2));
        // The ring is the larger axis distance in 64-block steps, so (64, -128) is ring 2; the
        // chosen centre must lie off the origin yet inside the queried grid.
        int ring = Math.max(Math.abs(x), Math.abs(z)) / 64;
        assertTrue(ring >= 1 && ring <= 2, out);

        int[] chosen = footprint(ground, x, z);
        assertTrue(chosen[0] >= 63, "the chosen footprint is dry");
        assertEquals(chosen[1] - chosen[0], Integer.parseInt(selected.group(4)));
        assertTrue(chosen[1] - chosen[0] <= 10, "the chosen footprint is flat");
        // The reported y is the mean of the 12 samples rounded: a sum of 790 gives 65.83, printed
        // as 66.
        assertEquals(Math.round(chosen[2] / 12.0), Long.parseLong(selected.group(3)));

        // Every centre nearer the origin than the chosen one (the primary key) was rejected.
        int wet = 0, steep = 0;
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                // Nearness is squared distance in grid steps: with the chosen centre at (128, 64),
                // giving 5, centre (1, 1) with 2 is checked and (2, 1) with 5 is skipped.
                if (cx * cx + cz * cz >= (x / 64) * (x / 64) + (z / 64) * (z / 64)) {
                    continue;
                }
                int[] f = footprint(ground, cx * 64, cz * 64);
                boolean isWet = f[0] < 63, isSteep = f[1] - f[0] > 10;
                assertTrue(isWet || isSteep, "a nearer footprint passed at " + cx * 64 + " " + cz * 64);
                wet += isWet ? 1 : 0;
                steep += isWet ? 0 : 1;
            }
        }
        assertTrue(wet > 0 && steep > 0, "wet " + wet + ", dry but steep " + steep);
    }

    @Test
    void riverlessOffsetLiftsOnlyLowValuesAndOnlyWithinTheFadeRadius() {
        // Against a constant -0.9 the value is -0.49 at the centre whatever the height and the
        // lift fades linearly to nothing at 128 blocks of horizontal distance: at x = 64 it is
        // -0.9 + 0.41 / 2 = -0.695, and at x = 127 only 0.41 / 128 is added.
        RiverlessOffsetFunction deep = new RiverlessOffsetFunction(constant(-0.9));
        assertEquals(-0.49, sample(deep, 0, -64, 0), 1e-12);
        assertEquals(-0.49, sample(deep, 0, 300, 0), 1e-12);
        assertEquals(-0.695, sample(deep, 64, 0, 0), 1e-12);
        double inside = sample(deep, 127, 0, 0);
        assertTrue(inside > -0.9 && inside < -0.89, "just inside the edge: " + inside);
        assertEquals(-0.9, sample(deep, 128, 0, 0));
        assertEquals(-0.9, sample(deep, 0, 0, -128));
        // The fade follows Euclidean x-z distance, not the larger axis, since (90, 90) and (91,
        // 91) fall on either side of 128.
        assertTrue(sample(deep, 90, 0, 90) > -0.9, "diagonal 127.3 blocks out is lifted");
        assertEquals(-0.9, sample(deep, 91, 0, 91), "diagonal 128.7 blocks out");
        assertEquals(-0.3, sample(new RiverlessOffsetFunction(constant(-0.3)), 0, 0, 0));
        assertEquals(-0.49, sample(new RiverlessOffsetFunction(constant(-0.49)), 10, 0, 0));
        assertEquals(List.of(-0.9, -0.49), List.of(deep.comp_377(), deep.comp_378()), "the bounds hold the raw value from 128 blocks out");
    }

    @Test
    void radialSourceEdgeIsInclusiveAndFollowsItsCenter() {
        // isInside takes coordinates that the messages scale by 4 into blocks: with radius 100 and
        // centre (100, -40), (50, -10) is block (200, -40) on the edge and (51, -10) is block
        // (204, -40) past it; the other pairs probe the west and south edges the same way.
        RadialBiomeSource source = radial("[\"minecraft:plains\"]", 100, ",\"center_x\":100,\"center_z\":-40");
        assertTrue(source.isInside(50, -10), "block (200, -40) is exactly 100 blocks from the centre");
        assertFalse(source.isInside(51, -10));
        assertTrue(source.isInside(0, -10));
        assertFalse(source.isInside(-1, -10));
        assertTrue(source.isInside(25, 15), "block (100, 60)");
        assertFalse(source.isInside(25, 16));
        // Without center_x and center_z the circle sits on the origin: (-17, 17) is block (-68,
        // 68), 96.2 blocks out and inside, while (-18, 18) at 101.8 is outside.
        RadialBiomeSource origin = radial("[\"minecraft:plains\"]", 100, "");
        assertTrue(origin.isInside(25, 0));
        assertFalse(origin.isInside(26, 0));
        assertTrue(origin.isInside(-17, 17));
        assertFalse(origin.isInside(-18, 18));
    }

    @Test
    void radialSourceWithoutAnAllowedPresetBiomeFailsAtTheFirstLookupInside() {
        // An empty allowed list parses without error and only fails on a lookup inside the circle;
        // x = 200 is 800 blocks out and gets a biome from the full preset.
        RadialBiomeSource source = radial("[]", 100, "");
        class_6544.class_6552 sampler = new class_6544.class_6552(7L, constant(-0.48));
        assertTrue(source.method_38109(200, 0, 0, sampler) != null, "outside the circle the full preset is used");
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> source.method_38109(0, 0, 0, sampler));
        assertEquals("Radial biome source must contain at least one biome used by its preset", error.getMessage());
        RadialBiomeSource plains = radial("\"minecraft:plains\"", 100, "");
        assertEquals("minecraft:plains", plains.method_38109(3, 0, 3, sampler).comp_349().toString());
    }

    /**
     * extra is pasted after the radius, so it must be empty or begin with a comma; JSON the codec
     * rejects throws from getOrThrow.
     */
    private static RadialBiomeSource radial(String allowed, int radius, String extra) {
        String json = "{\"preset\":\"minecraft:overworld\",\"allowed\":" + allowed + ",\"radius\":" + radius + extra + "}";
        return RadialBiomeSource.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    private static class_6910 constant(double value) {
        return class_6910.field_37059.parse(JsonOps.INSTANCE, new JsonPrimitive(value)).getOrThrow();
    }

    private static double sample(class_6910 function, int x, int y, int z) {
        return function.method_40464(new class_6910.class_6914(x, y, z));
    }

    /** {lowest, highest, sum} of the ground under the 12 footprint samples around a centre. */
    private static int[] footprint(Map<String, Integer> ground, int x, int z) {
        int[] f = {Integer.MAX_VALUE, Integer.MIN_VALUE, 0};
        for (int dx : SAMPLE_X) {
            for (int dz : SAMPLE_Z) {
                int y = ground.get((x + dx) + " " + (z + dz));
                f[0] = Math.min(f[0], y);
                f[1] = Math.max(f[1], y);
                f[2] += y;
            }
        }
        return f;
    }

    private static Map<String, Integer> ints(Pattern pattern, String out) {
        Map<String, Integer> values = new HashMap<>();
        words(pattern, out).forEach((key, value) -> values.put(key, Integer.parseInt(value)));
        return values;
    }

    private static Map<String, String> words(Pattern pattern, String out) {
        Map<String, String> values = new HashMap<>();
        for (Matcher m = pattern.matcher(out); m.find(); ) {
            values.put(m.group(1) + " " + m.group(2), m.group(3));
        }
        return values;
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts: "abab" split on "ab" gives three pieces, two matches.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
