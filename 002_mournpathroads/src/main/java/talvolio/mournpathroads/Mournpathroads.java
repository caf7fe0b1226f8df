/*
 * Sets up the mod at startup: the road identifier, its placed-feature key and the RoadFeature
 * registration. onInitialize then registers the road distance payload, the tracker and the layout,
 * structure and site lifecycles, and adds the road to every biome.
 */
package talvolio.mournpathroads;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.class_2378;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5321;
import net.minecraft.class_6796;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class Mournpathroads implements ModInitializer {
	public static final String MOD_ID = "mournpathroads";

	public static final class_2960 ROAD_ID = class_2960.method_60655(MOD_ID, "road");
	public static final class_5321<class_6796> ROAD_KEY =
		class_5321.method_29179(class_7924.field_41245, ROAD_ID);
	/**
	 * The feature is registered in the static initializer, when the class loads, not in
	 * onInitialize.
	 */
	public static final class_3031<class_3111> ROAD_FEATURE =
		class_2378.method_10230(class_7923.field_41144, ROAD_ID, new RoadFeature());

	@Override
	public void onInitialize() {
		RoadDistancePayload.register();
		RoadDistanceTracker.register();
		ChurchStoryLayoutLifecycle.register();
		RouteStructureLifecycle.register();
		RouteSiteLifecycle.register();
		// BiomeSelectors.all() places ROAD_KEY at step class_2893.class_2895.field_13171 in every
		// biome.
		BiomeModifications.addFeature(
			BiomeSelectors.all(),
			class_2893.class_2895.field_13171,
			ROAD_KEY
		);
	}
}
