// Stand-in for Minecraft's DoubleBlockHalf (class_2756): not the real game.
package net.minecraft;

public enum class_2756 {
    field_12607("lower"), field_12609("upper");

    private final String name;

    class_2756(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
