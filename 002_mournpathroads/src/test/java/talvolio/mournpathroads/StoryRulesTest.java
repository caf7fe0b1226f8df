/*
 * Tests the story data rules without a server: StoryLocationData state changes and its saved form,
 * RoadFingerprint binding, StoryRouteSitePlanner reservations and InitialStationPlanner site
 * choice. All cases use a synthetic straight road from road(y) and the fixed planned church
 * CHURCH. Terrain is given as lambdas that return a column or nothing for each x and z. The story
 * must be bound to the road and have its church planned before route sites can be reserved,
 * upgraded to plans, moved through installation or blocked. The tests check each of these steps in
 * that order.
 */
package talvolio.mournpathroads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.class_2246;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import org.junit.jupiter.api.Test;

/** The story data rules the route jobs rest on: state transitions, the saved form, road binding and site planning. */
class StoryRulesTest {
    /**
     * A planned start station at route distance 0 facing north, 21 by 31 by 43. Its entrance (0,
     * 64, -25) is the road's first point, so the road starts at the church door.
     */
    private static final StoryLocationData.Location CHURCH = StoryLocationData.Location.planned("start_church",
            StoryLocationData.Role.START_STATION, "mournpathroads:ancient_church_v1", 1, 0.0, pos(-10, 62, -29),
            pos(0, 64, -25), pos(0, 64, -21), StoryLocationData.Facing.NORTH, 21, 31, 43);
    /**
     * Flat ground at height 64, level with the road. The chest column below changes only the sixth
     * argument, and the hill column changes only the first, to 250.
     */
    private static final InitialStationPlanner.Column FLAT = new InitialStationPlanner.Column(64, 0, 4, 8, false, false, false);

    /** A straight road north from the church door, 400 blocks long, at y 64 (or {@code y} at its third point). */
    private static RoadPathData road(int y) {
        // Nine points at x 0 with z = -25, -75, …, -425. That gives eight 50-block steps, 400
        // blocks in all. ys is a mutable copy so that point 2 can be set.
        List<Integer> xs = Collections.nCopies(9, 0), ys = new ArrayList<>(Collections.nCopies(9, 64));
        ys.set(2, y);
        return RoadPathData.createReady(5, 42L, true, false, "none", xs, ys, IntStream.range(0, 9).map(i -> -25 - 50 * i).boxed().toList());
    }

    private static StoryLocationData.Position pos(int x, int y, int z) {
        return new StoryLocationData.Position(x, y, z);
    }

    /** Bound to the road, with the church planned: the state the reservation step starts from. */
    private static StoryLocationData withChurch(RoadPathData road) {
        StoryLocationData story = StoryLocationData.emptyData();
        // bindRoad must come first, because an unbound story refuses to plan.
        assertTrue(story.bindRoad(RoadFingerprint.compute(road).orElseThrow()) && story.plan(CHURCH));
        return story;
    }

    private static InitialStationPlanner.Result plan(RoadPathData road, StoryLocationData.Role role, double distance,
                                                     InitialStationPlanner.TerrainView terrain) {
        // Feeds planAt the role's dimensions, type, setback and lateral candidate arrays from
        // RouteSites.
        return InitialStationPlanner.planAt(road, distance, RouteSites.dimensions(role), RouteSites.type(role),
                RouteSites.setbackArray(role), RouteSites.lateralArray(role), terrain);
    }

