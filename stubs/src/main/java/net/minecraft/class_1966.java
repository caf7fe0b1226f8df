// Stand-in for Minecraft's BiomeSource (class_1966): not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

public abstract class class_1966 {
    /** Dispatches on "type" through the biome source registry. */
    public static final Codec<class_1966> CODEC = net.minecraft.stub.Worldgen.dispatch(class_7923.field_41156, class_1966::method_28442);

    protected abstract MapCodec<? extends class_1966> method_28442();

    protected abstract Stream<class_6880<class_1959>> method_49494();

    public abstract class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler);
}
