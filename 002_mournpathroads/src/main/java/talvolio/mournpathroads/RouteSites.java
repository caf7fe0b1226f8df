/*
 * Maps the six route-site roles to a content variant, planner location type, dimensions, setbacks
 * and lateral offsets. It also turns a planner result into a PLANNED location and re-derives a
 * stored site's entrance and safe position. variant, dimensions and type throw for any role that
 * isRouteSite rejects, so callers test isRouteSite first. setbacks and lateralOffsets instead fall
 * back to the general site sets.
 */
package talvolio.mournpathroads;

import java.util.Set;

import net.minecraft.class_2338;

// Content contract of the route site roles: variant, dimensions, setbacks and
// lateral offsets used when planning and checking a site.
final class RouteSites {
	static final String STOP_VARIANT = "mournpathroads:rest_stop_v1";
	static final String ARENA_VARIANT = "mournpathroads:arena_v1";
	static final String RECEIVER_VARIANT = "mournpathroads:monastery_receiver_v1";
	/**
	 * Every planned location is stamped with this value and isInstallable compares against it, so
	 * raising it makes existing stored sites fail that check.
	 */
	static final int CONTENT_VERSION = 1;
	static final InitialStationPlanner.Dimensions STOP_DIMENSIONS =
			new InitialStationPlanner.Dimensions(7, 9, 6);
	static final InitialStationPlanner.Dimensions ARENA_DIMENSIONS =
			new InitialStationPlanner.Dimensions(9, 5, 3);
	static final InitialStationPlanner.Dimensions RECEIVER_DIMENSIONS =
			new InitialStationPlanner.Dimensions(5, 5, 3);
	static final Set<Long> SITE_SETBACKS = Set.of(5L);
	static final Set<Long> SITE_LATERAL_OFFSETS = Set.of(9L, -9L, 13L);
	static final Set<Long> MONASTERY_SETBACKS = Set.of(7L);
	static final Set<Long> MONASTERY_LATERAL_OFFSETS = Set.of(9L, -9L, 13L);

	private RouteSites() {
	}

	static String variant(StoryLocationData.Role role) {
		return switch (role) {
			case REST_STOP_ONE, REST_STOP_TWO, REST_STOP_THREE -> STOP_VARIANT;
			case FIRST_READER_ENCOUNTER, WATCHER_ENCOUNTER -> ARENA_VARIANT;
			case MONASTERY -> RECEIVER_VARIANT;
			default -> throw new IllegalArgumentException("Role is not a route site: " + role);
		};
	}

	static InitialStationPlanner.Dimensions dimensions(StoryLocationData.Role role) {
		return switch (role) {
			case REST_STOP_ONE, REST_STOP_TWO, REST_STOP_THREE -> STOP_DIMENSIONS;
			case FIRST_READER_ENCOUNTER, WATCHER_ENCOUNTER -> ARENA_DIMENSIONS;
			case MONASTERY -> RECEIVER_DIMENSIONS;
			default -> throw new IllegalArgumentException("Role is not a route site: " + role);
		};
	}

	static InitialStationPlanner.LocationType type(StoryLocationData.Role role) {
		return switch (role) {
			case REST_STOP_ONE, REST_STOP_TWO, REST_STOP_THREE ->
					InitialStationPlanner.LocationType.REST_STOP;
			case FIRST_READER_ENCOUNTER, WATCHER_ENCOUNTER ->
					InitialStationPlanner.LocationType.ENCOUNTER;
			case MONASTERY -> InitialStationPlanner.LocationType.MONASTERY;
			default -> throw new IllegalArgumentException("Role is not a route site: " + role);
		};
	}

	static int[] setbackArray(StoryLocationData.Role role) {
		// Set.of has no defined iteration order, so the values are sorted ascending before
		// reaching the planner; for example, {5} gives [5].
		return setbacks(role).stream().mapToInt(Long::intValue).sorted().toArray();
	}

	static int[] lateralArray(StoryLocationData.Role role) {
		// Orders offsets by absolute value, with the negative one first on ties: {9, -9, 13}
		// becomes [-9, 9, 13].
		return lateralOffsets(role).stream()
				.mapToInt(Long::intValue)
				.boxed()
				.sorted((a, b) -> {
					int byMagnitude = Integer.compare(Math.abs(a), Math.abs(b));
					return byMagnitude != 0 ? byMagnitude : Integer.compare(a, b);
				})
				.mapToInt(Integer::intValue)
				.toArray();
	}