    @Test
    void storyStateTransitionsFollowTheRouteSiteLifecycle() {
        RoadPathData road = road(64);
        String fingerprint = RoadFingerprint.compute(road).orElseThrow();
        StoryLocationData story = StoryLocationData.emptyData();
        assertFalse(story.plan(CHURCH), "an unbound story plans nothing");
        // "unbound" and the upper-case fingerprint are refused. Binding the same fingerprint twice
        // returns true both times.
        assertFalse(story.bindRoad("unbound") || story.bindRoad(fingerprint.toUpperCase()));
        assertTrue(story.bindRoad(fingerprint) && story.bindRoad(fingerprint));
        assertTrue(story.plan(CHURCH));
        // Planning the same church a second time is refused.
        assertFalse(story.plan(CHURCH));
        assertEquals(StoryLocationData.LayoutState.START_ONLY, story.layoutState());

        // Reservations go in all at once, in story order, or not at all.
        List<StoryLocationData.Location> sites = StoryRouteSitePlanner.ensure(road, withChurch(road)).locations();
        List<StoryLocationData.Location> reversed = new ArrayList<>(sites);
        Collections.reverse(reversed);
        // Reversed order and five of the six sites are both refused, and the locations are left
        // unchanged.
        assertFalse(story.reserveAll(reversed) || story.reserveAll(sites.subList(0, 5)));
        assertEquals(List.of(CHURCH), story.locations());
        assertTrue(story.reserveAll(sites));
        // Once the sites are reserved, a second reserveAll is refused.
        assertFalse(story.reserveAll(sites));
        assertEquals(StoryLocationData.LayoutState.COMPLETE, story.layoutState());

        // A reserved site changes only through upgrade (to a matching plan) or blockReserved.
        StoryLocationData.Location stop = sites.getFirst();
        // transition cannot take a site out of RESERVED; only upgrade or blockReserved can.
        assertFalse(story.transition(stop.id(), StoryLocationData.State.RESERVED, StoryLocationData.State.PLANNED, "none"));
        InitialStationPlanner.Plan plan = plan(road, stop.role(), stop.routeDistance(), (x, z) -> Optional.of(FLAT)).plan().orElseThrow();
        StoryLocationData.Location planned = RouteSites.fromPlan(stop, plan);
        // This is the same plan turned EAST; the reservation faces NORTH.
        StoryLocationData.Location turned = StoryLocationData.Location.planned(planned.id(), planned.role(), planned.variant(),
                1, planned.routeDistance(), planned.origin(), planned.entrance(), planned.safePosition(),
                StoryLocationData.Facing.EAST, planned.width(), planned.depth(), planned.height());
        assertFalse(story.upgrade(stop.id(), turned), "the reserved facing is kept");
        assertTrue(story.upgrade(stop.id(), planned));
        assertFalse(story.upgrade(stop.id(), planned), "only a RESERVED site is upgraded");
        // A site must pass through INSTALLING, and the from-state given must match the site's
        // current state.
        assertFalse(story.transition(stop.id(), StoryLocationData.State.PLANNED, StoryLocationData.State.INSTALLED, "none"));
        assertFalse(story.transition(stop.id(), StoryLocationData.State.INSTALLING, StoryLocationData.State.INSTALLED, "none"));
        assertTrue(story.transition(stop.id(), StoryLocationData.State.PLANNED, StoryLocationData.State.INSTALLING, "none"));
        assertTrue(story.transition(stop.id(), StoryLocationData.State.INSTALLING, StoryLocationData.State.INSTALLED, "none"));
        // An installed site can no longer be blocked.
        assertFalse(story.transition(stop.id(), StoryLocationData.State.INSTALLED, StoryLocationData.State.BLOCKED, "late"));
        assertTrue(RouteSites.isInstallable(story.find(stop.role())));

        StoryLocationData.Location reader = sites.get(1);
        // A blank reason is refused; after the first block the site is no longer RESERVED, so a
        // second block fails. The origin is kept.
        assertFalse(story.blockReserved(reader.id(), " "));
        assertTrue(story.blockReserved(reader.id(), "no_buildable_site"));
        assertFalse(story.blockReserved(reader.id(), "again"));
        assertEquals(List.of(StoryLocationData.State.BLOCKED, "no_buildable_site", reader.origin()),
                List.of(story.find(reader.role()).state(), story.find(reader.role()).blockedReason(), story.find(reader.role()).origin()));
        // A reason other than "none" is refused outside BLOCKED; invalid data refuses everything.
        assertThrows(IllegalArgumentException.class,
                () -> story.transition(CHURCH.id(), StoryLocationData.State.PLANNED, StoryLocationData.State.INSTALLING, "why"));
        StoryLocationData invalid = StoryLocationData.invalidData();
        assertFalse(invalid.bindRoad(fingerprint) || invalid.isBound());
    }

