/*
 * Every tenth server tick, this measures each online player's distance from a road and position
 * along it, plus the nearby story area, and writes the three values to scoreboard objectives. The
 * objectives are created on first use. The road distance is also sent to clients that can receive
 * RoadDistancePayload. Road and story data are both read from the overworld, so players in other
 * dimensions get -1 for both distances and 0 for area. register must be called once to hook the
 * end-of-tick event.
 */
package talvolio.mournpathroads;

import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RoadDistanceTracker {
    public static final String SCOREBOARD_OBJECTIVE = "mp_road_dist";
    public static final String POSITION_SCOREBOARD_OBJECTIVE = "mp_road_pos";
    public static final String AREA_SCOREBOARD_OBJECTIVE = "mp_area";

    private static final class_2561 SCOREBOARD_DISPLAY_NAME =
            class_2561.method_43470("Distance from road");

    private static final class_2561 POSITION_SCOREBOARD_DISPLAY_NAME =
            class_2561.method_43470("Distance along road");

    private static final class_2561 AREA_SCOREBOARD_DISPLAY_NAME =
            class_2561.method_43470("Story area");

    private static final double AREA_RADIUS_SQUARED = 24D * 24D;
    private static final double MONASTERY_AREA_RADIUS_SQUARED = 32D * 32D;

    private static final int NO_AREA = 0;

    private static final int UPDATE_INTERVAL_TICKS = 10;

    /**
     * Shared sentinel for both the edge distance and the along-route position when no measurement
     * exists; both rounding helpers also map negative or non-finite input to it.
     */
    private static final int UNAVAILABLE_DISTANCE = -1;

    private RoadDistanceTracker() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RoadDistanceTracker::onEndServerTick);
    }

    private static void onEndServerTick(MinecraftServer server) {
        // Exits unless the server's counter is a multiple of 10, so all work runs on one tick in
        // ten.
        if (server.method_3780() % UPDATE_INTERVAL_TICKS != 0) {
            return;
        }

        class_269 scoreboard = server.method_3845();
        class_266 distanceObjective = getOrCreateObjective(scoreboard, SCOREBOARD_OBJECTIVE, SCOREBOARD_DISPLAY_NAME);
        class_266 positionObjective = getOrCreateObjective(scoreboard, POSITION_SCOREBOARD_OBJECTIVE, POSITION_SCOREBOARD_DISPLAY_NAME);
        class_266 areaObjective = getOrCreateObjective(scoreboard, AREA_SCOREBOARD_OBJECTIVE, AREA_SCOREBOARD_DISPLAY_NAME);
        class_3218 overworld = server.method_30002();
        RoadPathData path = RoadPathData.get(overworld);
        StoryLocationData story = StoryLocationData.get(overworld);

        for (class_3222 player : server.method_3760().method_14571()) {
            // Stays -1 when the player is outside the overworld or no road projection is found, so
            // the client then receives -1.0.
            double measuredDistance = UNAVAILABLE_DISTANCE;
            int measuredPosition = UNAVAILABLE_DISTANCE;
            if (player.method_51469() == overworld) {
                Optional<RoadProjection> projection =
                        RoadProjection.find(player.method_23317(), player.method_23321(), path);
                if (projection.isPresent()) {
                    measuredDistance = projection.get().distanceFromRoadEdge();
                    measuredPosition = wholeBlocksAlongRoute(projection.get().distanceAlongRoute());
                }
            }

            // A non-finite distance from the projection becomes -1 here, so the payload never
            // carries infinity or NaN.
            if (!Double.isFinite(measuredDistance)) {
                measuredDistance = UNAVAILABLE_DISTANCE;
            }

            // All three scores are rewritten on every update, so a player who leaves the road or
            // an area is reset to -1 or 0 rather than keeping the old value.
            scoreboard.method_1180(player, distanceObjective).method_55410(roundedDistance(measuredDistance));
            scoreboard.method_1180(player, positionObjective).method_55410(measuredPosition);
            scoreboard.method_1180(player, areaObjective).method_55410(storyArea(player, overworld, story));
            // Clients without this payload channel still get the scoreboard values; only the
            // packet is skipped.
            if (ServerPlayNetworking.canSend(player, RoadDistancePayload.TYPE)) {
                ServerPlayNetworking.send(player, new RoadDistancePayload(measuredDistance));
            }
        }
    }

    // Returns the nearest installed location's role ordinal + 1 within its radius, or NO_AREA.
    private static int storyArea(class_3222 player, class_3218 overworld, StoryLocationData story) {
        // Invalid story data or another dimension gives 0 without scanning the locations.
        if (player.method_51469() != overworld || story.isInvalid()) {
            return NO_AREA;
        }

        int best = NO_AREA;
        double bestDistance = Double.MAX_VALUE;
        for (StoryLocationData.Location location : story.locations()) {
            if (location.state() != StoryLocationData.State.INSTALLED) {
                continue;
            }
            double dx = player.method_23317() - location.safePosition().x();
            double dz = player.method_23321() - location.safePosition().z();
            // Radii are compared squared to avoid a square root. A player 30 blocks away on x and
            // z gives 900, which is within a monastery's 1024 but outside the 576 used for other
            // roles.
            double radiusSquared = location.role() == StoryLocationData.Role.MONASTERY
                    ? MONASTERY_AREA_RADIUS_SQUARED
                    : AREA_RADIUS_SQUARED;
            double distanceSquared = dx * dx + dz * dz;
            // Only x and z count, so height is ignored. The strict comparison means that on equal
            // distances the earlier location in the list wins.
            if (distanceSquared <= radiusSquared && distanceSquared < bestDistance) {
                // Adding 1 keeps 0 free to mean NO_AREA for the first role.
                best = location.role().ordinal() + 1;
                bestDistance = distanceSquared;
            }
        }
        return best;
    }

    private static class_266 getOrCreateObjective(class_269 scoreboard, String name, class_2561 displayName) {
        // Reuses an existing objective with this name, so repeated ticks never try to add a
        // duplicate.
        class_266 objective = scoreboard.method_1170(name);
        if (objective != null) {
            return objective;
        }

        return scoreboard.method_1168(
                name,
                class_274.field_1468,
                displayName,
                class_274.class_275.field_1472,
                false,
                null
        );
    }

    /**
     * Gives positive infinity when the path yields no projection.
     */
    public static double distanceFromRoad(double playerX, double playerZ, RoadPathData path) {
        return RoadProjection.find(playerX, playerZ, path)
                .map(RoadProjection::distanceFromRoadEdge)
                .orElse(Double.POSITIVE_INFINITY);
    }

    private static int roundedDistance(double distance) {
        // Rounds to the nearest whole number, so 2.4 gives 2 and 3.5 gives 4. Values beyond int
        // range are capped at Integer.MAX_VALUE.
        return Double.isFinite(distance) && distance >= 0D
                ? (int) Math.min(Integer.MAX_VALUE, Math.round(distance))
                : UNAVAILABLE_DISTANCE;
    }

    private static int wholeBlocksAlongRoute(double distance) {
        // Floors rather than rounds, so 12.9 blocks along the route scores 12.
        return Double.isFinite(distance) && distance >= 0D
                ? (int) Math.min(Integer.MAX_VALUE, StrictMath.floor(distance))
                : UNAVAILABLE_DISTANCE;
    }
}
