/*
 * Drives the one-time planning, installation and verification of the start station for each
 * server, retrying until a terminal outcome is reached. The start-of-tick handler added by
 * register and onInitialChunksPrepared both call attempt. attempt fetches or creates the server's
 * RuntimeGuard and runs the pipeline only while that guard is not complete. The pipeline loads
 * road and story data, binds the road fingerprint, plans a site or records a blocked one, reserves
 * route sites, then installs and verifies, calling method_125 on the level's method_17983 result
 * after each accepted story change. RETRY-style outcomes return without touching the guard, so a
 * later tick tries again; failures, blocked results and a passing verification set complete.
 */
package talvolio.mournpathroads;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2806;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InitialStationLifecycle {
    private static final Logger LOGGER =
            LoggerFactory.getLogger("mournpathroads/initial_station");
    /**
     * Keys guards weakly by server object, so an entry can be dropped once nothing else holds that
     * server. Access in attempt is synchronized because a WeakHashMap is not thread-safe.
     */
    private static final Map<MinecraftServer, RuntimeGuard> SERVERS = new WeakHashMap<>();

    private InitialStationLifecycle() {
    }

    /**
     * Must run once during setup; after that every server tick start calls attempt, which does
     * nothing further once the guard is complete.
     */
    public static void register() {
        ServerTickEvents.START_SERVER_TICK.register(InitialStationLifecycle::onStartTick);
    }

    public static void onInitialChunksPrepared(MinecraftServer server) {
        attempt(server);
    }

    private static void onStartTick(MinecraftServer server) {
        attempt(server);
    }

    /**
     * computeIfAbsent yields one guard per server object, so complete set by any call also stops
     * every later call for the same server.
     */
    private static void attempt(MinecraftServer server) {
        RuntimeGuard guard;
        synchronized (SERVERS) {
            guard = SERVERS.computeIfAbsent(server, ignored -> new RuntimeGuard());
        }
        dispatch(guard, () -> run(server.method_30002(), guard));
    }

    /**
     * Runs the attempt only while complete is false; the flag is read here without holding the
     * SERVERS lock.
     */
    static void dispatch(RuntimeGuard guard, Runnable attempt) {
        if (!guard.complete) {
            attempt.run();
        }
    }

    /**
     * Each call either returns early, to be retried on a later tick, or reaches a terminal outcome
     * that sets guard.complete. The order matters: story validity is checked before the
     * fingerprint, the start chunk is loaded before binding, and a location exists before route
     * sites are reserved.
     */
    private static void run(class_3218 level, RuntimeGuard guard) {
        RoadPathData path = RoadPathData.get(level);
        StoryLocationData story = StoryLocationData.get(level);
        if (story.isInvalid()) {
            fail(
                    guard,
                    "Saved story location data is invalid; refusing to plan or install the initial "
                            + "station"
            );
            return;
        }
        // An empty fingerprint with valid road data is not an error: the method returns quietly
        // and retries next tick. Only invalid road data is terminal here.
        Optional<String> computed = RoadFingerprint.compute(path);
        if (computed.isEmpty()) {
            if (path.isInvalid()) {
                fail(
                        guard,
                        "Saved road data is invalid; refusing to plan or install the initial station"
                );
            }
            return;
        }
        String fingerprint = computed.orElseThrow();

        // If the sampler gives no anchor or the chunk request yields null, the attempt ends
        // without failing and is retried.
        if (!loadRoadStartChunk(level, path)) {
            return;
        }

        // Captured before bindRoad so that the save below runs only when this call made the first
        // binding. A false from bindRoad is terminal.
        boolean alreadyBound = story.isBound();
        if (!story.bindRoad(fingerprint)) {
            fail(
                    guard,
                    "Saved story location data is invalid for road {}; refusing to plan or install "
                            + "the initial station",
                    fingerprint
            );
            return;
        }
        if (!alreadyBound) {
            level.method_17983().method_125();
        }

        StoryLocationData.Location location =
                story.find(StoryLocationData.Role.START_STATION);
        // A null location means nothing is saved for the start station yet, so the planner runs
        // against loaded terrain. When a location exists, planning is skipped and its saved state
        // decides the next step.
        if (location == null) {
            InitialStationPlanner.Result planned =
                    InitialStationPlanner.plan(path, new LoadedInitialStationTerrain(level));
            if (planned.outcome() == InitialStationPlanner.Outcome.RETRY) {
                return;
            }
            // A BLOCKED plan is persisted as a placeholder at the road start, with the planner
            // reason stored as the lowercased enum name. That ends the lifecycle without trying
            // another site.
            if (planned.outcome() == InitialStationPlanner.Outcome.BLOCKED) {
                Optional<StoryLocationData.Location> proposal =
                        InitialStationLocation.blockedProposal(path);
                if (proposal.isEmpty()) {
                    fail(
                            guard,
                            "Saved road data cannot anchor the initial station; refusing to choose "
                                    + "another site"
                    );
                    return;
                }
                String reason = reason(planned.reason());
                if (!story.block(proposal.orElseThrow(), reason)) {
                    fail(
                            guard,
                            "Saved story location data rejected the terminal initial-station "
                                    + "decision"
                    );
                    return;
                }
                level.method_17983().method_125();
                logBlocked(fingerprint, story.find(StoryLocationData.Role.START_STATION));
                guard.complete = true;
                return;
            }
            // Any outcome other than RETRY or BLOCKED is expected to carry a plan; orElseThrow
            // raises if it does not.
            InitialStationPlanner.Plan plan = planned.plan().orElseThrow();
            location = InitialStationLocation.fromPlan(plan);
            if (!story.plan(location)) {
                fail(guard, "Saved story location data rejected the initial-station plan");
                return;
            }
            level.method_17983().method_125();
            logPlanned(fingerprint, location, plan);
        }

        // Terminal states are handled here, before route sites are reserved, which is why the
        // switch below throws if it ever sees them.
        StateAction action = actionForState(location.state());
        if (action == StateAction.STOP_BLOCKED) {
            logBlocked(fingerprint, location);
            guard.complete = true;
            return;
        }
        if (action == StateAction.STOP_INVALID) {
            fail(
                    guard,
                    "Saved story location data is invalid; refusing to install the initial station"
            );
            return;
        }

        // Route sites are ensured on every attempt, and RESERVED triggers a save. Distances in the
        // log are rounded with StrictMath.round, so a first routeDistance of 12.5 logs as 13.
        StoryRouteSitePlanner.Result sites = StoryRouteSitePlanner.ensure(path, story);
        if (sites.status() == StoryRouteSitePlanner.Status.RETRY) {
            return;
        }
        if (sites.status() == StoryRouteSitePlanner.Status.INVALID) {
            fail(
                    guard,
                    "Saved story route sites are incomplete or inconsistent with road {}",
                    fingerprint
            );
            return;
        }
        if (sites.status() == StoryRouteSitePlanner.Status.RESERVED) {
            level.method_17983().method_125();
            LOGGER.info(
                    "Reserved story route sites road={} count={} firstDistance={} monasteryDistance={}",
                    fingerprint,
                    sites.locations().size(),
                    StrictMath.round(sites.locations().getFirst().routeDistance()),
                    StrictMath.round(sites.locations().getLast().routeDistance())
            );
        }

        // Only INSTALL and VERIFY can arrive here, because both stop actions returned earlier.
        switch (action) {
            case INSTALL -> install(level, path, story, location, fingerprint, guard);
            case VERIFY -> verify(level, path, story, location, fingerprint, guard);
            case STOP_BLOCKED, STOP_INVALID ->
                    throw new IllegalStateException(
                            "Terminal initial-station state passed reservation guard"
                    );
        }
    }

    /**
     * The installer may take two passes. A first PREPARED result moves the location PLANNED ->
     * INSTALLING, saves, rereads the location and runs again, and only INSTALLED from that second
     * pass goes on. A first result other than RETRY, INVALID or PREPARED goes straight to the
     * INSTALLING -> INSTALLED transition. Exceptions and invalid results mark the persisted
     * location BLOCKED.
     */
    private static void install(
            class_3218 level,
            RoadPathData path,
            StoryLocationData story,
            StoryLocationData.Location location,
            String fingerprint,
            RuntimeGuard guard
    ) {
        // Start time for the timeMs field of the success log.
        long started = System.nanoTime();
        InitialStationInstaller.Result result;
        try {
            result = InitialStationInstaller.run(level, story, location, path);
        } catch (RuntimeException exception) {
            blockInstallation(
                    level, story, location, fingerprint, guard, "installation_exception"
            );
            LOGGER.error("Initial station installation threw; the persisted location was blocked",
                    exception);
            return;
        }
        if (result == InitialStationInstaller.Result.RETRY) {
            return;
        }
        if (result == InitialStationInstaller.Result.INVALID) {
            blockInstallation(
                    level, story, location, fingerprint, guard, "installation_invalid"
            );
            return;
        }
        if (result == InitialStationInstaller.Result.PREPARED) {
            if (!story.transition(
                    location.id(),
                    StoryLocationData.State.PLANNED,
                    StoryLocationData.State.INSTALLING,
                    "none"
            )) {
                fail(
                        guard,
                        "Saved story location data rejected PLANNED -> INSTALLING for the "
                                + "initial station"
                );
                return;
            }
            level.method_17983().method_125();
            // Reread so that the second run, and any blockInstallation that uses this copy's state
            // as its from-state, see INSTALLING rather than the stale PLANNED copy.
            location = story.find(StoryLocationData.Role.START_STATION);
            try {
                result = InitialStationInstaller.run(level, story, location, path);
            } catch (RuntimeException exception) {
                blockInstallation(
                        level, story, location, fingerprint, guard, "installation_exception"
                );
                LOGGER.error("Initial station installation threw after mutation began", exception);
                return;
            }
            if (result == InitialStationInstaller.Result.RETRY) {
                return;
            }
            if (result != InitialStationInstaller.Result.INSTALLED) {
                blockInstallation(
                        level, story, location, fingerprint, guard, "installation_invalid"
                );
                return;
            }
        }
        // Reached from the second run, or when the first run returned a result other than
        // PREPARED, RETRY or INVALID. That fits a location already saved as INSTALLING.
        if (!story.transition(
                location.id(),
                StoryLocationData.State.INSTALLING,
                StoryLocationData.State.INSTALLED,
                "none"
        )) {
            fail(
                    guard,
                    "Saved story location data rejected INSTALLING -> INSTALLED for the "
                            + "initial station"
            );
            return;
        }
        level.method_17983().method_125();
        StoryLocationData.Location installed =
                story.find(StoryLocationData.Role.START_STATION);
        // orElseThrow assumes geometry can be rebuilt for a just-installed station; if it cannot,
        // the exception escapes install.
        InitialStationRuntimeGeometry.Geometry geometry =
                InitialStationRuntimeGeometry.reconstruct(story, installed, path).orElseThrow();
        int placements = InitialStationBlueprint.create(installed).placements().size();
        LOGGER.info(
                "Installed initial station road={} id={} placements={} approach={} "
                        + "spawn=({}, {}, {}) timeMs={}",
                fingerprint,
                installed.id(),
                placements,
                geometry.approach().size(),
                installed.safePosition().x(),
                installed.safePosition().y(),
                installed.safePosition().z(),
                elapsedMilliseconds(started)
        );
        // Verification follows in the same call, so a fresh install is checked without waiting for
        // another tick.
        verify(level, path, story, installed, fingerprint, guard);
    }

    /**
     * This method does not alter saved story state. A thrown exception, INVALID or an incomplete
     * report each end the lifecycle with an error log, RETRY waits for a later tick, and only a
     * complete report logs success and completes the guard.
     */
    private static void verify(
            class_3218 level,
            RoadPathData path,
            StoryLocationData story,
            StoryLocationData.Location location,
            String fingerprint,
            RuntimeGuard guard
    ) {
        InitialStationVerifier.Result result;
        try {
            result = InitialStationVerifier.verify(level, story, location, path);
        } catch (RuntimeException exception) {
            failException(
                    guard,
                    "Initial station verification threw; refusing to alter the installed station",
                    exception
            );
            return;
        }
        if (result.status() == InitialStationVerifier.Status.RETRY) {
            return;
        }
        if (result.status() == InitialStationVerifier.Status.INVALID) {
            // INVALID may arrive without a report, in which case the log shows "absent".
            InitialStationVerifier.Report invalidReport =
                    result.report().orElse(null);
            fail(
                    guard,
                    "Installed initial station is invalid for road {}; refusing to alter it "
                            + "report={}",
                    fingerprint,
                    invalidReport == null ? "absent" : invalidReport.toString()
            );
            return;
        }
        // Any result that is neither RETRY nor INVALID must carry a report; orElseThrow raises
        // outside the try above if it does not.
        InitialStationVerifier.Report report = result.report().orElseThrow();
        if (!report.complete()) {
            fail(
                    guard,
                    "Installed initial station failed exact block or safety verification for road "
                            + "{} expectedBlocks={} matchingBlocks={} expectedApproach={} "
                            + "matchingApproach={} door={} entranceClear={} safeClear={} "
                            + "spawnSafe={} stateHash={}",
                    fingerprint,
                    report.expectedBlocks(),
                    report.matchingBlocks(),
                    report.expectedApproach(),
                    report.matchingApproach(),
                    report.door(),
                    report.entranceClear(),
                    report.safeClear(),
                    report.spawnSafe(),
                    report.stateHash()
            );
            return;
        }
        LOGGER.info(
                "Verified initial station road={} id={} state=installed expectedBlocks={} "
                        + "matchingBlocks={} expectedApproach={} matchingApproach={} door={} "
                        + "entranceClear={} safeClear={} spawnSafe={} stateHash={}",
                fingerprint,
                location.id(),
                report.expectedBlocks(),
                report.matchingBlocks(),
                report.expectedApproach(),
                report.matchingApproach(),
                report.door(),
                report.entranceClear(),
                report.safeClear(),
                report.spawnSafe(),
                report.stateHash()
        );
        guard.complete = true;
    }

    /**
     * Moves the location from the state held by the passed copy to BLOCKED with the given reason,
     * then saves and logs the reread entry. Callers must therefore pass the latest copy. If the
     * transition is refused, only an error is logged.
     */
    private static void blockInstallation(
            class_3218 level,
            StoryLocationData story,
            StoryLocationData.Location location,
            String fingerprint,
            RuntimeGuard guard,
            String reason
    ) {
        if (!story.transition(
                location.id(),
                location.state(),
                StoryLocationData.State.BLOCKED,
                reason
        )) {
            fail(
                    guard,
                    "Saved story location data rejected terminal installation failure"
            );
            return;
        }
        level.method_17983().method_125();
        logBlocked(fingerprint, story.find(StoryLocationData.Role.START_STATION));
        guard.complete = true;
    }

    private static void logPlanned(
            String fingerprint,
            StoryLocationData.Location location,
            InitialStationPlanner.Plan plan
    ) {
        LOGGER.info(
                "Planned initial station road={} id={} variant={} origin=({}, {}, {}) "
                        + "entrance=({}, {}, {}) safe=({}, {}, {}) facing={} dimensions={}x{}x{} "
                        + "setback={} lateral={} fill={} cut={} score={}",
                fingerprint,
                location.id(),
                location.variant(),
                location.origin().x(),
                location.origin().y(),
                location.origin().z(),
                location.entrance().x(),
                location.entrance().y(),
                location.entrance().z(),
                location.safePosition().x(),
                location.safePosition().y(),
                location.safePosition().z(),
                location.facing().name().toLowerCase(Locale.ROOT),
                location.width(),
                location.depth(),
                location.height(),
                plan.setback(),
                plan.lateralOffset(),
                plan.fillBlocks(),
                plan.cutBlocks(),
                plan.score()
        );
    }

    private static void logBlocked(String fingerprint, StoryLocationData.Location location) {
        LOGGER.error(
                "Initial station blocked road={} id={} reason={}",
                fingerprint,
                location.id(),
                location.blockedReason()
        );
    }

    /**
     * Uses Locale.ROOT so the stored reason does not depend on the default locale; a constant
     * FOO_BAR is stored as foo_bar.
     */
    private static String reason(InitialStationPlanner.Reason reason) {
        return reason.name().toLowerCase(Locale.ROOT);
    }

    enum StateAction {
        INSTALL,
        VERIFY,
        STOP_BLOCKED,
        STOP_INVALID
    }

    /**
     * Maps each saved state to run's next step. PLANNED and INSTALLING both go to install, which
     * tells them apart by the installer's result, and RESERVED is treated the same as INVALID. The
     * switch expression has no default, so a new state constant would fail to compile until it is
     * mapped.
     */
    static StateAction actionForState(StoryLocationData.State state) {
        return switch (state) {
            case PLANNED, INSTALLING -> StateAction.INSTALL;
            case INSTALLED -> StateAction.VERIFY;
            case BLOCKED -> StateAction.STOP_BLOCKED;
            case RESERVED, INVALID -> StateAction.STOP_INVALID;
        };
    }

    /**
     * Clamps at zero so a negative difference never reaches the log. Integer division truncates,
     * so 2,999,999 ns logs as 2 ms.
     */
    private static long elapsedMilliseconds(long started) {
        return Math.max(0L, (System.nanoTime() - started) / 1_000_000L);
    }

    // Forces the chunk holding the road's first anchor to load so the station can be planned there.
    private static boolean loadRoadStartChunk(
            class_3218 level,
            RoadPathData path
    ) {
        // Samples the route at distance 0.0, the same anchor that blockedProposal uses for a
        // blocked placeholder.
        Optional<RouteAnchorSampler.Anchor> anchor =
                RouteAnchorSampler.sample(path, 0.0);
        if (anchor.isEmpty()) {
            return false;
        }
        int blockX =
                (int) StrictMath.round(anchor.orElseThrow().x());
        int blockZ =
                (int) StrictMath.round(anchor.orElseThrow().z());
        // floorDiv keeps negative coordinates in the right chunk: block -1 maps to chunk -1,
        // whereas -1 / 16 would give 0.
        int chunkX = Math.floorDiv(blockX, 16);
        int chunkZ = Math.floorDiv(blockZ, 16);
        // Returns true only when method_12121, called with field_12803 and true, gives a non-null
        // result.
        return level.method_14178()
                .method_12121(
                        chunkX,
                        chunkZ,
                        class_2806.field_12803,
                        true
                ) != null;
    }

    /**
     * Every terminal failure passes through here or through failException. Setting complete stops
     * all later attempts for this server object, so a failure is never retried on it.
     */
    private static void fail(
            RuntimeGuard guard,
            String message,
            Object... arguments
    ) {
        LOGGER.error(message, arguments);
        guard.complete = true;
    }

    private static void failException(
            RuntimeGuard guard,
            String message,
            RuntimeException exception
    ) {
        LOGGER.error(message, exception);
        guard.complete = true;
    }

    // Per-server flag that stops further attempts once a terminal outcome is reached.
    static final class RuntimeGuard {
        /**
         * Set by run and its helpers and read in dispatch without synchronization.
         */
        boolean complete;
    }
}
