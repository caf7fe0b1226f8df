// Stand-in for Minecraft's HeightLimitView (class_5539): build height -64..319; not the real game.
package net.minecraft;

public interface class_5539 {
    default int method_31607() { return -64; }

    default int method_31600() { return 319; }
}
