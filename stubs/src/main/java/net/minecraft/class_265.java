// Stand-in for Minecraft's VoxelShape (class_265): only empty or not; not the real game.
package net.minecraft;

public record class_265(boolean empty) {
    public static final class_265 EMPTY = new class_265(true);
    public static final class_265 SOLID = new class_265(false);

    public boolean method_1110() { return empty; }
}
