package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import talvolio.mournpathroads.client.MournpathroadsClient;

/** Job 15: the client HUD line with the road distance in its colour band, cleared on disconnect. */
class RoadHudClientTest {
    private static final int WHITE = 0xFFFFFFFF, ORANGE = 0xFFFFAA00, RED = 0xFFFF5555;
    private static final String GET = "/scoreboard players get Player mp_road_dist";

    @Test
    void job15HudShowsTheDistanceInItsBandAndIsClearedOnDisconnect(@TempDir Path game) throws Exception {
        // The world's seed is random, so each screenshot's band follows the distance score of the same update:
        // at the spawn, at four places around it and far away.
        String[] places = {null, "40 100 0", "-40 100 0", "0 100 40", "0 100 -40", "6000 100 6000"};
        List<String> lines = new ArrayList<>(List.of("click New Adventure", "tick 20"));
        for (int i = 0; i < places.length; i++) {
            if (places[i] != null) {
                lines.addAll(List.of("/tp Player " + places[i], "tick 10"));
            }
            lines.addAll(List.of(GET, "screenshot " + game.resolve(i + ".png")));
        }
        Path rejoined = game.resolve("rejoined.png"), later = game.resolve("later.png");
        lines.addAll(List.of("disconnect", "click Continue Adventure", "screenshot " + rejoined, "tick 10",
                "screenshot " + later, "quit"));
        String out = Game.client(game, false, lines.toArray(String[]::new));
        assertEquals(2, out.split("Joined world Talvolio ").length - 1, out);
        List<Integer> scores = Pattern.compile("Player has (\\d+) \\[mp_road_dist]").matcher(out).results()
                .map(r -> Integer.parseInt(r.group(1))).toList();
        assertEquals(places.length, scores.size(), out);
        assertTrue(scores.getLast() > 64, out);
        for (int i = 0; i < places.length; i++) {
            // The score is the distance rounded: only 32 and 64 leave two bands possible.
            int score = scores.get(i);
            List<Integer> bands = score < 32 ? List.of(WHITE) : score == 32 ? List.of(WHITE, ORANGE)
                    : score < 64 ? List.of(ORANGE) : score == 64 ? List.of(ORANGE, RED) : List.of(RED);
            assertTrue(bands.contains(hudColour(ImageIO.read(game.resolve(i + ".png").toFile()))), "score " + score);
        }

        // After rejoining nothing is drawn over the sky until the next distance arrives.
        BufferedImage blank = ImageIO.read(rejoined.toFile());
        int sky = blank.getRGB(200, 120);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 200; x++) {
                assertEquals(sky, blank.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
        assertTrue(List.of(WHITE, ORANGE, RED).contains(hudColour(ImageIO.read(later.toFile()))));
    }

    @Test
    void colourBandsStartAtThirtyTwoAndSixtyFourInclusive() throws Exception {
        Method colour = MournpathroadsClient.class.getDeclaredMethod("distanceColor", double.class);
        colour.setAccessible(true);
        double[] distances = {0, 31.99, 32, 63.99, 64, 5000};
        int[] expected = {WHITE, WHITE, ORANGE, ORANGE, RED, RED};
        for (int i = 0; i < distances.length; i++) {
            assertEquals(expected[i], (int) colour.invoke(null, distances[i]), "distance " + distances[i]);
        }
    }

    /** The colour of the HUD's text, checked to sit in its darkened box at (8, 8) over the sky. */
    private static int hudColour(BufferedImage image) {
        int sky = image.getRGB(200, 120), box = image.getRGB(5, 5);
        assertTrue(box != sky && (box & 0xFF) < (sky & 0xFF) && (box >> 8 & 0xFF) < (sky >> 8 & 0xFF), "no HUD box");
        assertEquals(sky, image.getRGB(2, 2), "box starts at (4, 4)");
        int found = 0, colour = 0;
        for (int y = 8; y < 18; y++) {
            for (int x = 8; x < 60; x++) {
                int rgb = image.getRGB(x, y);
                if (rgb != box && (rgb >> 16 & 0xFF) == 0xFF) {
                    assertTrue(found == 0 || rgb == colour, "text in two colours");
                    colour = rgb;
                    found++;
                }
            }
        }
        assertTrue(found > 20, "no HUD text");
        return colour;
    }
}
