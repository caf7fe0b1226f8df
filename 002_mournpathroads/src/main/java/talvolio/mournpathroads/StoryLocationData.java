/*
 * Holds the saved story-site layout for one road: a binding fingerprint, a layout stage and an
 * immutable list of locations, stored through TYPE with CODEC. The lifecycle starts with bindRoad
 * on an unbound, empty record. Then plan or block records the start station, moving EMPTY to
 * START_ONLY. Then reserveAll adds the route sites, moving START_ONLY to COMPLETE, after which
 * upgrade, blockReserved and transition change single entries. Each mutator validates through
 * StoryLocationCodec, swaps in a fresh immutable list, calls method_80 and returns true. A failed
 * precondition returns false with nothing changed, while data that fails validation throws
 * IllegalArgumentException.
 */
package talvolio.mournpathroads;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_3218;

public final class StoryLocationData extends class_18 {
	static final int SCHEMA_VERSION = 2;
	static final int LEGACY_SCHEMA_VERSION = 1;
	static final int MIN_SUPPORTED_Y = -64;
	static final int MAX_SUPPORTED_Y = 319;
	static final int MAX_LOCATION_COUNT = 256;
	static final int MAX_ID_LENGTH = 64;
	static final int MAX_REASON_LENGTH = 256;
	static final int MAX_DIMENSION = 128;
	/**
	 * Sentinel fingerprint for no bound road; isBound treats it as unbound, and the no-arg
	 * constructor, emptyData and invalidData all start with it.
	 */
	static final String UNBOUND_ROAD = "unbound";

	static final Codec<StoryLocationData> CODEC = StoryLocationCodec.CODEC;

	/**
	 * Handle used by get: the no-arg constructor supplies a fresh record and CODEC reads and
	 * writes it; the last argument is null.
	 */
	private static final class_10741<StoryLocationData> TYPE = new class_10741<>(
			"story_location_data",
			StoryLocationData::new,
			CODEC,
			null
	);

	/**
	 * Set only by a constructor; an invalid record refuses every mutator and never reports itself
	 * bound.
	 */
	private boolean invalid;
	private String roadFingerprint;
	/**
	 * EMPTY before any start station, START_ONLY with just the start station (planned or blocked),
	 * COMPLETE once reserveAll adds the route sites.
	 */
	private LayoutState layoutState;
	/**
	 * Always an immutable list; mutators assign a new copy rather than editing it, so a list
	 * already returned by locations() does not see later changes.
	 */
	private List<Location> locations;

	/**
	 * Declared in route order; the planner's site list covers every role after START_STATION.
	 */
	public enum Role {
		START_STATION,
		REST_STOP_ONE,
		FIRST_READER_ENCOUNTER,
		REST_STOP_TWO,
		WATCHER_ENCOUNTER,
		REST_STOP_THREE,
		MONASTERY
	}

	public enum State {
		RESERVED,
		PLANNED,
		INSTALLING,
		INSTALLED,
		BLOCKED,
		INVALID
	}

	public enum LayoutState {
		EMPTY,
		START_ONLY,
		COMPLETE
	}

	/**
	 * Unit step on the x/z grid for each facing; NORTH moves toward negative z, so one step from
	 * z=10 lands on z=9.
	 */
	public enum Facing {
		NORTH(0, -1),
		EAST(1, 0),
		SOUTH(0, 1),
		WEST(-1, 0);

		private final int stepX;
		private final int stepZ;

		Facing(int stepX, int stepZ) {
			this.stepX = stepX;
			this.stepZ = stepZ;
		}

		public int stepX() {
			return stepX;
		}

		public int stepZ() {
			return stepZ;
		}
	}

	public record Position(int x, int y, int z) {
	}

