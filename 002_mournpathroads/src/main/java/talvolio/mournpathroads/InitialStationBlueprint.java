/*
 * Turns a start-station story location into block placements, a sign position and four sign lines.
 * create validates the location, then a Builder maps local (width, y, depth) cells to world
 * positions through InitialStationLayout.transform, using the location's origin and facing. The
 * floor, shell and furnishings go through add, which throws when a cell is reused. Interior air
 * comes next through addIfEmpty, so it fills only the cells still free, and the sign is added
 * last. build then reorders everything by Phase, so interior clearing comes first.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2750;
import net.minecraft.class_2756;
import net.minecraft.class_2769;

/** Block placements for the initial station. */
public final class InitialStationBlueprint {
    public static final String VARIANT = "mournpathroads:start_station_v1";
    public static final int CONTENT_VERSION = 1;

    /**
     * Blueprint demands exactly four lines, so the unused ones are empty strings rather than left
     * out.
     */
    public static final List<String> SIGN_LINES = List.of("Станция", "К дороге", "", "");

    /**
     * Placements are sorted into this declaration order. CLEAR_INTERIOR comes first even though
     * its placements are added last.
     */
    public enum Phase {
        CLEAR_INTERIOR,
        FLOOR,
        SHELL,
        FURNISHINGS,
        SIGN
    }

    /** One world-space placement. */
    public record Placement(Phase phase, class_2338 position, class_2680 state) {
        /**
         * A null phase, position or state fails here. The stored position is whatever
         * position.method_10062() returns.
         */
        public Placement {
            phase = Objects.requireNonNull(phase, "phase");
            position = Objects.requireNonNull(position, "position").method_10062();
            state = Objects.requireNonNull(state, "state");
        }
    }

    public record Blueprint(List<Placement> placements, class_2338 signPosition, List<String> signLines) {
        /**
         * The list copies and the four-line and unique-position checks apply to every caller, not
         * only to Builder output.
         */
        public Blueprint {
            placements = List.copyOf(placements);
            signPosition = Objects.requireNonNull(signPosition, "signPosition").method_10062();
            signLines = List.copyOf(signLines);
            if (signLines.size() != 4) {
                throw new IllegalArgumentException("station sign must contain exactly four lines");
            }
            Set<class_2338> positions = new HashSet<>();
            for (Placement placement : placements) {
                if (!positions.add(placement.position())) {
                    throw new IllegalArgumentException("station blueprint contains duplicate positions");
                }
            }
        }
    }

    private InitialStationBlueprint() {
    }

    public static Blueprint create(StoryLocationData.Location location) {
        Objects.requireNonNull(location, "location");
        if (location.role() != StoryLocationData.Role.START_STATION) {
            // Locations in any other role are handed off without this class's validation.
            return RouteSiteBlueprint.create(location);
        }
        validate(location);
        class_2350 facing = direction(location.facing());
        Builder builder = new Builder(location.origin(), facing);
        addFloor(builder);
        addShell(builder);
        addFurnishings(builder, facing);
        addInteriorAir(builder);
        // The sign position is resolved before the sign is added. The sign cell must not have been
        // taken by any earlier step, including the interior air, or add throws.
        class_2338 signPosition = builder.world(InitialStationLayout.SIGN);
        builder.add(Phase.SIGN, InitialStationLayout.SIGN, class_2246.field_10187.method_9564().method_11657(class_2741.field_12481, facing));
        return new Blueprint(builder.build(), signPosition, SIGN_LINES);
    }

