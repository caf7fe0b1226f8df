// Stand-in for Minecraft's density function types and codec (part of the stand-in host, not the real game).
package net.minecraft.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6910;
import net.minecraft.class_7243;
import net.minecraft.class_7923;

public final class DensityFunctions {
    public static final Codec<class_6910> FUNCTION_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_6910, T>> decode(DynamicOps<T> ops, T input) {
            Optional<Number> number = ops.getNumberValue(input).result();
            if (number.isPresent()) {
                return DataResult.success(Pair.of(new Constant(number.get().doubleValue()), input));
            }
            Optional<String> reference = ops.getStringValue(input).result();
            if (reference.isPresent()) {
                // A string reference is resolved at once by named() into its own copy of the
                // function, where Minecraft's codec keeps it as a registry holder linked by name.
                return class_2960.CODEC.parse(ops, input).flatMap(DensityFunctions::named).map(f -> Pair.of(f, input));
            }
            return ops.getMap(input).flatMap(map -> {
                T typeValue = map.get("type");
                if (typeValue == null) {
                    return DataResult.error(() -> "Density function has no type: " + input);
                }
                return class_2960.CODEC.parse(ops, typeValue).flatMap(type -> {
                    MapCodec<? extends class_6910> codec = class_7923.field_41160.method_10223(type);
                    if (codec == null) {
                        return DataResult.error(() -> "Unknown density function type: " + type);
                    }
                    return codec.decode(ops, map).map(f -> Pair.of((class_6910) f, input));
                });
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(class_6910 input, DynamicOps<T> ops, T prefix) {
            if (input instanceof Constant constant) {
                return DataResult.success(ops.createDouble(constant.value));
            }
            MapCodec<class_6910> codec = (MapCodec<class_6910>) input.method_41062().codec();
            class_2960 type = class_7923.field_41160.method_10221(codec);
            return codec.codec().encodeStart(ops, input)
                    .flatMap(map -> ops.mergeToMap(map, ops.createString("type"), ops.createString(String.valueOf(type))));
        }
    };

    static final MapCodec<Constant> CONSTANT = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.DOUBLE.fieldOf("argument").forGetter(Constant::value)).apply(i, Constant::new));
    static final MapCodec<Add> ADD = RecordCodecBuilder.mapCodec(i -> i.group(
            FUNCTION_CODEC.fieldOf("argument1").forGetter(Add::a),
            FUNCTION_CODEC.fieldOf("argument2").forGetter(Add::b)).apply(i, Add::new));
    static final MapCodec<Gradient> GRADIENT = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("from_y").forGetter(Gradient::fromY),
            Codec.INT.fieldOf("to_y").forGetter(Gradient::toY),
            Codec.DOUBLE.fieldOf("from_value").forGetter(Gradient::fromValue),
            Codec.DOUBLE.fieldOf("to_value").forGetter(Gradient::toValue)).apply(i, Gradient::new));
    static final MapCodec<Offset> OFFSET_NOISE = MapCodec.unit(new Offset(0L));

    private DensityFunctions() {}

    public static void bootstrap() {
        class_2378.method_10230(class_7923.field_41160, id("constant"), CONSTANT);
        class_2378.method_10230(class_7923.field_41160, id("add"), ADD);
        class_2378.method_10230(class_7923.field_41160, id("y_clamped_gradient"), GRADIENT);
        class_2378.method_10230(class_7923.field_41160, id("overworld_offset_noise"), OFFSET_NOISE);
    }

    private static class_2960 id(String path) { return class_2960.method_60655("minecraft", path); }

    /** A named function: the data file data/ns/worldgen/density_function/path.json on the class path, else a builtin. */
    public static DataResult<class_6910> named(class_2960 id) {
        // Functions are looked up only on the class path, so data packs in a world folder are
        // never consulted, unlike Minecraft's resource loading.
        String resource = "data/" + id.method_12836() + "/worldgen/density_function/" + id.method_12832() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                return FUNCTION_CODEC.parse(JsonOps.INSTANCE, json);
            }
        } catch (java.io.IOException | RuntimeException e) {
            return DataResult.error(() -> "Failed to read " + resource + ": " + e);
        }
        // The builtin overworld, overworld_large_biomes and overworld_amplified functions share one formula here.
        boolean builtin = id.method_12836().equals("minecraft") && id.method_12832().matches("overworld(_large_biomes|_amplified)?/(offset|depth)");
        if (builtin && id.method_12832().endsWith("/offset")) {
            return DataResult.success(new Offset(0L));
        }
        if (builtin) {
            return DataResult.success(new Add(new Gradient(-64, 320, 1.5, -1.5), new Offset(0L)));
        }
        return DataResult.error(() -> "Unknown density function: " + id);
    }

    /** Binds every seeded function to the world seed, as NoiseConfig does. */
    public static class_6910 bind(class_6910 function, long seed) {
        return function.method_40469(f -> f instanceof Offset ? new Offset(seed) : f);
    }

    abstract static class Simple implements class_6910 {
        @Override
        public void method_40470(double[] densities, class_6911 applier) { applier.method_40478(densities, this); }

        @Override
        public class_6910 method_40469(class_6915 visitor) { return visitor.apply(this); }
    }

    record Constant(double value) implements class_6910 {
        public double method_40464(class_6912 pos) { return value; }
        public void method_40470(double[] densities, class_6911 applier) { java.util.Arrays.fill(densities, value); }
        public class_6910 method_40469(class_6915 visitor) { return visitor.apply(this); }
        public double comp_377() { return value; }
        public double comp_378() { return value; }
        public class_7243<Constant> method_41062() { return class_7243.method_42116(CONSTANT); }
    }

    record Add(class_6910 a, class_6910 b) implements class_6910 {
        public double method_40464(class_6912 pos) { return a.method_40464(pos) + b.method_40464(pos); }
        public void method_40470(double[] densities, class_6911 applier) { applier.method_40478(densities, this); }
        public class_6910 method_40469(class_6915 visitor) { return visitor.apply(new Add(a.method_40469(visitor), b.method_40469(visitor))); }
        public double comp_377() { return a.comp_377() + b.comp_377(); }
        public double comp_378() { return a.comp_378() + b.comp_378(); }
        public class_7243<Add> method_41062() { return class_7243.method_42116(ADD); }
    }

    record Gradient(int fromY, int toY, double fromValue, double toValue) implements class_6910 {
        public double method_40464(class_6912 pos) {
            double t = Math.min(Math.max((pos.comp_372() - fromY) / (double) (toY - fromY), 0), 1);
            return fromValue + (toValue - fromValue) * t;
        }
        public void method_40470(double[] densities, class_6911 applier) { applier.method_40478(densities, this); }
        public class_6910 method_40469(class_6915 visitor) { return visitor.apply(this); }
        public double comp_377() { return Math.min(fromValue, toValue); }
        public double comp_378() { return Math.max(fromValue, toValue); }
        public class_7243<Gradient> method_41062() { return class_7243.method_42116(GRADIENT); }
    }

    /** minecraft:overworld/offset: smooth seeded noise around -0.48 (about -0.66..-0.30). */
    static final class Offset extends Simple {
        private final Noise noise;

        Offset(long seed) { this.noise = new Noise(seed ^ 0x6F66667365744CL, 320.0, 3); }

        /**
         * Minecraft's overworld offset is a spline over continentalness, erosion and ridges
         * noises; here it is a single seeded noise.
         */
        public double method_40464(class_6912 pos) { return -0.48 + 0.3 * noise.sample(pos.comp_371(), pos.comp_373()); }
        public double comp_377() { return -0.78; }
        public double comp_378() { return -0.18; }
        public class_7243<Offset> method_41062() { return class_7243.method_42116(OFFSET_NOISE); }
    }
}
