// Stand-in for Minecraft's NbtComponent (class_9279): custom data held by an item stack; not the real game.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    public class_9279(class_2487 nbt) { this.nbt = nbt.copy(); }

    public class_2487 method_57461() { return nbt.copy(); }
}
