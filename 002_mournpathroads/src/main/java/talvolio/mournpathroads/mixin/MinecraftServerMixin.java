package talvolio.mournpathroads.mixin;

import talvolio.mournpathroads.RoadPathData;

import net.minecraft.class_11545;
import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Миксин вызывает RoadPathData.compute() при загрузке мира:
 *
 * 1. НОВЫЙ МИР: перед поиском позиции спавна в чанке.
 *
 * 2. СУЩЕСТВУЮЩИЙ МИР: при создании уровней сервера, для основного мира.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {

    /**
     * Shadowed so the mixin can call the server's own method_30002 to get the level to compute.
     */
    @Shadow
    public abstract class_3218 method_30002();

    // --- 1. Перед поиском позиции спавна ---
    @Inject(
        method = "method_27901",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_5322;method_29196(Lnet/minecraft/class_3218;Lnet/minecraft/class_1923;)Lnet/minecraft/class_2338;"
        )
    )
    private static void beforeFirstSpawnChunkGenerated(
            class_3218 level,
            class_5268 levelData,
            boolean generateBonusChest,
            boolean debugWorld,
            class_11545 loadListener,
            CallbackInfo ci) {
        // For a new world this runs just before the spawn position is searched in a chunk, so road
        // data for that level is computed first.
        RoadPathData.compute(level);
    }

    // --- 2. При создании уровней, перед отметкой мира как инициализированного ---
    @Inject(
        method = "method_3786",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_5268;method_223(Z)V"
        )
    )
    private void afterWorldSpawnSelected(CallbackInfo ci) {
        // Runs just before method_223 is invoked, computing data for the level returned by
        // method_30002.
        RoadPathData.compute(method_30002());
    }
}