	static Set<Long> setbacks(StoryLocationData.Role role) {
		// Any role other than MONASTERY gets the general set, including roles that isRouteSite
		// rejects.
		return role == StoryLocationData.Role.MONASTERY ? MONASTERY_SETBACKS : SITE_SETBACKS;
	}

	static Set<Long> lateralOffsets(StoryLocationData.Role role) {
		return role == StoryLocationData.Role.MONASTERY
				? MONASTERY_LATERAL_OFFSETS : SITE_LATERAL_OFFSETS;
	}

	static boolean isRouteSite(StoryLocationData.Role role) {
		// Names exactly the six roles the switches above accept, so a role passing this check
		// never reaches their default branch.
		return role == StoryLocationData.Role.REST_STOP_ONE
				|| role == StoryLocationData.Role.FIRST_READER_ENCOUNTER
				|| role == StoryLocationData.Role.REST_STOP_TWO
				|| role == StoryLocationData.Role.WATCHER_ENCOUNTER
				|| role == StoryLocationData.Role.REST_STOP_THREE
				|| role == StoryLocationData.Role.MONASTERY;
	}

	// Converts a RESERVED site into its PLANNED form, keeping the id and route
	// distance. Refuses a plan whose type does not match the reserved role.
	static StoryLocationData.Location fromPlan(StoryLocationData.Location reserved,
			InitialStationPlanner.Plan plan) {
		// isRouteSite is checked before type, so short-circuiting stops type from throwing on a
		// non-route role. The caller gets the IllegalArgumentException below instead.
		if (reserved.state() != StoryLocationData.State.RESERVED
				|| !isRouteSite(reserved.role())
				|| type(reserved.role()) != plan.type()) {
			throw new IllegalArgumentException("Plan does not match the reserved route site");
		}
		return StoryLocationData.Location.planned(reserved.id(), reserved.role(),
				variant(reserved.role()), CONTENT_VERSION, reserved.routeDistance(),
				position(plan.origin()), position(plan.entrance()), position(plan.safePosition()),
				reserved.facing(), plan.dimensions().width(), plan.dimensions().depth(),
				plan.dimensions().height());
	}

	// Checks that a persisted site matches the active content: variant, content
	// version, dimensions, and the entrance and safe position derived from its origin.
	static boolean isInstallable(StoryLocationData.Location location) {
		// Checking isRouteSite first keeps variant from throwing, so a non-route role just returns
		// false.
		if (location == null
				|| !isRouteSite(location.role())
				|| !location.variant().equals(variant(location.role()))
				|| location.contentVersion() != CONTENT_VERSION) {
			return false;
		}
		InitialStationPlanner.Dimensions expected = dimensions(location.role());
		if (location.width() != expected.width()
				|| location.depth() != expected.depth()
				|| location.height() != expected.height()) {
			return false;
		}
		// The entrance lies half the width along the lateral step from the origin,
		// one block up; the safe position is two blocks back against the facing.
		StoryLocationData.Facing facing = location.facing();
		StoryLocationData.Facing right = lateralStep(facing);
		// Integer division: width 7 gives 3, width 9 gives 4, width 5 gives 2.
		int halfWidth = location.width() / 2;
		StoryLocationData.Position entrance = new StoryLocationData.Position(
				location.origin().x() + right.stepX() * halfWidth,
				location.origin().y() + 1,
				location.origin().z() + right.stepZ() * halfWidth);
		StoryLocationData.Position safe = new StoryLocationData.Position(
				entrance.x() - facing.stepX() * 2,
				entrance.y(),
				entrance.z() - facing.stepZ() * 2);
		return location.entrance().equals(entrance) && location.safePosition().equals(safe);
	}

	private static StoryLocationData.Facing lateralStep(StoryLocationData.Facing facing) {
		// A switch expression without a default must cover every constant, so Facing has exactly
		// these four. Each maps to the next in the order NORTH, EAST, SOUTH, WEST, wrapping back
		// to NORTH.
		return switch (facing) {
			case NORTH -> StoryLocationData.Facing.EAST;
			case EAST -> StoryLocationData.Facing.SOUTH;
			case SOUTH -> StoryLocationData.Facing.WEST;
			case WEST -> StoryLocationData.Facing.NORTH;
		};
	}

	/**
	 * Copies the block position's three coordinates into a story data Position.
	 */
	private static StoryLocationData.Position position(class_2338 position) {
		return new StoryLocationData.Position(position.method_10263(), position.method_10264(),
				position.method_10260());
	}
}