    @Test
    void savedFormKeepsAdvancedSitesAndTurnsMalformedDataIntoTheInvalidMarker() {
        RoadPathData road = road(64);
        // This builds a layout with every state at once: church INSTALLING, rest stop PLANNED,
        // first reader BLOCKED, the rest RESERVED.
        StoryLocationData story = withChurch(road);
        assertTrue(story.transition(CHURCH.id(), StoryLocationData.State.PLANNED, StoryLocationData.State.INSTALLING, "none"));
        assertEquals(StoryRouteSitePlanner.Status.RESERVED, StoryRouteSitePlanner.ensure(road, story).status());
        StoryLocationData.Location stop = story.locations().get(1);
        assertTrue(story.upgrade(stop.id(), RouteSites.fromPlan(stop,
                plan(road, stop.role(), stop.routeDistance(), (x, z) -> Optional.of(FLAT)).plan().orElseThrow())));
        assertTrue(story.blockReserved("first_reader_encounter", "terrain_unavailable"));

        // Planned, blocked and reserved sites in one complete layout survive a save and load.
        JsonObject saved = StoryLocationData.CODEC.encodeStart(JsonOps.INSTANCE, story).getOrThrow().getAsJsonObject();
        // The empty edit loads the saved form as written.
        StoryLocationData loaded = decode(saved, json -> { });
        assertFalse(loaded.isInvalid());
        assertEquals(List.of(story.roadFingerprint(), story.layoutState(), story.locations()),
                List.of(loaded.roadFingerprint(), loaded.layoutState(), loaded.locations()));

        // Each edit breaks one rule in the valid save, such as an unsupported schema, a bad
        // fingerprint, a reason that does not fit the state, a changed field, a renamed id or the
        // entry order. Case 9 swaps entries 4 and 5, breaking story order; case 10 drops the last
        // entry from a COMPLETE layout. Every case must decode to the invalid marker without
        // throwing.
        List<Consumer<JsonObject>> broken = List.of(
                json -> json.addProperty("schemaVersion", 3),
                json -> json.addProperty("roadFingerprint", story.roadFingerprint().toUpperCase()),
                json -> json.addProperty("roadFingerprint", "unbound"),
                json -> location(json, 2).addProperty("blockedReason", "none"),
                json -> location(json, 3).addProperty("blockedReason", "stray"),
                json -> location(json, 3).getAsJsonObject("origin").addProperty("y", 320),
                json -> location(json, 4).addProperty("width", 2),
                json -> location(json, 4).addProperty("state", "invalid"),
                json -> location(json, 5).addProperty("id", "rest_stop_two"),
                json -> {
                    JsonArray list = json.getAsJsonArray("locations");
                    JsonElement fourth = list.get(4);
                    list.set(4, list.get(5));
                    list.set(5, fourth);
                },
                json -> json.getAsJsonArray("locations").remove(6),
                json -> json.addProperty("layoutState", "start_only"));
        for (int i = 0; i < broken.size(); i++) {
            assertTrue(decode(saved, broken.get(i)).isInvalid(), "case " + i);
        }
        // Schema 1 had no layout state: a lone start station reads as START_ONLY, route entries are refused.
        StoryLocationData legacy = decode(saved, json -> {
            json.addProperty("schemaVersion", 1);
            json.remove("layoutState");
            while (json.getAsJsonArray("locations").size() > 1) {
                json.getAsJsonArray("locations").remove(1);
            }
        });
        assertEquals(StoryLocationData.LayoutState.START_ONLY, legacy.layoutState());
        assertTrue(decode(saved, json -> {
            json.addProperty("schemaVersion", 1);
            json.remove("layoutState");
        }).isInvalid());
        // The invalid marker is written in its one canonical form and read back as invalid.
        JsonElement marker = StoryLocationData.CODEC.encodeStart(JsonOps.INSTANCE, StoryLocationData.invalidData()).getOrThrow();
        // The marker has invalid true, fingerprint "unbound" and an empty location list, and it
        // decodes back as invalid.
        assertEquals(List.of(true, "unbound", 0), List.of(marker.getAsJsonObject().get("invalid").getAsBoolean(),
                marker.getAsJsonObject().get("roadFingerprint").getAsString(), marker.getAsJsonObject().getAsJsonArray("locations").size()));
        assertTrue(decode(marker.getAsJsonObject(), json -> { }).isInvalid());
    }

