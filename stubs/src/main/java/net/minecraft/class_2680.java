// Stand-in for Minecraft's BlockState (class_2680): a block and its property values; not the real game.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public class_2248 method_26204() { return block; }

    public boolean method_27852(class_2248 other) { return block == other; }

    public boolean method_26164(class_6862<class_2248> tag) { return block.tags.contains(tag); }

    public boolean method_26215() { return block.shape == class_2248.Shape.AIR; }

    public class_3610 method_26227() { return block.shape == class_2248.Shape.WATER ? class_3610.WATER : class_3610.EMPTY; }

    public boolean method_26234(class_1922 view, class_2338 pos) { return block.shape == class_2248.Shape.FULL; }

    public class_265 method_26220(class_1922 view, class_2338 pos) {
        return block.shape == class_2248.Shape.FULL || block.shape == class_2248.Shape.SOLID ? class_265.SOLID : class_265.EMPTY;
    }

    public boolean method_31709() { return block.blockEntity; }

    public boolean method_45474() { return block.shape == class_2248.Shape.AIR || block.shape == class_2248.Shape.WATER; }

    public Collection<class_2769<?>> method_28501() { return values.keySet(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /**
     * Each call builds a new state, even when the value is already set; the game returns one
     * shared instance per combination, so states here must be compared with equals, not ==.
     */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return 31 * block.hashCode() + values.hashCode(); }

    /** "minecraft:oak_door[facing=north,half=lower]", the form saved chunks and templates use. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        // Gives "minecraft:oak_door[...]"; the game's own toString prints the block as
        // Block{minecraft:oak_door} before the bracket.
        StringBuilder text = new StringBuilder(String.valueOf(class_7923.field_41175.method_10221(block)));
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((property, value) -> text.append(property.method_11899()).append('=')
                    .append(((class_2769) property).method_11901(value)).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }

    /** Parses the form written by {@link #toString()}; null for an unknown block. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_2680 parse(String text) {
        int bracket = text.indexOf('[');
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) {
            return null;
        }
        class_2680 state = block.method_9564();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                for (class_2769<?> property : block.properties) {
                    if (property.method_11899().equals(kv[0])) {
                        state = state.method_11657((class_2769) property, (Comparable) property.parse(kv[1]));
                    }
                }
            }
        }
        return state;
    }
}