	/**
	 * The compact constructor only rejects null references; ranges and shape are checked by
	 * StoryLocationCodec.validateLocation, which every factory and mutator runs.
	 */
	public record Location(
			String id,
			Role role,
			String variant,
			int contentVersion,
			double routeDistance,
			Position origin,
			Position entrance,
			Position safePosition,
			Facing facing,
			int width,
			int depth,
			int height,
			State state,
			String blockedReason
	) {
		public Location {
			Objects.requireNonNull(id, "id");
			Objects.requireNonNull(role, "role");
			Objects.requireNonNull(variant, "variant");
			Objects.requireNonNull(origin, "origin");
			Objects.requireNonNull(entrance, "entrance");
			Objects.requireNonNull(safePosition, "safePosition");
			Objects.requireNonNull(facing, "facing");
			Objects.requireNonNull(state, "state");
			Objects.requireNonNull(blockedReason, "blockedReason");
		}

		/**
		 * Builds a PLANNED entry with the reason "none" and throws IllegalArgumentException if
		 * validation fails.
		 */
		public static Location planned(
				String id,
				Role role,
				String variant,
				int contentVersion,
				double routeDistance,
				Position origin,
				Position entrance,
				Position safePosition,
				Facing facing,
				int width,
				int depth,
				int height
		) {
			return StoryLocationCodec.validateLocation(new Location(
							id,
							role,
							variant,
							contentVersion,
							routeDistance,
							origin,
							entrance,
							safePosition,
							facing,
							width,
							depth,
							height,
							State.PLANNED,
							"none"
					))
					.getOrThrow(IllegalArgumentException::new);
		}

		/**
		 * Builds a one-block RESERVED placeholder whose origin, entrance and safe position are all
		 * the anchor, the shape the planner's canonical check expects.
		 */
		public static Location reserved(
				String id,
				Role role,
				String variant,
				int contentVersion,
				double routeDistance,
				Position anchor,
				Facing facing
		) {
			return StoryLocationCodec.validateLocation(new Location(
							id,
							role,
							variant,
							contentVersion,
							routeDistance,
							anchor,
							anchor,
							anchor,
							facing,
							1,
							1,
							1,
							State.RESERVED,
							"none"
					))
					.getOrThrow(IllegalArgumentException::new);
		}
	}

	/**
	 * Used by TYPE for a fresh record: unbound, EMPTY and with no locations.
	 */
	StoryLocationData() {
		this.invalid = false;
		this.roadFingerprint = UNBOUND_ROAD;
		this.layoutState = LayoutState.EMPTY;
		this.locations = List.of();
	}

	StoryLocationData(
			boolean invalid,
			String roadFingerprint,
			LayoutState layoutState,
			List<Location> locations
	) {
		this.invalid = invalid;
		this.roadFingerprint = Objects.requireNonNull(roadFingerprint, "roadFingerprint");
		this.layoutState = Objects.requireNonNull(layoutState, "layoutState");
		// List.copyOf yields the immutable list the mutators rely on and rejects null elements.
		this.locations = List.copyOf(locations);
	}

	public boolean isInvalid() {
		return invalid;
	}

	public String roadFingerprint() {
		return roadFingerprint;
	}

	/**
	 * Bound means not invalid and holding a fingerprint other than UNBOUND_ROAD.
	 */
	public boolean isBound() {
		return !invalid && !roadFingerprint.equals(UNBOUND_ROAD);
	}

	public boolean matchesRoad(String fingerprint) {
		return isBound() && roadFingerprint.equals(fingerprint);
	}

	public List<Location> locations() {
		return locations;
	}

	public LayoutState layoutState() {
		return layoutState;
	}

