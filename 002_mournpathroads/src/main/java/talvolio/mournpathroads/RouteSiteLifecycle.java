/*
 * Advances story route sites through planning, installation and verification, at most one step per
 * server tick, at the start of each tick. A per-server Guard records which site ids are finished
 * in this run and whether the whole pass is complete. run picks the first unfinished route site,
 * and drive dispatches on its stored state to plan, install or verify. Those steps call the
 * planner, installer and verifier, write accepted state changes back into the story data and then
 * call save.
 */
package talvolio.mournpathroads;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RouteSiteLifecycle {
	private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/route_sites");
	/**
	 * The map holds weak keys, so a stopped server's Guard can be collected. Access is
	 * synchronized because a WeakHashMap is not thread-safe.
	 */
	private static final Map<MinecraftServer, Guard> SERVERS = new WeakHashMap<>();

	private RouteSiteLifecycle() {
	}

	public static void register() {
		ServerTickEvents.START_SERVER_TICK.register(RouteSiteLifecycle::onStartTick);
	}

	private static void onStartTick(MinecraftServer server) {
		final Guard guard;
		synchronized (SERVERS) {
			guard = SERVERS.computeIfAbsent(server, ignored -> new Guard());
		}
		// Once complete is set, it is never cleared for this server instance.
		if (guard.complete) {
			return;
		}
		try {
			run(server.method_30002(), guard);
		} catch (RuntimeException exception) {
			LOGGER.error("Route site driver threw; retrying next tick", exception);
		}
	}

	private static void run(class_3218 level, Guard guard) {
		RoadPathData path = RoadPathData.get(level);
		StoryLocationData story = StoryLocationData.get(level);
		// Until both data sets are valid, the story is bound and its layout is COMPLETE, nothing
		// advances and complete stays false.
		if (path.isInvalid() || story.isInvalid()
				|| !story.isBound()
				|| story.layoutState() != StoryLocationData.LayoutState.COMPLETE) {
			return;
		}
		// Returning after the first drive means a site needing three steps takes at least three
		// ticks.
		for (StoryLocationData.Location site : story.locations()) {
			if (!RouteSites.isRouteSite(site.role()) || guard.done.contains(site.id())) {
				continue;
			}
			drive(level, path, story, site, guard);
			return;
		}
		// Reached only when every route site is in done, which includes a story with no route
		// sites.
		guard.complete = true;
		LOGGER.info("All story route sites are installed and verified");
	}

	private static void drive(class_3218 level, RoadPathData path, StoryLocationData story,
			StoryLocationData.Location site, Guard guard) {
		// Any state not named here does nothing, and the site is picked again next tick.
		switch (site.state()) {
			case RESERVED -> plan(level, path, story, site, guard);
			case PLANNED, INSTALLING -> install(level, path, story, site, guard);
			case INSTALLED -> verify(level, path, story, site, guard);
			case BLOCKED, INVALID -> guard.done.add(site.id());
		}
	}

	private static void plan(class_3218 level, RoadPathData path, StoryLocationData story,
			StoryLocationData.Location site, Guard guard) {
		InitialStationPlanner.Result planned = InitialStationPlanner.planAt(path,
				site.routeDistance(),
				RouteSites.dimensions(site.role()),
				RouteSites.type(site.role()),
				RouteSites.setbackArray(site.role()),
				RouteSites.lateralArray(site.role()),
				new LoadedInitialStationTerrain(level));
		if (planned.outcome() == InitialStationPlanner.Outcome.RETRY) {
			return;
		}
		if (planned.outcome() == InitialStationPlanner.Outcome.BLOCKED) {
			// Example: TERRAIN_NOT_READY is stored as "terrain_unavailable"; any reason other than
			// the three named becomes "no_buildable_site".
			String reason = switch (planned.reason()) {
				case ROUTE_INVALID, ROUTE_NOT_READY -> "route_unavailable";
				case TERRAIN_NOT_READY -> "terrain_unavailable";
				default -> "no_buildable_site";
			};
			// A refused block leaves the site undone, so planning is retried next tick.
			if (!story.blockReserved(site.id(), reason)) {
				LOGGER.error("Story data rejected terminal block for route site {}", site.id());
				return;
			}
			save(level);
			LOGGER.warn("Route site {} blocked at distance {}: {}", site.id(),
					StrictMath.round(site.routeDistance()), reason);
			guard.done.add(site.id());
			return;
		}
		InitialStationPlanner.Plan plan = planned.plan().orElseThrow();
		StoryLocationData.Location upgraded = RouteSites.fromPlan(site, plan);
		// No save follows an accepted upgrade. The next tick sees PLANNED and moves on to install.
		if (!story.upgrade(site.id(), upgraded)) {
			LOGGER.error("Story data rejected the plan for route site {}", site.id());
			guard.done.add(site.id());
			return;
		}
		LOGGER.info("Planned route site {} at distance {} setback {} lateral {}",
				site.id(), StrictMath.round(plan.routeDistance()),
				plan.setback(), plan.lateralOffset());
	}

	private static void install(class_3218 level, RoadPathData path, StoryLocationData story,
			StoryLocationData.Location site, Guard guard) {
		final InitialStationInstaller.Result result;
		// An exception here is terminal for the site, unlike a planning exception, which is
		// retried.
		try {
			result = InitialStationInstaller.run(level, story, site, path);
		} catch (RuntimeException exception) {
			blockInstallation(level, story, site, guard, "installation_exception", exception);
			return;
		}
		if (result == InitialStationInstaller.Result.RETRY) {
			return;
		}
		if (result == InitialStationInstaller.Result.INVALID) {
			blockInstallation(level, story, site, guard, "installation_invalid", null);
			return;
		}
		if (result == InitialStationInstaller.Result.PREPARED) {
			if (site.state() == StoryLocationData.State.PLANNED) {
				if (!story.transition(site.id(), StoryLocationData.State.PLANNED,
						StoryLocationData.State.INSTALLING, "none")) {
					LOGGER.error("Story data rejected PLANNED -> INSTALLING for {}", site.id());
					guard.done.add(site.id());
					return;
				}
				save(level);
			}
			return;
		}
		// The transition only succeeds from INSTALLING. If it is refused, the site stays pending
		// and install runs again next tick.
		if (result == InitialStationInstaller.Result.INSTALLED
				&& story.transition(site.id(), StoryLocationData.State.INSTALLING,
						StoryLocationData.State.INSTALLED, "none")) {
			save(level);
		}
	}

	private static void verify(class_3218 level, RoadPathData path, StoryLocationData story,
			StoryLocationData.Location site, Guard guard) {
		RouteSiteVerifier.Result result = RouteSiteVerifier.verify(level, story, site, path);
		if (result.status() == RouteSiteVerifier.Status.RETRY) {
			return;
		}
		// INVALID is still marked done, so a mismatched site is logged once per run and never
		// rebuilt.
		if (result.status() == RouteSiteVerifier.Status.INVALID) {
			LOGGER.warn("Route site {} failed verification (expected {} blocks, matched {}); "
					+ "keeping the persisted site and skipping reinstallation",
					site.id(), result.expectedBlocks(), result.matchingBlocks());
		} else {
			LOGGER.info("Route site {} verified ({} blocks)", site.id(), result.matchingBlocks());
		}
		guard.done.add(site.id());
	}

	private static void blockInstallation(class_3218 level, StoryLocationData story,
			StoryLocationData.Location site, Guard guard, String reason, RuntimeException exception) {
		StoryLocationData.State expected = site.state();
		boolean blocked = story.transition(site.id(), expected, StoryLocationData.State.BLOCKED, reason);
		if (blocked) {
			save(level);
		} else {
			LOGGER.error("Story data rejected BLOCKED transition for {}", site.id());
		}
		if (exception == null) {
			LOGGER.error("Route site {} installation failed: {}", site.id(), reason);
		} else {
			LOGGER.error("Route site {} installation threw: {}", site.id(), reason, exception);
		}
		// The site is marked done even when the transition was refused, so it is not retried in
		// this run.
		guard.done.add(site.id());
	}

	private static void save(class_3218 level) {
		level.method_17983().method_125();
	}

	/**
	 * Guard is in-memory only, so after a restart every site is re-checked from its stored state.
	 */
	private static final class Guard {
		final Set<String> done = new HashSet<>();
		boolean complete;
	}
}
