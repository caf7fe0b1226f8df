// Stand-in for Minecraft: PersistentStateManager, the saved data of a world in <world>/data/<id>.dat
// (gzip NBT, the encoded state under "data").
package net.minecraft;

import com.mojang.serialization.DataResult;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.stub.NbtIo;
import net.minecraft.stub.NbtOps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_26 {
    private static final Logger LOGGER = LoggerFactory.getLogger("PersistentStateManager");
    private final Path directory;
    private final Map<String, Loaded<?>> states = new LinkedHashMap<>();

    private record Loaded<T extends class_18>(class_10741<T> type, T state) {
    }

    public class_26(Path directory) {
        this.directory = directory;
    }

    /** getOrCreate: the cached state, else the one saved on disk, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        Loaded<?> loaded = states.get(type.id());
        if (loaded == null) {
            T state = read(type);
            loaded = new Loaded<>(type, state != null ? state : type.constructor().get());
            states.put(type.id(), loaded);
        }
        return (T) loaded.state();
    }

    private <T extends class_18> T read(class_10741<T> type) {
        Path file = file(type.id());
        if (!Files.exists(file)) {
            return null;
        }
        try {
            class_2487 root = NbtIo.readCompressed(file);
            class_2520 data = root.contains("data") ? root.get("data") : new class_2487();
            DataResult<T> result = type.codec().parse(NbtOps.INSTANCE, data);
            if (result.error().isPresent()) {
                LOGGER.error("Failed to decode saved data {}: {}", type.id(), result.error().get().message());
                return null;
            }
            return result.result().orElse(null);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Error loading saved data {} from {}", type.id(), file, exception);
            return null;
        }
    }

    /** save: writes every dirty state, then marks it clean. */
    public void method_125() {
        states.values().forEach(this::save);
    }

    private <T extends class_18> void save(Loaded<T> loaded) {
        T state = loaded.state();
        if (!state.isDirty()) {
            return;
        }
        String id = loaded.type().id();
        DataResult<class_2520> result = loaded.type().codec().encodeStart(NbtOps.INSTANCE, state);
        if (result.error().isPresent()) {
            LOGGER.error("Failed to encode saved data {}: {}", id, result.error().get().message());
            return;
        }
        class_2487 root = new class_2487();
        // Only the encoded state goes into the root; the game's manager also writes a DataVersion
        // entry beside "data" and runs its data fixers when reading an older file, neither of
        // which happens here.
        root.put("data", result.result().orElseThrow());
        try {
            Files.createDirectories(directory);
            NbtIo.writeCompressed(root, file(id));
            state.setDirty(false);
        } catch (IOException exception) {
            LOGGER.error("Could not save data {}", id, exception);
        }
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }
}
