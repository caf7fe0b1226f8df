/*
 * Decides whether the six route sites after the start station can be reserved or already match,
 * and returns a Status with the affected locations. ensure checks both records, recomputes the
 * road fingerprint and inspects the start station. Then it either compares existing sites with a
 * fresh sampling or creates new placeholders and hands them to reserveAll. create rounds each
 * sampled anchor to block coordinates and builds one-block RESERVED entries.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2350;

/**
 * Reserves the ordered story sites along a bound road by sampling route
 * anchors at fixed fractions of the route length.
 */
public final class StoryRouteSitePlanner {
	/**
	 * Order matters: index i here is slot i for hasCanonicalReservationShape, reserveAll and
	 * matchesExpected. Fractions are of the route length, e.g. a 400-block route targets
	 * rest_stop_one at 100 and the monastery at 400.
	 */
	private static final List<SiteSpec> SITES = List.of(
			new SiteSpec("rest_stop_one", StoryLocationData.Role.REST_STOP_ONE, 0.25D),
			new SiteSpec("first_reader_encounter", StoryLocationData.Role.FIRST_READER_ENCOUNTER, 0.375D),
			new SiteSpec("rest_stop_two", StoryLocationData.Role.REST_STOP_TWO, 0.50D),
			new SiteSpec("watcher_encounter", StoryLocationData.Role.WATCHER_ENCOUNTER, 0.625D),
			new SiteSpec("rest_stop_three", StoryLocationData.Role.REST_STOP_THREE, 0.75D),
			new SiteSpec("monastery", StoryLocationData.Role.MONASTERY, 1.0D)
	);
	// Variant used for the one-block placeholder reservations.
	static final String ANCHOR_VARIANT = "mournpathroads:route_anchor_v1";

	static final int CONTENT_VERSION = 1;

	private StoryRouteSitePlanner() {
	}

	/**
	 * RETRY means the data is not ready yet, UNCHANGED means the existing sites match, and INVALID
	 * means the records conflict.
	 */
	public enum Status {
		RESERVED,
		UNCHANGED,
		RETRY,
		INVALID
	}

	public record Result(Status status, List<StoryLocationData.Location> locations) {
		public Result {
			Objects.requireNonNull(status, "status");
			locations = List.copyOf(locations);
		}
	}

	/**
	 * Invalid records or a fingerprint mismatch give INVALID, while a missing route or a
	 * non-finite or non-positive length gives RETRY so the call can be repeated later.
	 */
	static Result ensure(RoadPathData path, StoryLocationData story) {
		Objects.requireNonNull(path, "path");
		Objects.requireNonNull(story, "story");
		if (path.isInvalid() || story.isInvalid()) {
			return result(Status.INVALID);
		}
		if (!path.hasRoute() || !Double.isFinite(path.routeLength()) || path.routeLength() <= 0.0D) {
			return result(Status.RETRY);
		}
		Optional<String> fingerprint = RoadFingerprint.compute(path);
		if (fingerprint.isEmpty() || !story.matchesRoad(fingerprint.orElseThrow())) {
			return result(Status.INVALID);
		}
		StoryLocationData.Location start = story.find(StoryLocationData.Role.START_STATION);
		// A missing start station is only retryable while the layout is still EMPTY; any later
		// stage without one is inconsistent.
		if (start == null) {
			return story.layoutState() == StoryLocationData.LayoutState.EMPTY
					? result(Status.RETRY)
					: result(Status.INVALID);
		}
		// Route sites are not reserved behind a blocked, reserved or invalid
		// start station.
		if (start.state() == StoryLocationData.State.BLOCKED
				|| start.state() == StoryLocationData.State.RESERVED
				|| start.state() == StoryLocationData.State.INVALID) {
			return result(Status.INVALID);
		}
		List<StoryLocationData.Location> existing = story.locations().stream()
				.filter(location -> location.role() != StoryLocationData.Role.START_STATION)
				.toList();
		// Existing sites are accepted only when the layout is COMPLETE, all six are present and
		// they agree with a fresh sampling; the existing list is returned either way. The size
		// check runs first, so matchesExpected can index both lists safely.
		if (!existing.isEmpty()) {
			return story.layoutState() == StoryLocationData.LayoutState.COMPLETE
					&& existing.size() == SITES.size()
					&& matchesExpected(path, existing)
					? new Result(Status.UNCHANGED, existing)
					: new Result(Status.INVALID, existing);
		}
		// With no route sites yet, reservation is allowed only from START_ONLY.
		if (story.layoutState() != StoryLocationData.LayoutState.START_ONLY) {
			return result(Status.INVALID);
		}
		Optional<List<StoryLocationData.Location>> reservations = create(path);
		if (reservations.isEmpty()) {
			return result(Status.RETRY);
		}
		List<StoryLocationData.Location> created = reservations.orElseThrow();
		// reserveAll can still refuse, e.g. when its whole-layout check fails, and that maps to
		// INVALID.
		return story.reserveAll(created)
				? new Result(Status.RESERVED, created)
				: result(Status.INVALID);
	}

