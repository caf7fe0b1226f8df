/*
 * Once per server, this waits until the road route exists and then makes sure a start-church story
 * location is planned and installed. It reserves the remaining story sites and afterwards installs
 * the loaded start through RoadStartRetrofitter. ensure is tried again at the start of each tick
 * while it returns false. A true result, which also covers logged failures, marks the server
 * complete so the work never repeats.
 */
package talvolio.mournpathroads;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Ensures the start church and its story route reservations exist. */
public final class ChurchStoryLayoutLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/church_layout");
    /**
     * Servers that are done are keyed weakly, so an entry does not by itself keep a server
     * reachable. The map is guarded by locking on itself.
     */
    private static final Map<MinecraftServer, Boolean> COMPLETE = new WeakHashMap<>();

    private ChurchStoryLayoutLifecycle() {
    }

    public static void register() {
        ServerTickEvents.START_SERVER_TICK.register(ChurchStoryLayoutLifecycle::tick);
    }

    private static void tick(MinecraftServer server) {
        synchronized (COMPLETE) {
            if (COMPLETE.containsKey(server)) {
                return;
            }
        }
        // The lock is released while ensure runs. It is taken again only to record completion.
        if (ensure(server.method_30002())) {
            RoadStartRetrofitter.installLoadedStart(server.method_30002(), RoadPathData.get(server.method_30002()));
            synchronized (COMPLETE) {
                COMPLETE.put(server, Boolean.TRUE);
            }
        }
    }

    /**
     * Returns false to retry on a later tick and true to stop.
     */
    private static boolean ensure(class_3218 level) {
        RoadPathData path = RoadPathData.get(level);
        Optional<String> fingerprint = RoadFingerprint.compute(path);
        // With no fingerprint it waits, unless the path is marked invalid, in which case it gives
        // up.
        if (fingerprint.isEmpty()) {
            return path.isInvalid();
        }
        StoryLocationData story = StoryLocationData.get(level);
        // A story that is invalid or cannot bind to this road is logged and treated as finished,
        // so it is not retried.
        if (story.isInvalid() || !story.bindRoad(fingerprint.orElseThrow())) {
            LOGGER.error("Cannot bind the start church to road {}", fingerprint.orElseThrow());
            return true;
        }
        StoryLocationData.Location church = story.find(StoryLocationData.Role.START_STATION);
        if (church == null) {
            RouteAnchorSampler.Anchor start = RouteAnchorSampler.sample(path, 0.0).orElse(null);
            if (start == null) {
                return false;
            }
            // The church is anchored at the rounded first route anchor, one block above it. The
            // origin is offset by (-10, -2, -4), and the third position lies 4 further along z.
            int x = (int) StrictMath.round(start.x());
            int y = (int) StrictMath.round(start.y()) + 1;
            int z = (int) StrictMath.round(start.z());
            church = StoryLocationData.Location.planned(
                    "start_church",
                    StoryLocationData.Role.START_STATION,
                    "mournpathroads:ancient_church_v1",
                    InitialStationBlueprint.CONTENT_VERSION,
                    0.0,
                    new StoryLocationData.Position(x - 10, y - 2, z - 4),
                    new StoryLocationData.Position(x, y, z),
                    new StoryLocationData.Position(x, y, z + 4),
                    StoryLocationData.Facing.NORTH,
                    21, 31, 43);
            // The calls short-circuit, so each transition runs only if the step before it
            // succeeded.
            if (!story.plan(church)
                    || !story.transition(church.id(), StoryLocationData.State.PLANNED,
                            StoryLocationData.State.INSTALLING, "none")
                    || !story.transition(church.id(), StoryLocationData.State.INSTALLING,
                            StoryLocationData.State.INSTALLED, "none")) {
                LOGGER.error("Cannot persist the start church story location");
                return true;
            }
            level.method_17983().method_125();
            church = story.find(StoryLocationData.Role.START_STATION);
            LOGGER.info("Registered Ancient Church as the start location at {}", church.origin());
        }
        // A complete layout skips site planning.
        if (story.layoutState() == StoryLocationData.LayoutState.COMPLETE) {
            return true;
        }
        StoryRouteSitePlanner.Result result = StoryRouteSitePlanner.ensure(path, story);
        if (result.status() == StoryRouteSitePlanner.Status.RETRY) {
            return false;
        }
        if (result.status() == StoryRouteSitePlanner.Status.RESERVED) {
            level.method_17983().method_125();
        }
        if (result.status() == StoryRouteSitePlanner.Status.INVALID) {
            LOGGER.error("Cannot reserve story locations for the church route");
        }
        // RETRY has already returned false above, so this is always true here.
        return result.status() != StoryRouteSitePlanner.Status.RETRY;
    }
}