    @Test
    void reservationsAreBoundToTheRoadFingerprint() {
        // The two roads differ only in the height of point 2, 64 against 65, and their
        // fingerprints differ.
        RoadPathData road = road(64), other = road(65);
        String fingerprint = RoadFingerprint.compute(road).orElseThrow();
        // The fingerprint is 16 lower-case hex characters, is the same for equal roads, and is
        // absent for an empty road.
        assertTrue(fingerprint.matches("[0-9a-f]{16}"), fingerprint);
        assertEquals(Optional.of(fingerprint), RoadFingerprint.compute(road(64)));
        assertNotEquals(fingerprint, RoadFingerprint.compute(other).orElseThrow());
        assertEquals(Optional.empty(), RoadFingerprint.compute(RoadPathData.emptyData()));

        StoryLocationData story = withChurch(road);
        // Another road or an invalid one gives INVALID, an empty road gives RETRY, and none of
        // them reserves anything.
        assertEquals(StoryRouteSitePlanner.Status.INVALID, StoryRouteSitePlanner.ensure(other, story).status());
        assertEquals(StoryRouteSitePlanner.Status.INVALID, StoryRouteSitePlanner.ensure(RoadPathData.invalidData(), story).status());
        assertEquals(StoryRouteSitePlanner.Status.RETRY, StoryRouteSitePlanner.ensure(RoadPathData.emptyData(), story).status());
        assertEquals(StoryLocationData.LayoutState.START_ONLY, story.layoutState(), "nothing is reserved for another road");

        StoryRouteSitePlanner.Result reserved = StoryRouteSitePlanner.ensure(road, story);
        assertEquals(StoryRouteSitePlanner.Status.RESERVED, reserved.status());
        // The first site at distance 100 lies 100 blocks north of the door at z -25, so z is -125
        // at x 0 and y 64, facing north along the road.
        assertEquals(List.of(100.0, 150.0, 200.0, 250.0, 300.0, 400.0),
                reserved.locations().stream().map(StoryLocationData.Location::routeDistance).toList());
        assertEquals(List.of(pos(0, 64, -125), StoryLocationData.Facing.NORTH),
                List.of(reserved.locations().getFirst().origin(), reserved.locations().getFirst().facing()));
        // A second ensure changes nothing. Seven locations means the church plus six sites.
        assertEquals(StoryRouteSitePlanner.Status.UNCHANGED, StoryRouteSitePlanner.ensure(road, story).status());
        assertEquals(StoryRouteSitePlanner.Status.INVALID, StoryRouteSitePlanner.ensure(other, story).status());
        assertFalse(story.bindRoad(RoadFingerprint.compute(other).orElseThrow()));
        assertEquals(7, story.locations().size());

        // No church yet: wait; a blocked church: no route sites behind it.
        StoryLocationData unplanned = StoryLocationData.emptyData();
        assertTrue(unplanned.bindRoad(fingerprint));
        // Bound but with no church yet, the planner waits; once the church is blocked, or when the
        // story is unbound, it gives INVALID.
        assertEquals(StoryRouteSitePlanner.Status.RETRY, StoryRouteSitePlanner.ensure(road, unplanned).status());
        assertTrue(unplanned.block(CHURCH, "no_buildable_site"));
        assertEquals(StoryRouteSitePlanner.Status.INVALID, StoryRouteSitePlanner.ensure(road, unplanned).status());
        assertEquals(StoryRouteSitePlanner.Status.INVALID, StoryRouteSitePlanner.ensure(road, StoryLocationData.emptyData()).status());
    }