	/**
	 * Returns the first entry with the role, or null when no entry has it.
	 */
	public Location find(Role role) {
		Objects.requireNonNull(role, "role");
		return locations.stream()
				.filter(location -> location.role() == role)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Binding is one-way. A bound record succeeds only for its own fingerprint and is never
	 * rebound, and an unbound record that already has locations is refused. For example, when
	 * bound to "abc", bindRoad("abc") returns true with no change and bindRoad("xyz") returns
	 * false.
	 */
	boolean bindRoad(String fingerprint) {
		Objects.requireNonNull(fingerprint, "fingerprint");
		if (invalid || !StoryLocationCodec.isBoundFingerprint(fingerprint)) {
			return false;
		}
		if (isBound()) {
			return roadFingerprint.equals(fingerprint);
		}
		if (!locations.isEmpty()) {
			return false;
		}
		roadFingerprint = fingerprint;
		method_80();
		return true;
	}

	/**
	 * Only the first entry goes in this way: the record must be bound and EMPTY, the entry must be
	 * the start station, and neither its id nor its role may already be present.
	 */
	boolean plan(Location location) {
		Objects.requireNonNull(location, "location");
		if (!isBound()
				|| layoutState != LayoutState.EMPTY
				|| location.role() != Role.START_STATION
				|| locations.stream().anyMatch(existing -> existing.id().equals(location.id())
				|| existing.role() == location.role())) {
			return false;
		}

		// Bad data or a non-PLANNED entry throws instead of returning false, so false always means
		// a wrong stage or a duplicate.
		Location validated = StoryLocationCodec.validateLocation(location).getOrThrow(IllegalArgumentException::new);
		if (validated.state() != State.PLANNED) {
			throw new IllegalArgumentException("A new story location must start in PLANNED state");
		}
		ArrayList<Location> updated = new ArrayList<>(locations);
		updated.add(validated);
		locations = List.copyOf(updated);
		// START_ONLY makes reserveAll the next allowed layout step.
		layoutState = LayoutState.START_ONLY;
		method_80();
		return true;
	}

	/**
	 * All-or-nothing: either every reservation is appended and the layout becomes COMPLETE, or
	 * nothing changes. It needs exactly the start station present and one reservation per planner
	 * role, given in planner order.
	 */
	boolean reserveAll(List<Location> reservations) {
		Objects.requireNonNull(reservations, "reservations");
		if (!isBound()
				|| layoutState != LayoutState.START_ONLY
				|| locations.size() != 1
				|| locations.getFirst().role() != Role.START_STATION
				|| reservations.size() != StoryRouteSitePlanner.orderedRoles().size()) {
			return false;
		}
		Set<String> newIds = new HashSet<>();
		Set<Role> newRoles = new HashSet<>();
		ArrayList<Location> validated = new ArrayList<>(reservations.size());
		for (int index = 0; index < reservations.size(); index++) {
			Location reservation = Objects.requireNonNull(reservations.get(index), "reservation");
			Location entry = StoryLocationCodec.validateLocation(reservation)
					.getOrThrow(IllegalArgumentException::new);
			// Each reservation must have the canonical shape for its slot and
			// must not repeat an id or role already present.
			if (!StoryRouteSitePlanner.hasCanonicalReservationShape(index, entry)
					|| !newIds.add(entry.id())
					|| !newRoles.add(entry.role())
					|| locations.stream().anyMatch(existing -> existing.id().equals(entry.id())
					|| existing.role() == entry.role())) {
				return false;
			}
			validated.add(entry);
		}
		ArrayList<Location> updated = new ArrayList<>(locations);
		updated.addAll(validated);
		// The whole-layout check in StoryLocationCodec must also pass before anything is
		// committed.
		if (!StoryLocationCodec.isCompleteLayout(updated)) {
			return false;
		}
		locations = List.copyOf(updated);
		layoutState = LayoutState.COMPLETE;
		method_80();
		return true;
	}

	/**
	 * Replaces a RESERVED placeholder with a real PLANNED design. Role, content version, route
	 * distance and facing must equal the reservation's, while position and size may change.
	 */
	boolean upgrade(String id, Location planned) {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(planned, "planned");
		if (!isBound()
				|| layoutState != LayoutState.COMPLETE
				|| planned.state() != State.PLANNED
				// A planned proposal may not use the reservation anchor variant.
				|| planned.variant().equals(StoryRouteSitePlanner.ANCHOR_VARIANT)) {
			return false;
		}
		// Only an entry with this id that is still RESERVED is replaced; if there is none, the
		// result is false.
		for (int index = 0; index < locations.size(); index++) {
			Location current = locations.get(index);
			if (!current.id().equals(id) || current.state() != State.RESERVED) {
				continue;
			}
			if (current.role() != planned.role()
					|| current.contentVersion() != planned.contentVersion()
					|| Double.compare(current.routeDistance(), planned.routeDistance()) != 0
					// The facing sampled at reservation must be kept.
					|| current.facing() != planned.facing()) {
				return false;
			}
			Location validated = StoryLocationCodec.validateLocation(planned)
					.getOrThrow(IllegalArgumentException::new);
			ArrayList<Location> copy = new ArrayList<>(locations);
			copy.set(index, validated);
			locations = List.copyOf(copy);
			method_80();
			return true;
		}
		return false;
	}

	/**
	 * Marks a still-RESERVED route site BLOCKED with a non-blank reason, keeping all its other
	 * fields.
	 */
	boolean blockReserved(String id, String blockedReason) {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(blockedReason, "blockedReason");
		if (!isBound() || layoutState != LayoutState.COMPLETE || blockedReason.isBlank()) {
			return false;
		}
		for (int index = 0; index < locations.size(); index++) {
			Location current = locations.get(index);
			if (!current.id().equals(id) || current.state() != State.RESERVED) {
				continue;
			}
			Location blocked = StoryLocationCodec.validateLocation(new Location(
							current.id(),
							current.role(),
							current.variant(),
							current.contentVersion(),
							current.routeDistance(),
							current.origin(),
							current.entrance(),
							current.safePosition(),
							current.facing(),
							current.width(),
							current.depth(),
							current.height(),
							State.BLOCKED,
							blockedReason
					))
					.getOrThrow(IllegalArgumentException::new);
			ArrayList<Location> copy = new ArrayList<>(locations);
			copy.set(index, blocked);
			locations = List.copyOf(copy);
			method_80();
			return true;
		}
		return false;
	}

	/**
	 * Stores a start-station proposal that could not be placed as BLOCKED and still advances the
	 * layout to START_ONLY, so the planner later finds a blocked start.
	 */
	boolean block(Location proposedLocation, String blockedReason) {
		Objects.requireNonNull(proposedLocation, "proposedLocation");
		Objects.requireNonNull(blockedReason, "blockedReason");
		if (!isBound()
				|| layoutState != LayoutState.EMPTY
				// Only the start station can be recorded as blocked before
				// the route reservations exist.
				|| proposedLocation.role() != Role.START_STATION
				|| locations.stream().anyMatch(existing -> existing.id().equals(proposedLocation.id())
				|| existing.role() == proposedLocation.role())) {
			return false;
		}
		// Unlike the checks above, a wrong state throws rather than returning false.
		if (proposedLocation.state() != State.PLANNED) {
			throw new IllegalArgumentException("A blocked proposal must start in PLANNED state");
		}

		Location blocked = StoryLocationCodec.validateLocation(new Location(
						proposedLocation.id(),
						proposedLocation.role(),
						proposedLocation.variant(),
						proposedLocation.contentVersion(),
						proposedLocation.routeDistance(),
						proposedLocation.origin(),
						proposedLocation.entrance(),
						proposedLocation.safePosition(),
						proposedLocation.facing(),
						proposedLocation.width(),
						proposedLocation.depth(),
						proposedLocation.height(),
						State.BLOCKED,
						blockedReason
				))
				.getOrThrow(IllegalArgumentException::new);
		ArrayList<Location> updated = new ArrayList<>(locations);
		updated.add(blocked);
		locations = List.copyOf(updated);
		layoutState = LayoutState.START_ONLY;
		method_80();
		return true;
	}

	/**
	 * Works like a compare-and-set: it succeeds only if the entry with this id is currently in
	 * expected. Its guards are the invalid flag and isAllowedTransition, not the binding or layout
	 * stage.
	 */
	boolean transition(String id, State expected, State next, String blockedReason) {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(expected, "expected");
		Objects.requireNonNull(next, "next");
		Objects.requireNonNull(blockedReason, "blockedReason");
		if (invalid || !isAllowedTransition(expected, next)) {
			return false;
		}
		for (int index = 0; index < locations.size(); index++) {
			Location current = locations.get(index);
			if (!current.id().equals(id) || current.state() != expected) {
				continue;
			}
			Location updated = StoryLocationCodec.validateLocation(new Location(
							current.id(),
							current.role(),
							current.variant(),
							current.contentVersion(),
							current.routeDistance(),
							current.origin(),
							current.entrance(),
							current.safePosition(),
							current.facing(),
							current.width(),
							current.depth(),
							current.height(),
							next,
							blockedReason
					))
					.getOrThrow(IllegalArgumentException::new);
			ArrayList<Location> copy = new ArrayList<>(locations);
			copy.set(index, updated);
			locations = List.copyOf(copy);
			method_80();
			return true;
		}
		return false;
	}

	/**
	 * PLANNED may go to INSTALLING or BLOCKED, and INSTALLING to INSTALLED or BLOCKED. RESERVED,
	 * INSTALLED, BLOCKED and INVALID have no outgoing move here.
	 */
	private static boolean isAllowedTransition(State expected, State next) {
		return (expected == State.PLANNED && (next == State.INSTALLING || next == State.BLOCKED))
				|| (expected == State.INSTALLING && (next == State.INSTALLED || next == State.BLOCKED));
	}

	static StoryLocationData emptyData() {
		return new StoryLocationData(false, UNBOUND_ROAD, LayoutState.EMPTY, List.of());
	}

	/**
	 * Derives the stage from the list: empty gives EMPTY, a lone start-station entry gives
	 * START_ONLY, and anything else gives COMPLETE, e.g. the start station plus six route sites.
	 */
	static StoryLocationData validData(String roadFingerprint, List<Location> locations) {
		LayoutState state = locations.isEmpty()
				? LayoutState.EMPTY
				: locations.size() == 1 && locations.getFirst().role() == Role.START_STATION
				? LayoutState.START_ONLY
				: LayoutState.COMPLETE;
		return new StoryLocationData(false, roadFingerprint, state, locations);
	}

	static StoryLocationData validData(String roadFingerprint, LayoutState layoutState, List<Location> locations) {
		return new StoryLocationData(false, roadFingerprint, layoutState, locations);
	}

	static StoryLocationData invalidData() {
		return new StoryLocationData(true, UNBOUND_ROAD, LayoutState.EMPTY, List.of());
	}

	/**
	 * A null level yields a fresh invalid record, on which every mutator returns false; otherwise
	 * the record is fetched from the level via TYPE.
	 */
	public static StoryLocationData get(class_3218 level) {
		return level == null ? invalidData() : level.method_17983().method_17924(TYPE);
	}
}
