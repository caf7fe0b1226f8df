// Stand-in for Minecraft's Registries (class_7923): the static registries the mods touch; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_5321.ofRegistry(id("block")));
    public static final class_2378<class_3031<?>> field_41144 = new class_2378<>(class_5321.ofRegistry(id("worldgen/feature")));
    public static final class_2378<MapCodec<? extends class_1966>> field_41156 = new class_2378<>(class_5321.ofRegistry(id("worldgen/biome_source")));
    public static final class_2378<MapCodec<? extends class_6910>> field_41160 = new class_2378<>(class_5321.ofRegistry(id("worldgen/density_function_type")));

    static {
        net.minecraft.stub.DensityFunctions.bootstrap();
        class_2378.method_10230(field_41156, id("multi_noise"), class_4766.CODEC);
        Object blocks = class_2246.field_10124; // loads the blocks; null (no harm) while class_2246 itself is loading
    }

    private class_7923() {}

    private static class_2960 id(String path) { return class_2960.method_60655("minecraft", path); }
}
