package talvolio.mournpathdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_310;
import net.minecraft.stub.LevelDat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4: the adventure title screen (job 6) and the Talvolio worlds it opens (job 7), through the client console. */
class AdventureClientTest {
    private static final int LEFT = (class_310.WIDTH - 220) / 2, TOP = class_310.HEIGHT / 2 - 5;
    private static final String CONTINUE = "Continue Adventure", NEW = "New Adventure", WORLDS = "Worlds",
            OPTIONS = "Options...", QUIT = "Quit Game";
    /** Without the world: New spans the first row, Worlds and Options share the second, Quit sits right below Options. */
    private static final Set<String> FIRST = Set.of(button(NEW, LEFT, TOP, 220, 24), button(WORLDS, LEFT, TOP + 30, 108, 20),
            button(OPTIONS, LEFT + 112, TOP + 30, 108, 20), button(QUIT, LEFT + 112, TOP + 54, 108, 20));
    /** With the world: Continue spans the first row, New and Worlds share the second, Options is right, Quit spans the last. */
    private static final Set<String> RETURNING = Set.of(button(CONTINUE, LEFT, TOP, 220, 24),
            button(NEW, LEFT, TOP + 30, 108, 20), button(WORLDS, LEFT + 112, TOP + 30, 108, 20),
            button(OPTIONS, LEFT + 112, TOP + 54, 108, 20), button(QUIT, LEFT, TOP + 78, 220, 20));

    @Test
    void job6TitleScreenIsRebuiltAroundTheAdventureWorld(@TempDir Path game) throws Exception {
        String out = Game.client(game, false, "click " + WORLDS, "click Back", "click " + NEW, "disconnect",
                "click " + WORLDS, "quit");
        List<Screen> screens = screens(out);
        assertEquals(List.of("TitleScreen", "SelectWorldScreen", "TitleScreen", "none", "TitleScreen", "SelectWorldScreen"),
                screens.stream().map(Screen::name).toList(), out);
        assertEquals(FIRST, screens.get(0).buttons(), out);
        assertEquals(FIRST, screens.get(2).buttons(), out);
        assertEquals(RETURNING, screens.get(4).buttons(), out);
        // Worlds opens the world list: empty at first, then holding the adventure world.
        assertEquals(Set.of("Back"), labels(screens.get(1)), out);
        assertEquals(Set.of("Talvolio", "Back"), labels(screens.get(5)), out);

        // Demo mode keeps the vanilla title screen, even with the world present.
        String demo = Game.client(game, true, "click " + NEW, "quit");
        Screen title = screens(demo).getFirst();
        assertEquals(Set.of("Singleplayer", "Multiplayer", "Minecraft Realms", "Language...", OPTIONS, QUIT,
                "Accessibility Settings..."), labels(title), demo);
        assertTrue(demo.contains("No visible button: " + NEW) && !demo.contains("Joined world"), demo);
    }

    @Test
    void job7NewCreatesTalvolioThenNumberedSlotsAndContinueResetsTheName(@TempDir Path game) throws Exception {
        Path saves = game.resolve("saves");
        String out = Game.client(game, false, "click " + NEW, "disconnect", "click " + NEW, "disconnect", "click " + NEW,
                "disconnect", "click " + CONTINUE, "quit");
        assertEquals(List.of("Talvolio (saves/Talvolio)", "Talvolio 2 (saves/Talvolio-2)", "Talvolio 3 (saves/Talvolio-3)",
                "Talvolio (saves/Talvolio)"), joined(out), out);
        assertEquals("Talvolio", LevelDat.read(saves.resolve("Talvolio")).levelName);
        assertEquals("Talvolio 2", LevelDat.read(saves.resolve("Talvolio-2")).levelName);
        assertEquals("Talvolio 3", LevelDat.read(saves.resolve("Talvolio-3")).levelName);

        // Continue resets a stored name that was changed; New still goes to the next free slot.
        LevelDat main = LevelDat.read(saves.resolve("Talvolio"));
        long seed = main.seed;
        main.levelName = "Renamed";
        main.write(saves.resolve("Talvolio"));
        out = Game.client(game, false, "click " + CONTINUE, "disconnect", "click " + NEW, "quit");
        assertEquals(List.of("Talvolio (saves/Talvolio)", "Talvolio 4 (saves/Talvolio-4)"), joined(out), out);
        main = LevelDat.read(saves.resolve("Talvolio"));
        assertEquals("Talvolio", main.levelName);
        assertEquals(seed, main.seed);
    }

    @Test
    void freedSlotsAreReusedAndUnreadableWorldsToastAndReturnToTheTitle(@TempDir Path game) throws Exception {
        Path saves = game.resolve("saves");
        // Talvolio's level.dat is damaged; slot 2 is a folder without a world (freed), slot 3 is taken and
        // slot 4 is a plain file, which can't be opened as a world folder.
        Files.createDirectories(saves.resolve("Talvolio-2"));
        Files.createDirectories(saves.resolve("Talvolio"));
        Files.writeString(saves.resolve("Talvolio/level.dat"), "not a level");
        LevelDat third = new LevelDat();
        third.levelName = "Third";
        third.levelType = "minecraft:normal";
        third.write(saves.resolve("Talvolio-3"));
        Files.writeString(saves.resolve("Talvolio-4"), "not a world");

        String out = Game.client(game, false, "click " + CONTINUE, "click " + NEW, "disconnect", "click " + NEW, "quit");
        assertEquals(List.of("Talvolio 2 (saves/Talvolio-2)"), joined(out), out);
        assertEquals("Talvolio 2", LevelDat.read(saves.resolve("Talvolio-2")).levelName);
        assertEquals("Third", LevelDat.read(saves.resolve("Talvolio-3")).levelName);
        assertEquals("not a level", Files.readString(saves.resolve("Talvolio/level.dat")));
        assertEquals("not a world", Files.readString(saves.resolve("Talvolio-4")));

        String[] parts = out.split("Joined world |Left world ");
        assertEquals(3, parts.length, out);
        for (String failed : List.of(parts[0].substring(parts[0].indexOf("Screen: TitleScreen")), parts[2])) {
            // Each failure shows the access failure toast for the Talvolio world, then the title screen again.
            int toast = failed.indexOf("Toast: Failed to access world Talvolio\n");
            assertTrue(toast > 0, out);
            List<Screen> after = screens(failed.substring(toast));
            assertFalse(after.isEmpty(), out);
            assertEquals(RETURNING, after.getFirst().buttons(), out);
        }
    }

    private record Screen(String name, Set<String> buttons) {
    }

    private static String button(String label, int x, int y, int width, int height) {
        return label + " " + x + "," + y + " " + width + "x" + height;
    }

    /** Every screen the client opened, with the visible buttons it listed. */
    private static List<Screen> screens(String out) {
        List<Screen> screens = new ArrayList<>();
        for (String line : out.split("\\R")) {
            if (line.startsWith("Screen: ")) {
                screens.add(new Screen(line.substring(8), new TreeSet<>()));
            } else if (line.startsWith("Button: ") && !screens.isEmpty()) {
                screens.getLast().buttons().add(line.substring(8));
            }
        }
        return screens;
    }

    private static Set<String> labels(Screen screen) {
        Set<String> labels = new TreeSet<>();
        screen.buttons().forEach(b -> labels.add(b.replaceFirst(" -?\\d+,-?\\d+ \\d+x\\d+$", "")));
        return labels;
    }

    private static List<String> joined(String out) {
        return out.lines().filter(l -> l.startsWith("Joined world ")).map(l -> l.substring(13)).toList();
    }
}
