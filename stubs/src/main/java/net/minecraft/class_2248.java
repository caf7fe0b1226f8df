// Stand-in for Minecraft's Block (class_2248): properties, shape kind and tags; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2248 {
    /** AIR: nothing; WATER: a fluid; NONE: no collision; SOLID: collision, not a full cube; FULL: a full cube. */
    public enum Shape { AIR, WATER, NONE, SOLID, FULL }

    final Shape shape;
    final boolean blockEntity;
    final List<class_2769<?>> properties;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState;

    public class_2248(Shape shape, boolean blockEntity, List<class_2769<?>> properties, Set<class_6862<class_2248>> tags) {
        this.shape = shape;
        this.blockEntity = blockEntity;
        this.properties = properties;
        this.tags = tags;
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties) {
            values.put(property, property.values().getFirst());
        }
        this.defaultState = new class_2680(this, values);
    }

    public class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
