/*
 * Converts between planner output and the saved start-station record, and checks saved records
 * against the fixed layout of the first station version. fromPlan and blockedProposal both build a
 * planned location with the same id, variant and content version. isInstallable accepts only
 * records carrying those values, the STATION_V1 dimensions, and entrance and safe positions
 * derived from origin and facing. facing and direction convert between the saved facing and the
 * game's direction type for the four horizontal directions.
 */
package talvolio.mournpathroads;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

final class InitialStationLocation {
    /**
     * Both factories write these values and isInstallable requires them, so changing one makes
     * existing saved records fail that check.
     */
    static final String ID = "start_station";
    static final String VARIANT = "mournpathroads:start_station_v1";
    static final int CONTENT_VERSION = 1;

    private InitialStationLocation() {
    }

    static StoryLocationData.Location fromPlan(InitialStationPlanner.Plan plan) {
        // Plans of any other location type are rejected with an exception rather than converted.
        if (plan.type() != InitialStationPlanner.LocationType.START_STATION) {
            throw new IllegalArgumentException("Expected a start-station plan");
        }
        return StoryLocationData.Location.planned(
                ID,
                StoryLocationData.Role.START_STATION,
                VARIANT,
                CONTENT_VERSION,
                plan.routeDistance(),
                position(plan.origin()),
                position(plan.entrance()),
                position(plan.safePosition()),
                facing(plan.facing()),
                plan.dimensions().width(),
                plan.dimensions().depth(),
                plan.dimensions().height()
        );
    }

    // Builds a placeholder location at the road start so a blocked outcome can be persisted.
    static Optional<StoryLocationData.Location> blockedProposal(RoadPathData path) {
        return RouteAnchorSampler.sample(path, 0.0).map(anchor -> {
            // Clamps the rounded anchor height into -64..317, so an anchor at y 400.2 gives a
            // floor of 317 and one at -70 gives -64.
            int floorY =
                    Math.clamp((int) StrictMath.round(anchor.y()), -64, 317);
            StoryLocationData.Position origin =
                    new StoryLocationData.Position(
                            (int) StrictMath.round(anchor.x()),
                            floorY,
                            (int) StrictMath.round(anchor.z())
                    );
            // The block above the floor serves as both entrance and safe position. isInstallable
            // expects the safe position two blocks from the entrance, so this placeholder never
            // passes that check.
            StoryLocationData.Position occupiedSpace =
                    new StoryLocationData.Position(origin.x(), floorY + 1, origin.z());
            return StoryLocationData.Location.planned(
                    ID,
                    StoryLocationData.Role.START_STATION,
                    VARIANT,
                    CONTENT_VERSION,
                    anchor.distanceAlongRoute(),
                    origin,
                    occupiedSpace,
                    occupiedSpace,
                    facing(anchor.direction()),
                    InitialStationPlanner.STATION_V1.width(),
                    InitialStationPlanner.STATION_V1.depth(),
                    InitialStationPlanner.STATION_V1.height()
            );
        });
    }

    static boolean isInstallable(StoryLocationData.Location location) {
        if (location == null
                || !location.id().equals(ID)
                || location.role() != StoryLocationData.Role.START_STATION
                || !location.variant().equals(VARIANT)
                || location.contentVersion() != CONTENT_VERSION
                || location.width() != InitialStationPlanner.STATION_V1.width()
                || location.depth() != InitialStationPlanner.STATION_V1.depth()
                || location.height() != InitialStationPlanner.STATION_V1.height()) {
            return false;
        }
        class_2350 direction = direction(location.facing());
        class_2350 right = direction.method_10170();
        // With right's x and z offsets (rx, rz) and the facing offsets (dx, dz), the entrance is
        // origin plus (rx*halfWidth, 1, rz*halfWidth), and the safe position is the entrance minus
        // (2dx, 0, 2dz). Integer division gives a halfWidth of 3 for width 7 and 4 for width 8.
        int halfWidth = location.width() / 2;
        StoryLocationData.Position expectedEntrance =
                new StoryLocationData.Position(
                        location.origin().x() + right.method_10148() * halfWidth,
                        location.origin().y() + 1,
                        location.origin().z() + right.method_10165() * halfWidth
                );
        StoryLocationData.Position expectedSafe =
                new StoryLocationData.Position(
                        expectedEntrance.x() - direction.method_10148() * 2,
                        expectedEntrance.y(),
                        expectedEntrance.z() - direction.method_10165() * 2
                );
        return location.entrance().equals(expectedEntrance)
                && location.safePosition().equals(expectedSafe);
    }

    /**
     * Only the four horizontal constants map to a facing. Any other direction throws, and fromPlan
     * and blockedProposal let that exception propagate.
     */
    static StoryLocationData.Facing facing(class_2350 direction) {
        return switch (direction) {
            case field_11043 -> StoryLocationData.Facing.NORTH;
            case field_11034 -> StoryLocationData.Facing.EAST;
            case field_11035 -> StoryLocationData.Facing.SOUTH;
            case field_11039 -> StoryLocationData.Facing.WEST;
            default -> throw new IllegalArgumentException(
                    "Start-station facing must be horizontal"
            );
        };
    }

    /**
     * Exhaustive over the four saved facings, so no default is needed, and a new facing constant
     * would not compile until it is mapped.
     */
    static class_2350 direction(StoryLocationData.Facing facing) {
        return switch (facing) {
            case NORTH -> class_2350.field_11043;
            case EAST -> class_2350.field_11034;
            case SOUTH -> class_2350.field_11035;
            case WEST -> class_2350.field_11039;
        };
    }

    /**
     * Copies the three coordinates, read through method_10263, method_10264 and method_10260, into
     * x, y and z.
     */
    private static StoryLocationData.Position position(class_2338 position) {
        return new StoryLocationData.Position(
                position.method_10263(),
                position.method_10264(),
                position.method_10260()
        );
    }
}
