/*
 * Converts saved story-location data to and from its serialized form with DataFixerUpper codecs,
 * and checks each location and the whole layout in both directions. On decode, STORED_CODEC reads
 * the raw fields, and decodeStored then checks the schema version, the invalid marker, the road
 * fingerprint, and either the legacy or the current layout rules before it builds
 * StoryLocationData. encodeStored applies the same checks in reverse and always writes the current
 * schema version. validateEntries runs validateLocation on every entry and rejects duplicate ids
 * or roles, while validateLayout matches the layout state against the list's shape. CODEC wraps
 * all of this so that unreadable input becomes the invalid marker.
 */
package talvolio.mournpathroads;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

final class StoryLocationCodec {
    /**
     * A location id must start with a lowercase letter or digit, followed by letters, digits,
     * underscores, dots or hyphens. For example, "mill_2" matches, while "_mill" and "Mill" do
     * not.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("[a-z0-9][a-z0-9_.-]*");
    /**
     * A variant is a namespace token, a colon, then a path that may also contain slashes. For
     * example, "mournpath:station/small" matches, while a value with no colon fails.
     */
    private static final Pattern VARIANT_PATTERN = Pattern.compile("[a-z0-9][a-z0-9_.-]*:[a-z0-9][a-z0-9_./-]*");
    /**
     * matches() is used against this pattern, so the fingerprint must be exactly sixteen lowercase
     * hex digits, and uppercase digits are rejected.
     */
    private static final Pattern FINGERPRINT_PATTERN = Pattern.compile("[0-9a-f]{16}");

    private StoryLocationCodec() {
    }

