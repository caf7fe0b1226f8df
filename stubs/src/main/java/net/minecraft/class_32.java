// Stand-in for Minecraft's LevelStorage (class_32): world folders under <gameDir>/saves.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.stub.LevelDat;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    /** Opens a world folder (it need not exist yet); a path that is there but no folder can't be opened. */
    public class_5143 method_27002(String directory) throws IOException {
        Path path = savesDirectory.resolve(directory);
        if (Files.exists(path) && !Files.isDirectory(path)) {
            throw new IOException("Not a world folder: " + path);
        }
        return new class_5143(path);
    }

    public record WorldSummary(String directory, String name) {
    }

    /** Every folder holding a level.dat, by folder name; the name is level.dat's, or the folder's when unreadable. */
    public List<WorldSummary> listWorlds() {
        List<WorldSummary> worlds = new ArrayList<>();
        if (!Files.isDirectory(savesDirectory)) {
            return worlds;
        }
        try (Stream<Path> dirs = Files.list(savesDirectory)) {
            for (Path dir : dirs.filter(d -> Files.exists(d.resolve("level.dat"))).sorted().toList()) {
                String name = dir.getFileName().toString();
                try {
                    name = LevelDat.read(dir).levelName;
                } catch (IOException | RuntimeException e) {
                    // listed under its folder name
                }
                worlds.add(new WorldSummary(dir.getFileName().toString(), name));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return worlds;
    }

    public static class class_5143 implements AutoCloseable {
        private final Path directory;

        public class_5143(Path directory) {
            this.directory = directory;
        }

        public Path getDirectory() {
            return directory;
        }

        public boolean method_54547() {
            return Files.exists(directory.resolve("level.dat"));
        }

        /** Stores the level name in level.dat. */
        public void method_27008(String levelName) throws IOException {
            LevelDat levelDat = LevelDat.read(directory);
            levelDat.levelName = levelName;
            levelDat.write(directory);
        }

        @Override
        public void close() throws IOException {
        }
    }
}