	public static List<StoryLocationData.Role> orderedRoles() {
		return SITES.stream().map(SiteSpec::role).toList();
	}

	static List<String> orderedIds() {
		return SITES.stream().map(SiteSpec::id).toList();
	}

	/**
	 * An out-of-range index yields false rather than throwing.
	 */
	static boolean hasCanonicalReservationShape(int index, StoryLocationData.Location location) {
		return index >= 0
				&& index < SITES.size()
				// Role and id are fixed per slot; coordinates, distance and
				// facing are not checked here.
				&& location.role() == SITES.get(index).role()
				&& location.id().equals(SITES.get(index).id())
				&& location.state() == StoryLocationData.State.RESERVED
				&& location.variant().equals(ANCHOR_VARIANT)
				&& location.contentVersion() == CONTENT_VERSION
				&& location.origin().equals(location.entrance())
				&& location.origin().equals(location.safePosition())
				&& location.width() == 1
				&& location.depth() == 1
				&& location.height() == 1;
	}

	/**
	 * Returns empty if any single anchor cannot be sampled, so a partial list is never produced.
	 * The stored distance is the anchor's distanceAlongRoute, not the computed target.
	 */
	private static Optional<List<StoryLocationData.Location>> create(RoadPathData path) {
		ArrayList<StoryLocationData.Location> reservations = new ArrayList<>(SITES.size());
		for (SiteSpec site : SITES) {
			double distance = path.routeLength() * site.fraction();
			Optional<RouteAnchorSampler.Anchor> sampled = RouteAnchorSampler.sample(path, distance);
			if (sampled.isEmpty()) {
				return Optional.empty();
			}
			RouteAnchorSampler.Anchor anchor = sampled.orElseThrow();
			StoryLocationData.Position position = new StoryLocationData.Position(
					rounded(anchor.x()),
					rounded(anchor.y()),
					rounded(anchor.z())
			);
			reservations.add(StoryLocationData.Location.reserved(
					site.id(),
					site.role(),
					ANCHOR_VARIANT,
					CONTENT_VERSION,
					anchor.distanceAlongRoute(),
					position,
					facing(anchor.direction())
			));
		}
		return Optional.of(List.copyOf(reservations));
	}

	/**
	 * Compares by index. Still-reserved sites must equal the fresh placeholder in every field,
	 * while upgraded or advanced sites need only the same content version and exactly the same
	 * route distance, which upgrade preserves.
	 */
	private static boolean matchesExpected(RoadPathData path, List<StoryLocationData.Location> existing) {
		Optional<List<StoryLocationData.Location>> expected = create(path);
		if (expected.isEmpty()) {
			return false;
		}
		List<StoryLocationData.Location> wanted = expected.orElseThrow();
		for (int index = 0; index < wanted.size(); index++) {
			StoryLocationData.Location anchor = wanted.get(index);
			StoryLocationData.Location actual = existing.get(index);
			if (!anchor.id().equals(actual.id()) || anchor.role() != actual.role()) {
				return false;
			}
			// A still-reserved site must match the freshly sampled anchor exactly.
			if (actual.state() == StoryLocationData.State.RESERVED && !anchor.equals(actual)) {
				return false;
			}
			if (actual.state() != StoryLocationData.State.RESERVED
					&& (actual.contentVersion() != anchor.contentVersion()
					|| Double.compare(actual.routeDistance(), anchor.routeDistance()) != 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps the four horizontal class_2350 constants to Facing; any other direction throws.
	 */
	private static StoryLocationData.Facing facing(class_2350 direction) {
		return switch (direction) {
			case field_11043 -> StoryLocationData.Facing.NORTH;
			case field_11034 -> StoryLocationData.Facing.EAST;
			case field_11035 -> StoryLocationData.Facing.SOUTH;
			case field_11039 -> StoryLocationData.Facing.WEST;
			default -> throw new IllegalArgumentException("Story route anchor must face horizontally");
		};
	}

	/**
	 * StrictMath.round rounds half up, so 12.5 gives 13 and -12.5 gives -12; results outside int
	 * range throw instead of wrapping.
	 */
	private static int rounded(double value) {
		long rounded = StrictMath.round(value);
		if (rounded < Integer.MIN_VALUE || rounded > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Story route anchor is outside integer coordinates");
		}
		return (int) rounded;
	}

	private static Result result(Status status) {
		return new Result(status, List.of());
	}

	private record SiteSpec(String id, StoryLocationData.Role role, double fraction) {
	}
}