    @Test
    void sitePlannerRetriesOnMissingTerrainAndBlocksWhenNoCandidateFits() {
        RoadPathData road = road(64);
        StoryLocationData.Role role = StoryLocationData.Role.REST_STOP_ONE;
        // Flat ground: every candidate costs nothing, so the smallest offset, negative first, wins.
        InitialStationPlanner.Result flat = plan(road, role, 100.0, (x, z) -> Optional.of(FLAT));
        InitialStationPlanner.Plan plan = flat.plan().orElseThrow();
        assertEquals(List.of(InitialStationPlanner.Outcome.PLANNED, 5, -9, 0, 64),
                List.of(flat.outcome(), plan.setback(), plan.lateralOffset(), plan.score(), plan.floorY()));

        // One unloaded column of one candidate holds the whole site back.
        assertRetry(plan(road, role, 100.0, (x, z) -> x >= 15 ? Optional.empty() : Optional.of(FLAT)),
                InitialStationPlanner.Reason.TERRAIN_NOT_READY);
        assertRetry(plan(RoadPathData.emptyData(), role, 100.0, (x, z) -> Optional.of(FLAT)), InitialStationPlanner.Reason.ROUTE_NOT_READY);

        // A block entity on the road where every approach starts; ground too high to reach; an invalid road.
        InitialStationPlanner.Column chest = new InitialStationPlanner.Column(65, 0, 4, 8, false, true, false);
        assertBlocked(plan(road, role, 100.0, (x, z) -> Optional.of(x == 0 && z == -125 ? chest : FLAT)),
                InitialStationPlanner.Reason.NO_BUILDABLE_SITE);
        InitialStationPlanner.Column hill = new InitialStationPlanner.Column(250, 0, 4, 8, false, false, false);
        // Only columns with |x| under 5 are flat and every other column stands at 250, so no
        // candidate fits.
        assertBlocked(plan(road, role, 100.0, (x, z) -> Optional.of(Math.abs(x) < 5 ? FLAT : hill)),
                InitialStationPlanner.Reason.NO_BUILDABLE_SITE);
        // An invalid road blocks the site, where an empty road only retries.
        assertBlocked(plan(RoadPathData.invalidData(), role, 100.0, (x, z) -> Optional.of(FLAT)), InitialStationPlanner.Reason.ROUTE_INVALID);
    }

    @Test
    void startStationBedHeadLiesWhereItsFootFaces() {
        StoryLocationData.Location station = StoryLocationData.Location.planned("start_station", StoryLocationData.Role.START_STATION,
                InitialStationBlueprint.VARIANT, 1, 0.0, pos(0, 64, 0), pos(3, 65, 0), pos(3, 65, 2), StoryLocationData.Facing.NORTH, 7, 9, 6);
        // Placements of the filtered block are keyed by one state property; toMap throws on a
        // duplicate key. The foot's position, offset by its state's second property, must equal
        // the other placement's position.
        Map<class_2742, InitialStationBlueprint.Placement> bed = InitialStationBlueprint.create(station).placements().stream()
                .filter(p -> p.state().method_27852(class_2246.field_10069))
                .collect(Collectors.toMap(p -> p.state().method_11654(class_2741.field_12483), p -> p));
        InitialStationBlueprint.Placement foot = bed.get(class_2742.field_12560);
        assertEquals(foot.position().method_10093(foot.state().method_11654(class_2741.field_12481)), bed.get(class_2742.field_12557).position());
    }

    private static void assertRetry(InitialStationPlanner.Result result, InitialStationPlanner.Reason reason) {
        // Outcome, reason and plan are compared as one list, so a failure shows all three; the
        // plan must be empty.
        assertEquals(List.of(InitialStationPlanner.Outcome.RETRY, reason, Optional.empty()),
                List.of(result.outcome(), result.reason(), result.plan()));
    }

    private static void assertBlocked(InitialStationPlanner.Result result, InitialStationPlanner.Reason reason) {
        assertEquals(List.of(InitialStationPlanner.Outcome.BLOCKED, reason, Optional.empty()),
                List.of(result.outcome(), result.reason(), result.plan()));
    }

    private static JsonObject location(JsonObject json, int index) {
        return json.getAsJsonArray("locations").get(index).getAsJsonObject();
    }

    private static StoryLocationData decode(JsonObject saved, Consumer<JsonObject> edit) {
        // The deep copy keeps each edit out of the shared save the other cases decode.
        JsonObject json = saved.deepCopy();
        edit.accept(json);
        // getOrThrow makes a decode error fail the test; invalid data must come back as the marker
        // instead.
        return StoryLocationData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}
