// Stand-in for Minecraft's ServerScoreboard (class_2995): kept in <world>/data/scoreboard.dat; not the real game.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2995 extends class_269 {
    /**
     * The file is a gzip stream of counts, UTF strings and ints in a fixed order, not the NBT the
     * game writes to scoreboard.dat, so files of one do not load in the other.
     */
    public void load(Path file) {
        if (!Files.exists(file)) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            for (int i = in.readInt(); i > 0; i--) {
                String name = in.readUTF();
                // Every objective comes back with the dummy criterion and a plain-text display
                // name, since only the name and the name's text are saved.
                objectives.put(name, new class_266(name, class_274.field_1468, class_2561.method_43470(in.readUTF())));
            }
            for (int i = in.readInt(); i > 0; i--) {
                Map<String, Integer> holderScores = scores.computeIfAbsent(in.readUTF(), k -> new HashMap<>());
                for (int j = in.readInt(); j > 0; j--) {
                    holderScores.put(in.readUTF(), in.readInt());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                out.writeInt(objectives.size());
                for (class_266 objective : objectives.values()) {
                    out.writeUTF(objective.name());
                    out.writeUTF(objective.displayName().getString());
                }
                out.writeInt(scores.size());
                for (Map.Entry<String, Map<String, Integer>> holder : scores.entrySet()) {
                    out.writeUTF(holder.getKey());
                    out.writeInt(holder.getValue().size());
                    for (Map.Entry<String, Integer> score : holder.getValue().entrySet()) {
                        out.writeUTF(score.getKey());
                        out.writeInt(score.getValue());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
