// Stand-in for Minecraft's feature placement (part of the stand-in host): the placed features added through
// BiomeModifications, read from data/<ns>/worldgen/placed_feature -> configured_feature -> the feature registry,
// run once on each new chunk in generation-step order.
package net.minecraft.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3218;
import net.minecraft.class_6796;
import net.minecraft.class_7923;

/**
 * Only features added through BiomeModifications are placed; the biomes' own vanilla features
 * never run here.
 */
public final class Features {
    private static final Map<class_2960, class_6796> PLACED = new HashMap<>();

    private Features() {}

    public static void place(class_3218 world, class_2791 chunk) {
        int x = chunk.getPos().getStartX(), z = chunk.getPos().getStartZ();
        // One biome is sampled at the chunk's centre, where Minecraft takes every biome present in
        // the chunk.
        var biome = world.method_14178().method_12129().method_12098()
                .method_38109((x + 8) >> 2, 0, (z + 8) >> 2, world.method_14178().method_41248().sampler());
        BiomeModifications.additions().stream()
                .sorted(Comparator.comparing(BiomeModifications.Addition::step))
                .filter(addition -> addition.selector().test(new BiomeSelectionContext(biome)))
                .forEach(addition -> placed(addition.feature().id()).generate(world, new class_2338(x, world.method_31607(), z)));
    }

    @SuppressWarnings("unchecked")
    static synchronized class_6796 placed(class_2960 id) {
        return PLACED.computeIfAbsent(id, key -> {
            JsonObject placed = json("placed_feature", key).getAsJsonObject();
            JsonElement configured = placed.get("feature");
            if (configured.isJsonPrimitive()) {
                configured = json("configured_feature", class_2960.method_60654(configured.getAsString()));
            }
            class_2960 type = class_2960.method_60654(configured.getAsJsonObject().get("type").getAsString());
            class_3031<Object> feature = (class_3031<Object>) class_7923.field_41144.method_10223(type);
            if (feature == null) {
                throw new IllegalStateException("Unknown feature type " + type + " in placed feature " + key);
            }
            Object config = feature.configCodec().parse(JsonOps.INSTANCE, configured.getAsJsonObject().get("config"))
                    .getOrThrow(IllegalStateException::new);
            // The placed feature's placement modifiers are never read, so each feature runs once
            // at the chunk's lowest corner without Minecraft's counts, spreading and filters.
            return new class_6796(feature, config);
        });
    }

    private static JsonElement json(String kind, class_2960 id) {
        JsonElement json = Worldgen.readJson("data/" + id.method_12836() + "/worldgen/" + kind + "/" + id.method_12832() + ".json");
        if (json == null) {
            throw new IllegalStateException("Missing " + kind + " " + id);
        }
        return json;
    }
}
