// Stand-in for Minecraft's Biome (class_1959): a name only; not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public final class class_1959 {
    /** A biome id, a list of ids, decoded against the builtin biomes. */
    public static final Codec<class_6885<class_1959>> field_26750 = Codec.withAlternative(
            net.minecraft.stub.Worldgen.BIOMES.getEntryCodec().listOf(),
            net.minecraft.stub.Worldgen.BIOMES.getEntryCodec(), List::of
    ).xmap(class_6885::new, class_6885::entries);

    private final String name;

    public class_1959(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
