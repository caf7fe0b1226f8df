// Stand-in for Minecraft's chunk storage (part of the stand-in host): each chunk's changes since generation, with its
// block entities' data, in <world>/region/c.<x>.<z>.dat (gzip).
package net.minecraft.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3218;

/**
 * Each chunk gets its own small gzip file holding only changed block states and block-entity
 * strings, whereas Minecraft writes whole chunks as NBT into .mca region files that group 32 by 32
 * chunks.
 */
public final class ChunkStore {
    private ChunkStore() {}

    private static Path file(class_3218 world, class_2791 chunk) {
        return world.worldDir().resolve("region").resolve("c." + chunk.getPos().field_9181 + "." + chunk.getPos().field_9180 + ".dat");
    }

    /** Applies the saved changes; false when the chunk was never saved. */
    public static boolean read(class_3218 world, class_2791 chunk) {
        Path file = file(world, chunk);
        if (!Files.exists(file)) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            int changes = in.readInt();
            for (int i = 0; i < changes; i++) {
                int index = in.readInt();
                class_2680 state = class_2680.parse(in.readUTF());
                int y = (index >> 8) - 64;
                chunk.set(chunk.getPos().getStartX() + (index & 15), y, chunk.getPos().getStartZ() + ((index >> 4) & 15), state);
            }
            int blockEntities = in.readInt();
            for (int i = 0; i < blockEntities; i++) {
                class_2586 blockEntity = chunk.method_8321(new class_2338(in.readInt(), in.readInt(), in.readInt()));
                String data = in.readUTF();
                if (blockEntity != null) {
                    blockEntity.load(data);
                }
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read chunk " + chunk.getPos(), e);
        }
    }

    public static void write(class_3218 world, class_2791 chunk) {
        Path file = file(world, chunk);
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                Map<Integer, class_2680> changes = chunk.changes();
                out.writeInt(changes.size());
                for (Map.Entry<Integer, class_2680> change : changes.entrySet()) {
                    out.writeInt(change.getKey());
                    out.writeUTF(change.getValue().toString());
                }
                out.writeInt(chunk.blockEntities().size());
                for (class_2586 blockEntity : chunk.blockEntities()) {
                    out.writeInt(blockEntity.getPos().method_10263());
                    out.writeInt(blockEntity.getPos().method_10264());
                    out.writeInt(blockEntity.getPos().method_10260());
                    out.writeUTF(blockEntity.save());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to save chunk " + chunk.getPos(), e);
        }
    }
}
