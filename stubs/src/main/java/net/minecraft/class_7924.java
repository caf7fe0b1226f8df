// Stand-in for Minecraft's RegistryKeys (class_7924): not the real game.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_6796>> field_41245 =
            class_5321.ofRegistry(class_2960.method_60655("minecraft", "worldgen/placed_feature"));

    private class_7924() {}
}
