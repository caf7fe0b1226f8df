// Stand-in for Minecraft's WallShape (class_4778): not the real game.
package net.minecraft;

public enum class_4778 {
    field_22178("none"), field_22179("low"), field_22180("tall");

    private final String name;

    class_4778(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
