/*
 * Biome source that answers each query from the parameter list of a preset. Within a circle of the
 * configured radius around (center_x, center_z), it uses a filtered copy of that list holding only
 * entries whose biome is in the allowed set. Both lists are built on first use and cached. Inside
 * the circle, the same noise lookup method_39529 runs against the filtered list, so an excluded
 * biome is replaced by one of the allowed ones.
 */
package talvolio.mournpathdata;

import com.google.common.base.Suppliers;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_8197;

public final class RadialBiomeSource extends class_1966 {

    /**
     * radius must be 1 to 30,000,000, and center_x and center_z default to 0 when absent.
     */
    public static final MapCodec<RadialBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    class_8197.field_42987.fieldOf("preset").forGetter(source -> source.preset),
                    class_1959.field_26750.fieldOf("allowed").forGetter(source -> source.allowedBiomes),
                    Codec.intRange(1, 30_000_000).fieldOf("radius")
                            .forGetter(source -> source.radius),
                    Codec.INT.optionalFieldOf("center_x", 0).forGetter(source -> source.centerX),
                    Codec.INT.optionalFieldOf("center_z", 0).forGetter(source -> source.centerZ)
            )
            .apply(instance, instance.stable(RadialBiomeSource::new)));

    private final class_6880<class_8197> preset;
    private final class_6885<class_1959> allowedBiomes;
    private final int radius;
    private final int centerX;
    private final int centerZ;
    /**
     * Kept as a long so the comparison cannot overflow; a radius of 30,000,000 squares to
     * 900,000,000,000,000, far beyond the int range.
     */
    private final long radiusSquared;
    private final Supplier<class_6544.class_6547<class_6880<class_1959>>> allParameters;
    private final Supplier<class_6544.class_6547<class_6880<class_1959>>> allowedParameters;

    public RadialBiomeSource(
            class_6880<class_8197> preset,
            class_6885<class_1959> allowedBiomes,
            int radius,
            int centerX,
            int centerZ
    ) {
        this.preset = preset;
        this.allowedBiomes = allowedBiomes;
        this.radius = radius;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radiusSquared = (long) radius * radius;
        // Memoized, so the preset's list is built on the first get and reused.
        this.allParameters = Suppliers.memoize(() -> preset.comp_349().method_49507());
        this.allowedParameters = Suppliers.memoize(() -> {
            List<Pair<class_6544.class_4762, class_6880<class_1959>>> allowed = allParameters.get().method_38128()
                    .stream()
                    .filter(entry -> allowedBiomes.method_40241(entry.getSecond()))
                    .toList();
            // Because the supplier is lazy, an allowed set that shares no biome with the preset
            // fails at the first query inside the circle, not at construction.
            if (allowed.isEmpty()) {
                throw new IllegalArgumentException("Radial biome source must contain at least one biome used by its preset");
            }
            return new class_6544.class_6547<>(allowed);
        });
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        // Reports every biome of the preset, not only the allowed ones, since points outside the
        // circle can still yield any of them.
        return this.allParameters.get().method_38128().stream().map(Pair::getSecond);
    }

    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        class_6544.class_6553 noise = sampler.method_40444(quartX, quartY, quartZ);
        // Noise is sampled the same way in both branches, so crossing the edge changes only which
        // list is searched.
        return this.isInside(quartX, quartZ)
                ? this.allowedParameters.get().method_39529(noise)
                : this.allParameters.get().method_39529(noise);
    }

    boolean isInside(int quartX, int quartZ) {
        // Quart coordinates become block coordinates times 4 in long arithmetic; with radius 100
        // and centre (0, 0), quartX 25 and quartZ 0 give block 100, and 10,000 <= 10,000 counts as
        // inside, so the boundary is inclusive.
        long blockX = quartX * 4L;
        long blockZ = quartZ * 4L;
        long deltaX = blockX - this.centerX;
        long deltaZ = blockZ - this.centerZ;
        return deltaX * deltaX + deltaZ * deltaZ <= this.radiusSquared;
    }
}
