// Stand-in for Minecraft's RegistryEntry (class_6880): an id (may be null) and its value; not the real game.
package net.minecraft;

public record class_6880<T>(class_2960 id, T comp_349) {
    @Override
    public String toString() { return "Reference{" + (id != null ? id : comp_349) + "}"; }
}
