/*
 * Every 20 server ticks, once a route exists, places any missing route structure templates. It
 * rebuilds targets from the branch planner plus an optional church at a sampled anchor, and skips
 * indices already set in RouteStructureData. For each target whose centre chunk passes the loaded
 * check, it places the template at surface height and records the index. Stored bits are positions
 * in this list, so a change in its order or length makes them refer to other targets.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RouteStructureLifecycle {
	private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/route_structures");
	private static final int CHECK_INTERVAL = 20;

	private RouteStructureLifecycle() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(RouteStructureLifecycle::tick);
	}

	private static void tick(MinecraftServer server) {
		// The tick counter modulo 20 lets only one tick in twenty run the check.
		if (server.method_3780() % CHECK_INTERVAL != 0) {
			return;
		}
		class_3218 level = server.method_30002();
		RoadPathData path = RoadPathData.get(level);
		if (!path.hasRoute()) {
			return;
		}
		RouteStructureData data = RouteStructureData.get(level);
		List<Target> targets = targets(path);
		for (int index = 0; index < targets.size(); index++) {
			if (data.installed(index)) {
				continue;
			}
			Target target = targets.get(index);
			// Y is 0 because only x and z are used, for the chunk check and the height query.
			class_2338 centre = new class_2338(
					(int) StrictMath.round(target.x()),
					0,
					(int) StrictMath.round(target.z())
			);
			if (!level.method_14178().method_12123(
					centre.method_10263() >> 4,
					centre.method_10260() >> 4
			)) {
				continue;
			}
			// A false result leaves the bit clear, so the target is tried again at the next check.
			// A missing template is logged each time.
			if (install(server, level, target, centre)) {
				data.markInstalled(index);
				level.method_17983().method_125();
			}
		}
	}

	private static List<Target> targets(RoadPathData path) {
		List<Target> targets = new ArrayList<>();
		for (RoadBranchPlanner.Branch branch : RoadBranchPlanner.plan(path)) {
			targets.add(new Target(branch.id(), branch.endX(), branch.endZ(), branch.structure()));
		}
		// The church is added after all branch targets, so its index depends on the branch count.
		RouteAnchorSampler.sample(path, path.routeLength())
				.ifPresent(anchor -> targets.add(new Target(
						"small_white_church",
						anchor.x(),
						anchor.z(),
						class_2960.method_60655(Mournpathroads.MOD_ID, "small_white_church")
				)));
		return List.copyOf(targets);
	}

	private static boolean install(
			MinecraftServer server,
			class_3218 level,
			Target target,
			class_2338 centre
	) {
		Optional<class_3499> optional = server.method_27727().method_15094(target.template());
		if (optional.isEmpty()) {
			LOGGER.error("Route structure template {} is missing", target.template());
			return false;
		}
		class_3499 template = optional.orElseThrow();
		class_2382 size = template.method_15160();
		int surfaceY = level.method_8624(
				class_2902.class_2903.field_13203,
				centre.method_10263(),
				centre.method_10260()
		);
		// Subtracting half the size centres the footprint on the target. A width of 9 moves the
		// origin 4 blocks back.
		class_2338 origin = new class_2338(
				centre.method_10263() - size.method_10263() / 2,
				surfaceY,
				centre.method_10260() - size.method_10260() / 2
		);
		class_3492 settings = new class_3492()
				.method_15131(true)
				.method_16184(new class_3793(List.of(
						class_2246.field_10465,
						class_2246.field_10499
				)));
		// Block update flags for the placement.
		boolean placed = template.method_15172(
				level,
				origin,
				origin,
				settings,
				level.method_8409(),
				50
		);
		if (placed) {
			LOGGER.info("Installed route structure {} at {} from template {}",
					target.id(),
					origin,
					target.template()
			);
		}
		return placed;
	}

	private record Target(String id, double x, double z, class_2960 template) {
	}
}
