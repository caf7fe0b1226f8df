// Stand-in for Minecraft's MultiNoiseBiomeSource (class_4766), type minecraft:multi_noise; not the real game.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

public final class class_4766 extends class_1966 {
    /**
     * Only the preset form is read; the game's codec also accepts an inline biomes list.
     */
    public static final MapCodec<class_4766> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            class_8197.field_42987.fieldOf("preset").forGetter(s -> s.preset)).apply(i, class_4766::new));

    private final class_6880<class_8197> preset;

    public class_4766(class_6880<class_8197> preset) { this.preset = preset; }

    @Override
    protected MapCodec<? extends class_1966> method_28442() { return CODEC; }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return preset.comp_349().method_49507().method_38128().stream().map(Pair::getSecond);
    }

    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        return preset.comp_349().method_49507().method_39529(sampler.method_40444(quartX, quartY, quartZ));
    }
}
