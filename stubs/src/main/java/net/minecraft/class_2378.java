// Stand-in for Minecraft's Registry (class_2378): an ordered id <-> value map; not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Only a repeated id is refused here, while the game's registry also refuses a value
        // registered twice.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + registry.key.id());
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) { return ids.get(value); }
    /**
     * An unknown id gives null here, while the game's block registry is defaulted and gives air.
     */
    public T method_10223(class_2960 id) { return byId.get(id); }

    public class_6880<T> entry(class_2960 id) {
        T value = byId.get(id);
        return value == null ? null : new class_6880<>(id, value);
    }

    /** Decodes an id into a registry entry of this registry. */
    public Codec<class_6880<T>> getEntryCodec() {
        return class_2960.CODEC.flatXmap(
                id -> byId.containsKey(id) ? DataResult.success(entry(id)) : DataResult.error(() -> "Unknown registry key in " + key.id() + ": " + id),
                entry -> entry.id() != null ? DataResult.success(entry.id()) : DataResult.error(() -> "Unregistered entry " + entry));
    }
}
