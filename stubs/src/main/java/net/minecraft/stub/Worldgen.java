// Stand-in for Minecraft's world-gen data (part of the stand-in host): builtin biomes, the overworld parameter
// list, type dispatch and the world preset read from the class path.
package net.minecraft.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_8197;

public final class Worldgen {
    public static final class_2378<class_1959> BIOMES = new class_2378<>(class_5321.ofRegistry(id("worldgen/biome")));
    public static final class_2378<class_8197> PARAMETER_LISTS =
            new class_2378<>(class_5321.ofRegistry(id("worldgen/multi_noise_biome_source_parameter_list")));

    static {
        // name, temperature, humidity, continentalness, erosion, weirdness
        Object[][] biomes = {
                {"plains", 0.0f, 0.0f, 0.4f, 0.0f, 0.0f}, {"desert", 0.7f, -0.5f, 0.4f, 0.0f, 0.0f},
                {"savanna", 0.45f, -0.25f, 0.4f, 0.2f, 0.0f}, {"forest", 0.0f, 0.35f, 0.4f, 0.0f, 0.2f},
                {"taiga", -0.45f, 0.2f, 0.4f, 0.0f, 0.0f}, {"swamp", 0.3f, 0.6f, 0.1f, 0.4f, 0.0f},
                {"river", 0.0f, 0.0f, 0.0f, 0.0f, 0.6f}, {"ocean", 0.0f, 0.0f, -0.6f, 0.0f, 0.0f},
        };
        // Unlike Minecraft, which registers many more overworld biomes, this stub registers only
        // the eight in the table above, and each is placed at a single parameter point.
        List<Pair<class_6544.class_4762, class_6880<class_1959>>> entries = new ArrayList<>();
        for (Object[] b : biomes) {
            class_2960 biomeId = id((String) b[0]);
            class_2378.method_10230(BIOMES, biomeId, new class_1959(biomeId.toString()));
            entries.add(Pair.of(new class_6544.class_4762((float) b[1], (float) b[2], (float) b[3], (float) b[4], (float) b[5]),
                    BIOMES.entry(biomeId)));
        }
        class_2378.method_10230(PARAMETER_LISTS, id("overworld"), new class_8197(new class_6544.class_6547<>(entries)));
    }

    private Worldgen() {}

    static class_2960 id(String path) { return class_2960.method_60655("minecraft", path); }

    /** A codec that reads "type" and decodes the rest of the map with the registered map codec. */
    public static <E> Codec<E> dispatch(class_2378<MapCodec<? extends E>> registry, Function<E, MapCodec<? extends E>> codecOf) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T type = map.get("type");
                    if (type == null) {
                        return DataResult.error(() -> "Missing type in " + input);
                    }
                    return class_2960.CODEC.parse(ops, type).flatMap(typeId -> {
                        MapCodec<? extends E> codec = registry.method_10223(typeId);
                        return codec == null
                                ? DataResult.error(() -> "Unknown type " + typeId)
                                : codec.decode(ops, map).map(value -> Pair.of((E) value, input));
                    });
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                MapCodec<E> codec = (MapCodec<E>) codecOf.apply(input);
                return codec.codec().encodeStart(ops, input).flatMap(map -> ops.mergeToMap(map, ops.createString("type"),
                        ops.createString(String.valueOf(registry.method_10221(codec)))));
            }
        };
    }

    /** Reads data/ns/path from the class path as JSON, or null when absent. */
    public static JsonElement readJson(String resource) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to read " + resource, e);
        }
    }

    /** The Overworld noise settings id: the preset data file's, else builtin (normal: minecraft:overworld; else the type's own id). */
    public static class_2960 overworldSettings(String levelType) {
        class_2960 type = class_2960.method_60654(levelType);
        JsonElement preset = readJson("data/" + type.method_12836() + "/worldgen/world_preset/" + type.method_12832() + ".json");
        if (preset != null) {
            return class_2960.method_60654(preset.getAsJsonObject().getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
                    .getAsJsonObject("generator").get("settings").getAsString());
        }
        return type.method_12832().equals("normal") ? id("overworld") : type;
    }

    /**
     * The Overworld biome source for a level type: the preset's data file (data/ns/worldgen/world_preset/path.json)
     * when one is on the class path, else the builtin multi-noise source.
     */
    public static class_1966 overworldBiomeSource(String levelType) {
        class_2960 type = class_2960.method_60654(levelType);
        JsonElement preset = readJson("data/" + type.method_12836() + "/worldgen/world_preset/" + type.method_12832() + ".json");
        JsonElement source = new JsonParser().parse("{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:overworld\"}");
        if (preset != null) {
            JsonObject generator = preset.getAsJsonObject().getAsJsonObject("dimensions")
                    .getAsJsonObject("minecraft:overworld").getAsJsonObject("generator");
            source = generator.get("biome_source");
        }
        return class_1966.CODEC.parse(JsonOps.INSTANCE, source).getOrThrow(IllegalStateException::new);
    }
}
