/*
 * Launches the game as a separate java process sharing this JVM's executable and classpath, sends
 * all typed lines to its standard input in one write, and hands back everything it printed, errors
 * included. server and client differ only in the arguments they pass to run, and every call is a
 * fresh process, so state carries between calls only through files in the given directory.
 */
package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the game through the Fabric Loader stand-in in a child JVM, types the lines and returns what it printed. */
final class Game {
    private Game() {
    }

    static String server(Path world, long seed, String levelType, String... lines) throws Exception {
        return run(List.of("server", "--world", world.toString(), "--seed", Long.toString(seed), "--level-type", levelType), lines);
    }

    static String client(Path gameDir, boolean demo, String... lines) throws Exception {
        List<String> args = new ArrayList<>(List.of("client", "--game-dir", gameDir.toString()));
        if (demo) {
            args.add("--demo");
        }
        return run(args, lines);
    }

    private static String run(List<String> args, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.stub.Launcher"));
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (var in = process.outputWriter(StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The 300-second limit and exit code 0 are both asserted, with the full output as the
        // failure message.
        assertTrue(process.waitFor(300, TimeUnit.SECONDS), output);
        assertEquals(0, process.exitValue(), output);
        return output;
    }
}
