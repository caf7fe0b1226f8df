// Stand-in for Minecraft's ItemStack (class_1799): an item with its components; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null);

    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this.item = item; }

    public boolean method_31574(class_1792 other) { return item == other; }

    /**
     * Sees only components from set; the game also gives item defaults.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }

    public <T> void set(class_9331<T> type, T value) { components.put(type, value); }

    @Override
    public String toString() { return item == null ? "air" : item.toString(); }
}
