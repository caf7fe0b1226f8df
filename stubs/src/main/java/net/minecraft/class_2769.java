// Stand-in for Minecraft's Property (class_2769): a named set of values; not the real game.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() { return name; }

    public List<T> values() { return values; }

    public String method_11901(T value) { return value.toString(); }

    /** The value whose name is given, or null. */
    public T parse(String valueName) {
        return values.stream().filter(v -> method_11901(v).equals(valueName)).findFirst().orElse(null);
    }

    @Override
    public String toString() { return name; }
}