    /**
     * Decoding upper-cases the string with Locale.ROOT before Enum.valueOf, so "start_station" and
     * "START_STATION" both decode. Encoding always writes the lowercase constant name. The root
     * locale keeps the case mapping independent of the machine's default locale.
     */
    private static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type, String description) {
        return Codec.STRING.comapFlatMap(
                value -> {
                    // Enum.valueOf throws IllegalArgumentException for an unknown name, so the
                    // catch turns a typo in saved data into a DataResult error instead of an
                    // exception during load.
                    try {
                        return DataResult.success(
                                Enum.valueOf(type, value.toUpperCase(Locale.ROOT))
                        );
                    } catch (IllegalArgumentException exception) {
                        return error("Unknown " + description + ": " + value);
                    }
                },
                value -> value.name().toLowerCase(Locale.ROOT)
        );
    }

    private static final Codec<StoryLocationData.Role> ROLE_CODEC =
            enumCodec(StoryLocationData.Role.class, "story location role");

    private static final Codec<StoryLocationData.State> STATE_CODEC =
            enumCodec(StoryLocationData.State.class, "story location state");

    private static final Codec<StoryLocationData.LayoutState> LAYOUT_STATE_CODEC =
            enumCodec(StoryLocationData.LayoutState.class, "story layout state");

    private static final Codec<StoryLocationData.Facing> FACING_CODEC =
            enumCodec(StoryLocationData.Facing.class, "story location facing");

    /**
     * Every coordinate is a required int field, so a position missing x, y or z fails to decode.
     */
    private static final Codec<StoryLocationData.Position> POSITION_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.fieldOf("x").forGetter(StoryLocationData.Position::x),
                    Codec.INT.fieldOf("y").forGetter(StoryLocationData.Position::y),
                    Codec.INT.fieldOf("z").forGetter(StoryLocationData.Position::z)
            ).apply(instance, StoryLocationData.Position::new));

    /**
     * The string bounds here reject bad lengths at field level. A variant needs at least three
     * characters, because the shortest namespaced form such as "a:b" is three long. The flatXmap
     * then runs validateLocation on both decode and encode, so a location that breaks the rules
     * can neither be read nor written.
     */
    private static final Codec<StoryLocationData.Location> LOCATION_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.string(1, StoryLocationData.MAX_ID_LENGTH).fieldOf("id").forGetter(StoryLocationData.Location::id),
                    ROLE_CODEC.fieldOf("role").forGetter(StoryLocationData.Location::role),
                    Codec.string(3, StoryLocationData.MAX_ID_LENGTH)
                            .fieldOf("variant")
                            .forGetter(StoryLocationData.Location::variant),
                    Codec.INT.fieldOf("contentVersion")
                            .forGetter(StoryLocationData.Location::contentVersion),
                    Codec.DOUBLE.fieldOf("routeDistance")
                            .forGetter(StoryLocationData.Location::routeDistance),
                    POSITION_CODEC.fieldOf("origin")
                            .forGetter(StoryLocationData.Location::origin),
                    POSITION_CODEC.fieldOf("entrance")
                            .forGetter(StoryLocationData.Location::entrance),
                    POSITION_CODEC.fieldOf("safePosition")
                            .forGetter(StoryLocationData.Location::safePosition),
                    FACING_CODEC.fieldOf("facing")
                            .forGetter(StoryLocationData.Location::facing),
                    Codec.INT.fieldOf("width")
                            .forGetter(StoryLocationData.Location::width),
                    Codec.INT.fieldOf("depth")
                            .forGetter(StoryLocationData.Location::depth),
                    Codec.INT.fieldOf("height")
                            .forGetter(StoryLocationData.Location::height),
                    STATE_CODEC.fieldOf("state")
                            .forGetter(StoryLocationData.Location::state),
                    Codec.string(1, StoryLocationData.MAX_REASON_LENGTH)
                            .fieldOf("blockedReason")
                            .forGetter(StoryLocationData.Location::blockedReason)
            ).apply(instance, StoryLocationData.Location::new))
                    .flatXmap(
                            StoryLocationCodec::validateLocation,
                            StoryLocationCodec::validateLocation
                    );

    /**
     * Mirrors the serialized shape exactly, before any check across fields has run. decodeStored
     * and encodeStored convert between it and StoryLocationData.
     */
    private record StoredData(
            int schemaVersion,
            boolean invalid,
            String roadFingerprint,
            StoryLocationData.LayoutState layoutState,
            List<StoryLocationData.Location> locations
    ) {
    }

    /**
     * The fingerprint length may range from the unbound marker's length up to 16, so both the
     * marker and a bound fingerprint pass this first filter. layoutState is optional and defaults
     * to EMPTY, so schema-1 data without that field still decodes.
     */
    private static final Codec<StoredData> STORED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.fieldOf("schemaVersion")
                            .forGetter(StoredData::schemaVersion),
                    Codec.BOOL.fieldOf("invalid")
                            .forGetter(StoredData::invalid),
                    Codec.string(StoryLocationData.UNBOUND_ROAD.length(), 16)
                            .fieldOf("roadFingerprint")
                            .forGetter(StoredData::roadFingerprint),
                    LAYOUT_STATE_CODEC.optionalFieldOf(
                            "layoutState",
                            StoryLocationData.LayoutState.EMPTY
                    ).forGetter(StoredData::layoutState),
                    Codec.list(LOCATION_CODEC, 0, StoryLocationData.MAX_LOCATION_COUNT)
                            .fieldOf("locations")
                            .forGetter(StoredData::locations)
            ).apply(instance, StoredData::new));

    /**
     * A failure in either direction of the flatXmap makes the whole decode or encode fail, and
     * CODEC then handles it.
     */
    private static final Codec<StoryLocationData> CURRENT_CODEC =
            STORED_CODEC.flatXmap(
                    StoryLocationCodec::decodeStored,
                    StoryLocationCodec::encodeStored
            );

    // Anything that fails to decode falls back to the invalid marker instead of failing the load.
    static final Codec<StoryLocationData> CODEC =
            Codec.withAlternative(
                    CURRENT_CODEC,
                    Codec.PASSTHROUGH,
                    ignored -> StoryLocationData.invalidData()
            );

    /**
     * Tells a real road fingerprint apart from the unbound marker or any malformed value.
     */
    static boolean isBoundFingerprint(String fingerprint) {
        return FINGERPRINT_PATTERN.matcher(fingerprint).matches();
    }

    /**
     * The checks run in order and return the first failing message. On success, the same location
     * instance is returned. The length checks repeat the codec bounds because validateEntries and
     * isCompleteLayout call this directly on values that were never decoded.
     */
    static DataResult<StoryLocationData.Location> validateLocation(
            StoryLocationData.Location location
    ) {
        if (location.id().length() > StoryLocationData.MAX_ID_LENGTH
                || !TOKEN_PATTERN.matcher(location.id()).matches()) {
            return error("Story location id must be a lowercase token");
        }

        if (location.variant().length() > StoryLocationData.MAX_ID_LENGTH
                || !VARIANT_PATTERN.matcher(location.variant()).matches()) {
            return error("Story location variant must be a lowercase namespaced id");
        }

        if (location.contentVersion() < 1) {
            return error("Story location content version must be positive");
        }
        if (!Double.isFinite(location.routeDistance()) || location.routeDistance() < 0.0) {
            return error("Story location route distance must be finite and nonnegative");
        }

        // Origin, entrance and safe position must all have a y inside the supported range, bounds
        // included.
        for (StoryLocationData.Position position : List.of(
                location.origin(),
                location.entrance(),
                location.safePosition()
        )) {
            if (position.y() < StoryLocationData.MIN_SUPPORTED_Y
                    || position.y() > StoryLocationData.MAX_SUPPORTED_Y) {
                return error("Story location position is outside supported build height");
            }
        }

        if (!validDimension(location.width())
                || !validDimension(location.depth())
                || !validDimension(location.height())) {
            return error("Story location dimensions must be within supported bounds");
        }

        // The allowed offset is the larger horizontal dimension plus 16 blocks. For width 9 and
        // depth 13 the limit is 29, and for height 7 the vertical limit is 23. An entrance 29
        // blocks along x from the origin passes, but one 30 blocks away fails.
        int horizontalLimit = StrictMath.max(
                location.width(),
                location.depth()
        ) + 16;
        int verticalLimit = location.height() + 16;
        if (!isNearOrigin(
                        location.origin(),
                        location.entrance(),
                        horizontalLimit,
                        verticalLimit
                )
                || !isNearOrigin(
                        location.origin(),
                        location.safePosition(),
                        horizontalLimit,
                        verticalLimit
                )) {
            return error(
                    "Story location positions are inconsistent with its bounded footprint"
            );
        }

        // No single entry may carry INVALID, because that state is kept only for unreadable saves.
        if (location.state() == StoryLocationData.State.INVALID) {
            return error("INVALID is reserved for unreadable saved location data");
        }
        if (location.blockedReason().length() > StoryLocationData.MAX_REASON_LENGTH) {
            return error("Story location blocked reason is too long");
        }
        // A BLOCKED entry needs a non-blank reason other than "none", and every other state must
        // hold exactly "none". For example, BLOCKED with "none" fails, and PLANNED with "cave-in"
        // fails.
        if (location.state() == StoryLocationData.State.BLOCKED) {
            if (location.blockedReason().equals("none")
                    || location.blockedReason().isBlank()) {
                return error("Blocked story location must record a reason");
            }
        } else if (!location.blockedReason().equals("none")) {
            return error("Unblocked story location must use the canonical 'none' reason");
        }
        return DataResult.success(location);
    }

    /**
     * Both bounds are inclusive, so 1 and MAX_DIMENSION are accepted while 0 and negative values
     * are not.
     */
    private static boolean validDimension(int value) {
        return value >= 1
                && value <= StoryLocationData.MAX_DIMENSION;
    }

    /**
     * Each axis is checked on its own, so the allowed region is a box around the origin, not a
     * sphere. The differences are computed as long values, so coordinates near the int limits
     * cannot overflow before abs is taken.
     */
    private static boolean isNearOrigin(
            StoryLocationData.Position origin,
            StoryLocationData.Position position,
            int horizontalLimit,
            int verticalLimit
    ) {
        return StrictMath.abs((long) position.x() - origin.x()) <= horizontalLimit
                && StrictMath.abs((long) position.z() - origin.z()) <= horizontalLimit
                && StrictMath.abs((long) position.y() - origin.y()) <= verticalLimit;
    }

    /**
     * Only the current and legacy schema versions are accepted. Any other number becomes an error,
     * which CODEC then turns into the invalid marker.
     */
    private static DataResult<StoryLocationData> decodeStored(StoredData stored) {
        if (stored.schemaVersion() != StoryLocationData.SCHEMA_VERSION
                && stored.schemaVersion() != StoryLocationData.LEGACY_SCHEMA_VERSION) {
            return error(
                    "Unsupported story location schema version: "
                            + stored.schemaVersion()
            );
        }
        // The invalid flag is accepted only in its canonical form: the unbound road, an EMPTY
        // layout and no locations. Any other combination is rejected instead of being trusted.
        if (stored.invalid()) {
            if (stored.roadFingerprint().equals(StoryLocationData.UNBOUND_ROAD)
                    && stored.layoutState() == StoryLocationData.LayoutState.EMPTY
                    && stored.locations().isEmpty()) {
                return DataResult.success(StoryLocationData.invalidData());
            }
            return error("Invalid story location data is not canonical");
        }
        // An unbound road must have no locations. Any other fingerprint must be sixteen lowercase
        // hex digits.
        if (stored.roadFingerprint().equals(StoryLocationData.UNBOUND_ROAD)) {
            if (!stored.locations().isEmpty()) {
                return error("Unbound story location data must be empty");
            }
        } else if (!isBoundFingerprint(stored.roadFingerprint())) {
            return error("Invalid road fingerprint");
        }

        // Schema 1 had no layout state; it is inferred from the stored entries.
        if (stored.schemaVersion() == StoryLocationData.LEGACY_SCHEMA_VERSION) {
            // The legacy path ignores the stored layoutState, which was defaulted to EMPTY when
            // absent, and derives the state from the entries instead.
            return validateLegacyEntries(stored.locations())
                    .map(locations -> StoryLocationData.validData(
                            stored.roadFingerprint(),
                            inferredLegacyState(locations),
                            locations
                    ));
        }
        // On the current path the entries are checked before the layout, so validateLayout always
        // receives the validated, copied list.
        return validateEntries(stored.locations())
                .flatMap(locations -> validateLayout(
                        stored.layoutState(),
                        locations
                ).map(ignored -> StoryLocationData.validData(
                        stored.roadFingerprint(),
                        stored.layoutState(),
                        locations
                )));
    }

    /**
     * Applies the same canonical-form and fingerprint checks as decodeStored, so anything written
     * here can be read back. The current schema version is always written, so legacy data loaded
     * and then saved is stored in the new schema.
     */
    private static DataResult<StoredData> encodeStored(StoryLocationData data) {
        if (data.isInvalid()) {
            if (data.roadFingerprint().equals(StoryLocationData.UNBOUND_ROAD)
                    && data.layoutState() == StoryLocationData.LayoutState.EMPTY
                    && data.locations().isEmpty()) {
                return DataResult.success(new StoredData(
                        StoryLocationData.SCHEMA_VERSION,
                        true,
                        StoryLocationData.UNBOUND_ROAD,
                        StoryLocationData.LayoutState.EMPTY,
                        List.of()
                ));
            }
            return error("Invalid story location data is not canonical");
        }
        if (data.roadFingerprint().equals(StoryLocationData.UNBOUND_ROAD)) {
            if (!data.locations().isEmpty()) {
                return error("Unbound story location data must be empty");
            }
        } else if (!isBoundFingerprint(data.roadFingerprint())) {
            return error("Invalid road fingerprint");
        }

        return validateEntries(data.locations())
                .flatMap(locations -> validateLayout(data.layoutState(), locations)
                        .map(ignored -> new StoredData(
                                StoryLocationData.SCHEMA_VERSION,
                                false,
                                data.roadFingerprint(),
                                data.layoutState(),
                                locations
                        )));
    }

    /**
     * The structural check runs first so that its message wins. After it, a legacy save may hold
     * at most one location, which must be a START_STATION that is not RESERVED. The structural
     * result is returned because it carries the copied list.
     */
    private static DataResult<List<StoryLocationData.Location>> validateLegacyEntries(
            List<StoryLocationData.Location> locations
    ) {
        DataResult<List<StoryLocationData.Location>> structural =
                validateEntries(locations);
        if (structural.error().isPresent()) {
            return structural;
        }
        if (locations.size() > 1
                || locations.stream().anyMatch(location ->
                        location.role() != StoryLocationData.Role.START_STATION
                                || location.state() == StoryLocationData.State.RESERVED)) {
            return error("Legacy story data may contain only the initial station");
        }
        return structural;
    }

    /**
     * This works only after validateLegacyEntries, which guarantees zero or one entry. No entry
     * maps to EMPTY, and the single station maps to START_ONLY.
     */
    private static StoryLocationData.LayoutState inferredLegacyState(
            List<StoryLocationData.Location> locations
    ) {
        return locations.isEmpty()
                ? StoryLocationData.LayoutState.EMPTY
                : StoryLocationData.LayoutState.START_ONLY;
    }

    /**
     * EMPTY requires no entries. Every other state needs a first entry that is a concrete
     * START_STATION, and START_ONLY allows only that entry. Any state other than EMPTY or
     * START_ONLY falls through to the full-route check below.
     */
    private static DataResult<StoryLocationData.LayoutState> validateLayout(
            StoryLocationData.LayoutState state,
            List<StoryLocationData.Location> locations
    ) {
        if (state == StoryLocationData.LayoutState.EMPTY) {
            return locations.isEmpty()
                    ? DataResult.success(state)
                    : error("EMPTY story layout must not contain locations");
        }
        if (locations.isEmpty()
                || locations.getFirst().role()
                != StoryLocationData.Role.START_STATION
                || locations.getFirst().state()
                == StoryLocationData.State.RESERVED) {
            return error("Story layout must begin with a concrete initial station");
        }
        if (state == StoryLocationData.LayoutState.START_ONLY) {
            return locations.size() == 1
                    ? DataResult.success(state)
                    : error("START_ONLY story layout must contain exactly one location");
        }

        // A complete route holds the start station plus one entry per planner role. For example,
        // four ordered roles require five locations.
        List<StoryLocationData.Role> roles = StoryRouteSitePlanner.orderedRoles();
        if (locations.size() != roles.size() + 1) {
            return error("COMPLETE story layout has the wrong location count");
        }
        // Route distance must rise strictly from the start station onward. Distances 0.0, 40.0,
        // 85.5 pass, but 40.0 followed by 40.0 fails. Slot index i is compared with location i +
        // 1, because the start station sits at position 0.
        double previousDistance = locations.getFirst().routeDistance();
        for (int index = 0; index < roles.size(); index++) {
            StoryLocationData.Location location = locations.get(index + 1);
            // Only a RESERVED entry keeps the reservation shape; a planned or later entry keeps
            // its slot's role.
            boolean slotMatches = location.state() == StoryLocationData.State.RESERVED
                    ? StoryRouteSitePlanner.hasCanonicalReservationShape(index, location)
                    : location.role() == roles.get(index);
            if (!slotMatches || location.routeDistance() <= previousDistance) {
                return error("COMPLETE story layout contains an invalid route reservation");
            }
            previousDistance = location.routeDistance();
        }
        return DataResult.success(state);
    }

    /**
     * Reports only success or failure: every error message is dropped, and the layout is checked
     * as COMPLETE whatever state the caller holds.
     */
    static boolean isCompleteLayout(List<StoryLocationData.Location> locations) {
        return validateEntries(locations)
                .flatMap(entries -> validateLayout(
                        StoryLocationData.LayoutState.COMPLETE,
                        entries
                ))
                .result()
                .isPresent();
    }

    /**
     * The entries are checked in list order and the first failure stops the scan. Ids and roles
     * must both be unique across the list. The copied list is returned, so later changes to the
     * caller's list cannot change validated data.
     */
    private static DataResult<List<StoryLocationData.Location>> validateEntries(
            List<StoryLocationData.Location> locations
    ) {
        if (locations.size() > StoryLocationData.MAX_LOCATION_COUNT) {
            return error("Story location count exceeds schema limit");
        }

        Set<String> ids = new HashSet<>();
        Set<StoryLocationData.Role> roles = new HashSet<>();
        for (StoryLocationData.Location location : locations) {
            DataResult<StoryLocationData.Location> validation =
                    validateLocation(location);
            if (validation.error().isPresent()) {
                // The error is rebuilt from its message because the validation result is typed to
                // a single Location, while this method returns a list.
                return error(validation.error().orElseThrow().message());
            }
            if (!ids.add(location.id())) {
                return error("Duplicate story location id: " + location.id());
            }
            if (!roles.add(location.role())) {
                return error("Duplicate story location role: " + location.role());
            }
        }

        return DataResult.success(List.copyOf(locations));
    }

    /**
     * Wraps a fixed message in the supplier that DataResult.error expects, and its generic type
     * lets every check return a result of any type.
     */
    private static <T> DataResult<T> error(String message) {
        return DataResult.error(() -> message);
    }
}