    /**
     * Rejects any mismatch in role, id, variant, content version, terminal state or dimensions. It
     * also requires the entrance and safe position to equal the cells derived from origin and
     * facing.
     */
    private static void validate(StoryLocationData.Location location) {
        Objects.requireNonNull(location, "location");
        InitialStationPlanner.Dimensions dimensions = InitialStationPlanner.STATION_V1;
        if (location.role() != StoryLocationData.Role.START_STATION) {
            throw new IllegalArgumentException("station blueprint requires START_STATION role");
        }
        if (!InitialStationLocation.ID.equals(location.id())) {
            throw new IllegalArgumentException("station blueprint requires the canonical start-station id");
        }
        if (!VARIANT.equals(location.variant())) {
            throw new IllegalArgumentException("unsupported initial station variant: " + location.variant());
        }
        if (location.contentVersion() != CONTENT_VERSION) {
            throw new IllegalArgumentException("unsupported initial station content version: " + location.contentVersion());
        }
        if (location.state() == StoryLocationData.State.BLOCKED || location.state() == StoryLocationData.State.INVALID) {
            throw new IllegalArgumentException("terminal story location cannot produce a station blueprint");
        }
        if (location.width() != dimensions.width() || location.depth() != dimensions.depth() || location.height() != dimensions.height()) {
            throw new IllegalArgumentException("initial station dimensions do not match start_station_v1");
        }
        class_2350 facing = direction(location.facing());
        class_2338 origin = blockPos(location.origin());
        // The entrance is local (width / 2, 1, 0) and the safe position is two cells deeper. For
        // width 7 both use column 3.
        class_2338 expectedEntrance = transform(origin, facing, dimensions.width() / 2, 1, 0);
        class_2338 expectedSafe = transform(origin, facing, dimensions.width() / 2, 1, 2);
        if (!expectedEntrance.equals(blockPos(location.entrance()))) {
            throw new IllegalArgumentException("initial station entrance is inconsistent with origin and facing");
        }
        if (!expectedSafe.equals(blockPos(location.safePosition()))) {
            throw new IllegalArgumentException("initial station safe position is inconsistent with origin and facing");
        }
    }

    private static void addFloor(Builder builder) {
        for (int depth = 0; depth < InitialStationPlanner.STATION_V1.depth(); depth++) {
            for (int width = 0; width < InitialStationPlanner.STATION_V1.width(); width++) {
                builder.add(Phase.FLOOR, width, 0, depth, class_2246.field_10056.method_9564());
            }
        }
    }

