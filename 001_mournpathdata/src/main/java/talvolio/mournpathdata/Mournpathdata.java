/*
 * Mod entry point. It registers RiverlessOffsetFunction.CODEC and RadialBiomeSource.CODEC under
 * mournpathdata:riverless_offset and mournpathdata:radial, and hooks up the DocumentOpenTracker
 * and GreatSilence listeners. On server start, if the Overworld generator uses RadialBiomeSource,
 * it moves the world spawn to the top of column (0, 0).
 */
package talvolio.mournpathdata;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5217;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mournpathdata implements ModInitializer {
	public static final String MOD_ID = "mournpathdata";

	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Registering during initialisation lets data that names these ids be decoded later.
		class_2378.method_10230(
				class_7923.field_41160,
				class_2960.method_60655(MOD_ID, "riverless_offset"),
				RiverlessOffsetFunction.CODEC
		);

		class_2378.method_10230(
				class_7923.field_41156,
				class_2960.method_60655(MOD_ID, "radial"),
				RadialBiomeSource.CODEC
		);

        DocumentOpenTracker.register();
        GreatSilence.register();

        // Runs once the server has started, so the Overworld and its generator exist; a different
        // biome source only logs a warning and leaves the spawn untouched.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            class_3218 overworld = server.method_30002();

            if (overworld.method_14178().method_12129().method_12098() instanceof RadialBiomeSource) {
                LOGGER.info("Radial biome source is active for the Overworld");
                // Load the centre chunk before reading its height
                overworld.method_8497(0, 0);

                // The height is read at block (0, 0), the biome source's default centre, once that
                // chunk is loaded.
                int spawnY = overworld.method_8624(class_2902.class_2903.field_13203, 0, 0);

                class_2338 spawnAtCenter = new class_2338(0, spawnY, 0);

                // Yaw and pitch are both 0, and the spawn is rewritten on every server start, not
                // only the first.
                server.method_74943(class_5217.class_12064.method_74895(class_1937.field_25179, spawnAtCenter, 0f, 0f));
                LOGGER.info("World spawn aligned with the radial region center at {}", spawnAtCenter);

            } else {
                LOGGER.warn("The Overworld is not using mournpathdata:radial; create a new world with the Normal preset");
            }
        });
	}
}
