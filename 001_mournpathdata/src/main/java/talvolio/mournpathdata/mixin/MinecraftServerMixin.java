/*
 * Wraps the sampler call inside MinecraftServer.method_27901 that yields a block position for
 * spawn setup, so the level's biome source decides which path supplies that position.
 */
package talvolio.mournpathdata.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import talvolio.mournpathdata.DrySpawnSelector;
import talvolio.mournpathdata.RadialBiomeSource;

import net.minecraft.class_11545;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.class_6544;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    // Radial worlds pick their spawn through DrySpawnSelector instead of the vanilla spawn search.
    @WrapOperation(
        method = "method_27901",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_6544$class_6552;method_39165()Lnet/minecraft/class_2338;"
        )
    )
    private static class_2338 mournpathdata$centerRadialSpawnSearch(
        class_6544.class_6552 sampler,
        Operation<class_2338> original,
        class_3218 level,
        class_5268 levelData,
        boolean generateBonusChest,
        boolean debugWorld,
        class_11545 loadListener
    ) {
        // The biome source is reached through level.method_14178().method_12129(); only a
        // RadialBiomeSource diverts the search, and in that case the sampler call is skipped
        // entirely.
        if (level.method_14178().method_12129().method_12098() instanceof RadialBiomeSource) {
            return DrySpawnSelector.select(level);
        }

        // Any other biome source gets the unchanged call with the same sampler, so those worlds
        // keep their usual spawn.
        return original.call(sampler);
    }
}