    /**
     * Builds perimeter walls at y 1 to 3 with corner blocks and windows. It then builds a two-step
     * pitched roof with a ridge at the middle column and fills the end gables at y 4.
     */
    private static void addShell(Builder builder) {
        int lastWidth = InitialStationPlanner.STATION_V1.width() - 1;
        int lastDepth = InitialStationPlanner.STATION_V1.depth() - 1;
        for (int y = 1; y <= 3; y++) {
            for (int depth = 0; depth <= lastDepth; depth++) {
                for (int width = 0; width <= lastWidth; width++) {
                    boolean perimeter = width == 0 || width == lastWidth || depth == 0 || depth == lastDepth;
                    // This leaves a two-high doorway in the front wall at column lastWidth / 2.
                    // For an odd width this matches the entrance column used in validate (width 7
                    // gives 6 / 2 = 3 and 7 / 2 = 3). addFurnishings fills exactly this gap.
                    if (!perimeter || (depth == 0 && width == lastWidth / 2 && (y == 1 || y == 2))) {
                        continue;
                    }
                    class_2680 state;
                    if (isWindow(width, y, depth, lastWidth, lastDepth)) {
                        // Side-wall windows take the facing's axis. Front and back windows take
                        // the axis of facing.method_10170(), so each pane follows its own wall.
                        class_2350.class_2351 wallAxis = depth != 0 && depth != lastDepth
                                ? builder.facing().method_10166()
                                : builder.facing().method_10170().method_10166();
                        state = paneAlong(wallAxis);
                    } else if (isCorner(width, depth, lastWidth, lastDepth)) {
                        state = class_2246.field_10037.method_9564();
                    } else {
                        state = class_2246.field_9975.method_9564();
                    }
                    builder.add(Phase.SHELL, width, y, depth, state);
                }
            }
        }
        // Each roof row pairs opposite directions, one per side. The five y-5 columns (1, 2,
        // middle, lastWidth - 2 and lastWidth - 1) must all differ, or add throws. A width of 5
        // would make columns 2 and lastWidth - 2 collide.
        class_2350 right = builder.facing().method_10170();
        for (int depth = 0; depth <= lastDepth; depth++) {
            builder.add(Phase.SHELL, 0, 4, depth, class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, right.method_10153()));
            builder.add(Phase.SHELL, lastWidth, 4, depth, class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, right));
            builder.add(Phase.SHELL, 1, 5, depth, class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, right.method_10153()));
            builder.add(Phase.SHELL, lastWidth - 1, 5, depth, class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, right));
            builder.add(Phase.SHELL, 2, 5, depth, class_2246.field_10071.method_9564());
            builder.add(Phase.SHELL, lastWidth - 2, 5, depth, class_2246.field_10071.method_9564());
            builder.add(Phase.SHELL, lastWidth / 2, 5, depth, class_2246.field_10037.method_9564().method_11657(class_2741.field_12496, builder.facing().method_10166()));
        }
        // The range runs from 1 to lastWidth - 1 because the edge columns at y 4 were already
        // placed above, and reusing them would throw.
        for (int width = 1; width < lastWidth; width++) {
            builder.add(Phase.SHELL, width, 4, 0, class_2246.field_9975.method_9564());
            builder.add(Phase.SHELL, width, 4, lastDepth, class_2246.field_9975.method_9564());
        }
    }

    /**
     * Windows exist only at y 2: columns 1 and lastWidth - 1 on the front and back walls, and
     * depths 3 and 5 on the side walls.
     */
    private static boolean isWindow(int width, int y, int depth, int lastWidth, int lastDepth) {
        if (y != 2) {
            return false;
        }
        return ((depth == 0 || depth == lastDepth) && (width == 1 || width == lastWidth - 1))
                || ((width == 0 || width == lastWidth) && (depth == 3 || depth == 5));
    }

    private static boolean isCorner(int width, int depth, int lastWidth, int lastDepth) {
        return (width == 0 || width == lastWidth) && (depth == 0 || depth == lastDepth);
    }

    /**
     * Sets one pair of pane properties to the opposite of the other pair, depending on whether the
     * axis is field_11048.
     */
    private static class_2680 paneAlong(class_2350.class_2351 axis) {
        boolean alongX = axis == class_2350.class_2351.field_11048;
        return class_2246.field_10285.method_9564()
                .method_11657(class_2741.field_12489, !alongX)
                .method_11657(class_2741.field_12540, !alongX)
                .method_11657(class_2741.field_12487, alongX)
                .method_11657(class_2741.field_12527, alongX);
    }

    /**
     * The two-part block at (3, 1, 0) and (3, 2, 0) takes the doorway cells the shell skipped. It
     * collides with the wall unless lastWidth / 2 is 3.
     */
    private static void addFurnishings(Builder builder, class_2350 facing) {
        builder.add(Phase.FURNISHINGS, 3, 1, 0, class_2246.field_10149.method_9564()
                .method_11657(class_2741.field_12481, facing)
                .method_11657(class_2741.field_12533, class_2756.field_12607)
                .method_11657(class_2741.field_12520, class_2750.field_12588)
                .method_11657(class_2741.field_12537, false));
        builder.add(Phase.FURNISHINGS, 3, 2, 0, class_2246.field_10149.method_9564()
                .method_11657(class_2741.field_12481, facing)
                .method_11657(class_2741.field_12533, class_2756.field_12609)
                .method_11657(class_2741.field_12520, class_2750.field_12588)
                .method_11657(class_2741.field_12537, false));
        class_2350 inward = facing.method_10153();
        builder.add(Phase.FURNISHINGS, 1, 1, 5, class_2246.field_10069.method_9564()
                .method_11657(class_2741.field_12481, inward)
                .method_11657(class_2741.field_12483, class_2742.field_12560));
        builder.add(Phase.FURNISHINGS, 1, 1, 6, class_2246.field_10069.method_9564()
                .method_11657(class_2741.field_12481, inward)
                .method_11657(class_2741.field_12483, class_2742.field_12557));
        builder.add(Phase.FURNISHINGS, 5, 1, 6, class_2246.field_16328.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036));
        builder.add(Phase.FURNISHINGS, 4, 1, 3, class_2246.field_16330.method_9564()
                .method_11657(class_2741.field_12481, facing));
        builder.add(Phase.FURNISHINGS, 5, 1, 3, class_2246.field_9980.method_9564());
        // This sits at roof height, away from the edge columns and end rows, so it does not clash
        // with the roof cells.
        builder.add(Phase.FURNISHINGS, 3, 4, 4, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
    }

    /**
     * This must run after the floor, shell and furnishings. addIfEmpty then leaves their cells
     * alone and clears only the cells that remain in the interior.
     */
    private static void addInteriorAir(Builder builder) {
        int lastWidth = InitialStationPlanner.STATION_V1.width() - 1;
        int lastDepth = InitialStationPlanner.STATION_V1.depth() - 1;
        for (int y = 1; y <= 3; y++) {
            for (int depth = 1; depth < lastDepth; depth++) {
                for (int width = 1; width < lastWidth; width++) {
                    builder.addIfEmpty(Phase.CLEAR_INTERIOR, width, y, depth, class_2246.field_10124.method_9564());
                }
            }
        }
    }

    private static class_2350 direction(StoryLocationData.Facing facing) {
        return switch (Objects.requireNonNull(facing, "facing")) {
            case NORTH -> class_2350.field_11043;
            case EAST -> class_2350.field_11034;
            case SOUTH -> class_2350.field_11035;
            case WEST -> class_2350.field_11039;
        };
    }

    private static class_2338 blockPos(StoryLocationData.Position position) {
        return new class_2338(position.x(), position.y(), position.z());
    }

    /**
     * All local-to-world mapping, including what validate expects, goes through
     * InitialStationLayout, so placements and checks agree.
     */
    private static class_2338 transform(class_2338 origin, class_2350 facing, int width, int y, int depth) {
        return InitialStationLayout.transform(origin, facing, width, y, depth);
    }

    /**
     * Collects placements in insertion order and tracks occupied world positions to catch overlaps
     * while building.
     */
    private static final class Builder {
        private final class_2338 origin;
        private final class_2350 facing;
        private final List<Placement> placements = new ArrayList<>();
        private final Set<class_2338> occupied = new HashSet<>();

        private Builder(StoryLocationData.Position origin, class_2350 facing) {
            this(blockPos(origin), facing);
        }

        private Builder(class_2338 origin, class_2350 facing) {
            this.origin = origin;
            this.facing = facing;
        }

        private class_2350 facing() {
            return facing;
        }

        private class_2338 world(int width, int y, int depth) {
            return transform(origin, facing, width, y, depth);
        }

        private class_2338 world(InitialStationLayout.Offset offset) {
            return InitialStationLayout.transform(origin, facing, offset);
        }

        /**
         * A repeated world position is a layout error, so it throws instead of overwriting.
         */
        private void add(Phase phase, int width, int y, int depth, class_2680 state) {
            class_2338 position = world(width, y, depth);
            if (!occupied.add(position)) {
                throw new IllegalStateException("duplicate station placement at " + position);
            }
            placements.add(new Placement(phase, position, state));
        }

        private void add(Phase phase, InitialStationLayout.Offset offset, class_2680 state) {
            add(phase, offset.width(), offset.y(), offset.depth(), state);
        }

        /**
         * A taken cell is silently skipped, which lets fill steps yield to blocks placed earlier.
         */
        private void addIfEmpty(Phase phase, int width, int y, int depth, class_2680 state) {
            class_2338 position = world(width, y, depth);
            if (occupied.add(position)) {
                placements.add(new Placement(phase, position, state));
            }
        }

        /**
         * Stream sorting is stable for ordered streams, so placements in the same phase keep their
         * insertion order.
         */
        private List<Placement> build() {
            return placements.stream().sorted(Comparator.comparing(placement -> placement.phase().ordinal())).toList();
        }
    }
}
