/*
 * Checks whether an INSTALLED route site still matches its blueprint in the world. The stored site
 * must pass RouteSites.isInstallable and its geometry must be rebuildable; then every required
 * chunk must be loaded. Next it counts placements whose block state matches exactly, counts
 * approach positions holding field_10056 or the blueprint floor state, and requires the safe
 * position to be clear. World reads go through WorldView, and ServerWorldView adapts a live level.
 */
package talvolio.mournpathroads;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class RouteSiteVerifier {
	private RouteSiteVerifier() {
	}

	public static Result verify(class_3218 level, StoryLocationData story,
			StoryLocationData.Location location, RoadPathData path) {
		if (level == null) {
			return Result.INVALID;
		}
		return verify(new ServerWorldView(level), story, location, path);
	}

	/**
	 * Returns RETRY only for an unloaded required chunk. Any failure before counting returns
	 * INVALID with zero counts.
	 */
	static Result verify(WorldView world, StoryLocationData story,
			StoryLocationData.Location location, RoadPathData path) {
		if (world == null || story == null || location == null || path == null
				|| location.state() != StoryLocationData.State.INSTALLED
				|| !RouteSites.isInstallable(location)) {
			return Result.INVALID;
		}
		Optional<InitialStationRuntimeGeometry.Geometry> restored =
				RouteSiteGeometry.reconstruct(story, location, path);
		if (restored.isEmpty()) {
			return Result.INVALID;
		}
		var geometry = restored.orElseThrow();
		// Runs before any block is read, so the counts never come from unloaded chunks.
		if (geometry.requiredChunks().stream()
				.anyMatch(chunk -> !world.isChunkLoaded(chunk.x(), chunk.z()))) {
			return Result.RETRY;
		}
		final InitialStationBlueprint.Blueprint blueprint;
		try {
			blueprint = RouteSiteBlueprint.create(location);
		} catch (IllegalArgumentException exception) {
			return Result.INVALID;
		}
		// Maps each FLOOR placement's position to its state. If two floor placements share a
		// position, the later one wins.
		Map<class_2338, class_2680> floorStates = new HashMap<>();
		for (InitialStationBlueprint.Placement placement : blueprint.placements()) {
			if (placement.phase() == InitialStationBlueprint.Phase.FLOOR) {
				floorStates.put(placement.position(), placement.state());
			}
		}
		int matchingBlocks = 0;
		for (InitialStationBlueprint.Placement placement : blueprint.placements()) {
			if (world.blockState(placement.position()).equals(placement.state())) {
				matchingBlocks++;
			}
		}
		int matchingApproach = 0;
		for (class_2338 position : geometry.approach()) {
			class_2680 actual = world.blockState(position);
			class_2680 floor = floorStates.get(position);
			// An approach block matches if it is field_10056, or if the blueprint lays a floor
			// there and the block equals that floor state.
			if (actual.method_27852(class_2246.field_10056)
					|| (floor != null && actual.equals(floor))) {
				matchingApproach++;
			}
		}
		class_2338 safe = new class_2338(location.safePosition().x(),
				location.safePosition().y(), location.safePosition().z());
		// The safe position and the position from method_10084 must pass the air test that isAir
		// uses. The position from method_10074 must be solid.
		boolean safeClear = world.blockState(safe).method_26215()
				&& world.blockState(safe.method_10084()).method_26215()
				&& world.isSolid(safe.method_10074());
		boolean complete = blueprint.placements().size() == matchingBlocks
				&& geometry.approach().size() == matchingApproach
				&& safeClear;
		// Example: 120 placements and 8 approach positions, with 119 and 8 matching, give INVALID
		// with 128 expected and 127 matched.
		return new Result(complete ? Status.VERIFIED : Status.INVALID,
				blueprint.placements().size() + geometry.approach().size(),
				matchingBlocks + matchingApproach);
	}

	public enum Status {
		RETRY,
		VERIFIED,
		INVALID
	}

	public record Result(Status status, int expectedBlocks, int matchingBlocks) {
		public static final Result RETRY = new Result(Status.RETRY, 0, 0);
		public static final Result INVALID = new Result(Status.INVALID, 0, 0);

		/**
		 * VERIFIED already requires every block to match, so for it the count comparison always
		 * agrees.
		 */
		public boolean complete() {
			return status == Status.VERIFIED && expectedBlocks == matchingBlocks;
		}
	}

	interface WorldView {
		boolean isChunkLoaded(int chunkX, int chunkZ);

		class_2680 blockState(class_2338 position);

		boolean isAir(class_2338 position);

		boolean isSolid(class_2338 position);
	}

	private static final class ServerWorldView implements WorldView {
		private final class_3218 level;

		private ServerWorldView(class_3218 level) {
			this.level = level;
		}

		@Override
		public boolean isChunkLoaded(int chunkX, int chunkZ) {
			// A chunk counts as loaded when method_21730 returns non-null for its coordinates.
			return level.method_14178().method_21730(chunkX, chunkZ) != null;
		}

		@Override
		public class_2680 blockState(class_2338 position) {
			return level.method_8320(position);
		}

		@Override
		public boolean isAir(class_2338 position) {
			return blockState(position).method_26215();
		}

		@Override
		public boolean isSolid(class_2338 position) {
			return blockState(position).method_26234(level, position);
		}
	}
}
