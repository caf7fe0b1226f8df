/*
 * Wraps another class_6910, and within 128 blocks of (0, 0) pulls delegate values below -0.49 up
 * toward -0.49. The pull is full at the centre and fades smoothly to nothing at the edge. Values
 * at or above -0.49, and any value 128 or more blocks away, pass through unchanged. The codec
 * reads the delegate from an argument field, and method_40469 rebuilds the wrapper around the
 * visited delegate, so the adjustment stays in place after that transformation.
 */
package talvolio.mournpathdata;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_6910;
import net.minecraft.class_7243;

public final class RiverlessOffsetFunction implements class_6910 {

    private static final double CENTER_X = 0.0;
    private static final double CENTER_Z = 0.0;
    private static final double FADE_RADIUS = 128.0;
    private static final double MIN_OFFSET_NEAR_SPAWN = -0.49;

    public static final MapCodec<RiverlessOffsetFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    class_6910.field_37059.fieldOf("argument")
                            .forGetter(function -> function.delegate)
            )
            .apply(instance, RiverlessOffsetFunction::new));

    private final class_6910 delegate;

    public RiverlessOffsetFunction(class_6910 delegate) {
        this.delegate = delegate;
    }

    @Override
    public double method_40464(class_6910.class_6912 pos) {
        double raw = delegate.method_40464(pos);
        
        double dx = pos.comp_371() - CENTER_X;
        double dz = pos.comp_373() - CENTER_Z;
        double dist = Math.sqrt(dx*dx + dz*dz);

        if (dist >= FADE_RADIUS) return raw;

        // Smoothstep of t = 1 - dist / 128: dist 0 gives strength 1, dist 64 gives t 0.5 and
        // strength 0.5, and dist 96 gives t 0.25 and strength 0.15625.
        double t = 1.0 - (dist / FADE_RADIUS);
        double strength = t * t * (3.0 - 2.0 * t);

        if (raw >= MIN_OFFSET_NEAR_SPAWN) return raw;

        // Linear blend toward the floor: raw -1.0 at dist 64 becomes -1.0 + 0.51 * 0.5 = -0.745,
        // and at the centre the result is exactly -0.49.
        return raw + (MIN_OFFSET_NEAR_SPAWN - raw) * strength;
    }

    @Override
    public void method_40470(double[] densities, class_6910.class_6911 applier) {
        applier.method_40478(densities, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        return visitor.apply(new RiverlessOffsetFunction(delegate.method_40469(visitor)));
    }

    @Override
    public double comp_377() {
        // Passed through unchanged, because beyond the fade radius delegate values are returned as
        // they are.
        return delegate.comp_377();
    }

    @Override
    public double comp_378() {
        // Raised to at least -0.49, since a value below -0.49 near the centre can be lifted to
        // exactly -0.49.
        return Math.max(delegate.comp_378(), MIN_OFFSET_NEAR_SPAWN);
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return class_7243.method_42116(CODEC);
    }
}
