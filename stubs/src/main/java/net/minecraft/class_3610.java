// Stand-in for Minecraft's FluidState (class_3610): water or nothing; not the real game.
package net.minecraft;

public record class_3610(boolean water) {
    public static final class_3610 EMPTY = new class_3610(false);
    public static final class_3610 WATER = new class_3610(true);

    public boolean method_15769() { return !water; }
}
