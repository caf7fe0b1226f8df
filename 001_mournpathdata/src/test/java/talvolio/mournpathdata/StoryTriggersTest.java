/*
 * Drives a server console session and reads the scores, gamerule values and entity lists it
 * prints, checking that only a flagged written book raises the opened score and that spawning
 * rules switch off once an online player has a positive ending score. Each test types its whole
 * session up front and matches the output in order.
 */
package talvolio.mournpathdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 3: the sealed documents (job 4) and the Great Silence (job 5), typed on the server console. */
class StoryTriggersTest {
    private static final String BOOK = "give alex minecraft:written_book";
    /**
     * Only this exact component, a boolean true under talvolio_documents on a written book,
     * counts; the session below also tries a string, false, a plain book and a writable book.
     */
    private static final String SEALED = BOOK + "[custom_data={talvolio_documents:true}]";
    private static final String GET = "scoreboard players get alex mp_documents_opened";
    private static final String[] RULES = {"spawn_mobs", "spawn_monsters", "spawn_patrols", "spawn_phantoms", "spawn_wardens",
            "spawn_wandering_traders"};

    @TempDir
    Path world;

    @Test
    void job4SealedDocumentsRaiseTheOpenedScoreToOneOnce() throws Exception {
        // The first use comes before the objective exists and the next four books must not count,
        // so both early reads find no score; the sealed book then gives 1, a second use keeps 1,
        // and a score already at 5 stays 5.
        String out = Game.server(world, 5, "minecraft:normal",
                "join alex", SEALED, "use alex",
                "scoreboard objectives add mp_documents_opened dummy", GET,
                BOOK, "use alex",
                BOOK + "[custom_data={talvolio_documents:\"true\"}]", "use alex",
                BOOK + "[custom_data={talvolio_documents:false}]", "use alex",
                "give alex minecraft:writable_book[custom_data={talvolio_documents:true}]", "use alex", GET,
                SEALED, "use alex", GET, "use alex", GET,
                "scoreboard players set alex mp_documents_opened 5", "use alex", GET);
        List<String> scores = new ArrayList<>();
        for (Matcher m = Pattern.compile("(.*mp_documents_opened.*none is set|alex has \\d+ \\[mp_documents_opened])").matcher(out); m.find(); ) {
            // The missing-score reply starts with "Can't" and becomes "none"; otherwise only the
            // digits are kept.
            scores.add(m.group(1).startsWith("Can't") ? "none" : m.group(1).replaceAll("\\D", ""));
        }
        assertEquals(List.of("none", "none", "1", "1", "5"), scores, out);
        // The tracker never intercepts: every use goes on as the item's own use.
        assertEquals(8, out.split("alex used ", -1).length - 1, out);
    }

    @Test
    void job5GreatSilenceEngagesOnlyForAnOnlinePlayersPositiveEndingScore() throws Exception {
        // Before the first check nobody qualifies: alex has 0, bob left with 2 and carol never
        // joined with 5, so the rules stay on and the zombie and cow remain; alex's 1 then turns
        // them off within 20 ticks.
        List<String> lines = new ArrayList<>(List.of("join alex", "join bob", "scoreboard objectives add mp_ending dummy",
                "summon minecraft:zombie 4 70 4", "summon minecraft:cow 6 70 6",
                "scoreboard players set alex mp_ending 0", "scoreboard players set bob mp_ending 2", "leave bob",
                "scoreboard players set carol mp_ending 5", "tick 40"));
        addRuleQueries(lines);
        lines.addAll(List.of("entities", "scoreboard players set alex mp_ending 1", "tick 20"));
        addRuleQueries(lines);
        lines.addAll(List.of("entities", "summon minecraft:zombie 4 70 4", "entities", "tick 40", "entities"));
        String out = Game.server(world, 5, "minecraft:normal", lines.toArray(String[]::new));

        List<String> values = new ArrayList<>();
        for (Matcher m = Pattern.compile("Gamerule (\\S+) is currently set to: (\\w+)").matcher(out); m.find(); ) {
            values.add(m.group(1) + "=" + m.group(2));
        }
        List<String> expected = new ArrayList<>();
        for (String value : List.of("true", "false")) {
            for (String rule : RULES) {
                expected.add(rule + "=" + value);
            }
        }
        assertEquals(expected, values, out);
        assertFalse(out.contains("is now set to"), "the rules are changed through a silent source");

        List<String> entities = new ArrayList<>();
        for (Matcher m = Pattern.compile("\\d+ entities: (.*)").matcher(out); m.find(); ) {
            entities.add(m.group(1));
        }
        assertEquals(List.of("alex, minecraft:zombie, minecraft:cow", "alex", "alex", "alex"), entities, out);
        // The summon itself reports success, yet the entity list right after it still holds only
        // alex.
        assertTrue(out.indexOf("Summoned new minecraft:zombie", out.indexOf("1 entities: alex")) > 0, out);

        // The rules stay off when the world is reopened, before any tick.
        String reopened = Game.server(world, 5, "minecraft:normal", "gamerule " + RULES[0]);
        assertTrue(reopened.contains("Gamerule " + RULES[0] + " is currently set to: false"), reopened);
    }

    /**
     * Queries follow RULES order, matching the order of the expected values.
     */
    private static void addRuleQueries(List<String> lines) {
        for (String rule : RULES) {
            lines.add("gamerule " + rule);
        }
    }
}
