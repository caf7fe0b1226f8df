/*
 * Plans a road from a start block to an endpoint picked by RouteEndpointSelector, all within one
 * six-second planning budget. computeRoute first selects the endpoint and then builds a short
 * first segment. It runs a weighted A* over a 96-block grid inside a corridor around the chord,
 * bends or replaces the result so it visibly curves, adds a seeded wander and densifies the route
 * to steps of about 12 blocks. It then builds a height profile from cheap terrain estimates,
 * corrected at sparse exact samples and clamped to a maximum grade. One TerrainContext is shared
 * by every phase, so estimates cached during endpoint selection are reused by the search and
 * profile, and exact height calls are counted against a single cap.
 */
package talvolio.mournpathroads;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import java.util.function.ToLongFunction;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3754;
import net.minecraft.class_5742;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only constants and static methods; each computeRoute call keeps its state in locals and its
 * own TerrainContext, so separate calls share no caches.
 */
public final class Pathfinding {
    private static final double TAU = Math.PI * 2.0;
    public static final int ALGORITHM_VERSION = 5;
    /**
     * Largest spacing between densified road points and between terrain samples along a search
     * edge, and the length of the first segment from the road start to the search start.
     */
    public static final int STEP = 12;
    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/pathfinding");
    /**
     * Offsets inside a 16-block chunk where a road begins: block 14 when heading in a positive
     * direction, block 1 when heading in a negative one, and block 8 on an axis the direction does
     * not move along.
     */
    private static final int CHUNK_SIZE = 16;
    private static final int CHUNK_CENTER = 8;
    private static final int ROAD_START_NEGATIVE = 1;
    private static final int ROAD_START_POSITIVE = 14;
    /**
     * Grid spacing of the A* search. An axis move covers 96 blocks and a diagonal move about
     * 135.8.
     */
    static final int SEARCH_STEP = 96;
    /**
     * Hard caps on the search. Reaching any of them ends the search with a direct fallback, not an
     * exception.
     */
    private static final int MAX_SEARCH_ITERATIONS = 20_000;
    private static final int MAX_DISCOVERED_NODES = 40_000;
    private static final int MAX_OPEN_NODES = 50_000;
    private static final int MAX_TERRAIN_CACHE_ENTRIES = 100_000;
    /**
     * Time budgets measured from computeRoute's start. Selection gets 500 ms, and the search must
     * stop 1250 ms before the 6 s planning deadline so that exact profile sampling still has time.
     */
    private static final long PLANNING_TIME_BUDGET_NANOS = TimeUnit.SECONDS.toNanos(6);
    private static final long SELECTION_TIME_BUDGET_NANOS = TimeUnit.MILLISECONDS.toNanos(500);
    private static final long PROFILE_TIME_RESERVE_NANOS = TimeUnit.MILLISECONDS.toNanos(1_250);
    /**
     * An exact anchor is taken every 20 dense points. Dense points are at most about 12 blocks
     * apart, so anchors fall at most about 240 blocks apart.
     */
    private static final int PROFILE_ANCHOR_STRIDE = 20;
    /**
     * Each exact sample costs two height calls, and canSampleExactly allows a new one only while
     * the count is at most 62, so at most 32 exact samples are taken per computation.
     */
    private static final int MAX_EXACT_HEIGHT_CALLS = 64;
    /**
     * Half-width of the corridor around the start-goal chord, 4 × 96 = 384 blocks, that search
     * neighbours must stay inside.
     */
    private static final double SEARCH_CORRIDOR_HALF_WIDTH = SEARCH_STEP * 4.0;
    /**
     * Edge cost per block of height change. Climbing 4 blocks adds 10 to the cost.
     */
    private static final double SLOPE_WEIGHT = 2.5;
    /**
     * Extra cost per horizontal block over water, so a water block costs 2.5 × its run in total.
     */
    private static final double WATER_PENALTY_PER_BLOCK = 1.5;
    /**
     * The heuristic is multiplied by this weight. Edge cost is never below straight-line distance,
     * so the plain distance is admissible, and a weight of 2 trades optimality for fewer
     * expansions, giving paths of at most twice the optimal cost.
     */
    static final double SEARCH_HEURISTIC_WEIGHT = 2.0;
    /**
     * Maximum rise over run. For a 12-block step, limitGrade allows a height change of floor(0.5 ×
     * 12) = 6 blocks.
     */
    private static final double MAX_ROAD_SLOPE = 0.5;
    /**
     * Bridge decks sit this many blocks above the larger of sea level and the water surface.
     */
    private static final int BRIDGE_DECK_CLEARANCE = 2;
    /**
     * The eight grid neighbours. Because improvements must be strictly cheaper, this order decides
     * which parent wins when two paths tie.
     */
    private static final int[][] SEARCH_DIRECTIONS = {
        {1, 0}, {1, 1}, {0, 1}, {-1, 1},
        {-1, 0}, {-1, -1}, {0, -1}, {1, -1},
    };

    private Pathfinding() {
    }

    /**
     * A horizontal block position. Record equality makes it usable as a map and set key in the
     * search.
     */
    record Node(int x, int z) {
    }

    /**
     * roadStart is the first block of the road, and searchStart is where A* begins, STEP blocks
     * further along one axis.
     */
    record InitialSegment(Node roadStart, Node searchStart) {
    }

    /**
     * g is stored as it was when the entry was queued. search compares it with gScore to skip
     * stale entries instead of removing them from the queue.
     */
    private record ScoredNode(Node node, double g, double f) {
    }

    /**
     * A successful edge has a cost and a null reason. A limited one carries a reason and zero
     * cost, and the search stops as soon as it sees one.
     */
    record EdgeEvaluation(double cost, String limitReason) {
        static EdgeEvaluation success(double cost) {
            return new EdgeEvaluation(cost, null);
        }

        static EdgeEvaluation limited(String reason) {
            return new EdgeEvaluation(0.0, reason);
        }
    }

    /**
     * When directFallback is true, points is just [start, goal] and fallbackReason names the limit
     * that stopped the search. Otherwise the reason is "none".
     */
    record SearchResult(List<Node> points, int iterations, boolean directFallback, String fallbackReason) {
    }

    @FunctionalInterface
    interface SearchEdgeEvaluator {
        /**
         * Abstracts edge costing so search can run without a TerrainContext. Returning a limited
         * evaluation aborts the whole search with that reason.
         */
        EdgeEvaluation evaluate(Node start, Node end, long deadline);
    }

    /**
     * path holds the profiled route as ((xs, zs), ys). The two flags feed computeRoute's fallback
     * reasons.
     */
    private record ProfileResult(Pair<Pair<List<Integer>, List<Integer>>, List<Integer>> path, int startY,
                                 int endpointY, boolean anchorsFeasible, boolean exactSamplingComplete) {
    }

    /**
     * Pairs the estimate and the exact sample taken at one dense point index, so their height
     * difference can be interpolated onto neighbouring points.
     */
    private record ProfileAnchor(int index, RouteEndpointSelector.TerrainSample estimate,
                                 RouteEndpointSelector.TerrainSample exact) {
        /**
         * For example, exact ground 70 over estimated 64 gives +6, which is added to estimates
         * near this anchor.
         */
        private int heightCorrection() {
            return exact.groundY() - estimate.groundY();
        }
    }

    public record RouteComputation(Pair<Pair<List<Integer>, List<Integer>>, List<Integer>> path,
                                   RouteEndpointSelector.Selection endpointSelection, int startY, int endpointY,
                                   int searchIterations, boolean directFallback, String fallbackReason,
                                   double routeLength, long elapsedMillis) {
    }

    /**
     * Runs in a fixed order: endpoint selection, initial segment, grid search, scenic shaping,
     * wander, densify, then profile. Each phase uses the deadline left by the previous ones, and
     * any limit hit along the way downgrades the result to a fallback rather than throwing.
     */
    public static RouteComputation computeRoute(class_3218 level, int spawnX, int spawnZ) {
        long startedAt = System.nanoTime();
        long planningDeadline = startedAt + PLANNING_TIME_BUDGET_NANOS;
        // The context holds the overall deadline so that its one-off generic estimate never
        // samples exactly after time is up.
        TerrainContext terrain = TerrainContext.create(level, planningDeadline);
        // Selection samples through the context's estimateAt, so the estimates it caches are
        // reused by the search. Its deadline is 500 ms from the start, not from now.
        RouteEndpointSelector.Selection selection = RouteEndpointSelector.select(
            level.method_8412(), spawnX, spawnZ, terrain::estimateAt,
            startedAt + SELECTION_TIME_BUDGET_NANOS);
        long selectionFinishedAt = System.nanoTime();
        RouteEndpointSelector.Point endpoint = selection.endpoint();
        // The road starts at the spawn block itself; its first STEP blocks run along the dominant
        // axis towards the endpoint, and A* starts from the far end of that step.
        InitialSegment initial = churchInitialSegment(spawnX, spawnZ, endpoint.x(), endpoint.z());
        Node start = initial.searchStart();
        Node goal = new Node(endpoint.x(), endpoint.z());
        long searchDeadline = planningDeadline - PROFILE_TIME_RESERVE_NANOS;
        SearchResult search = search(terrain, start, goal, searchDeadline);
        long searchFinishedAt = System.nanoTime();
        // A failed search gets a synthetic S-curve. A successful one is checked for enough bend
        // and smoothed, or replaced by the same S-curve.
        List<Node> base = search.directFallback()
            ? scenicFallback(start, goal, level.method_8412())
            : ensureScenic(search.points(), start, goal, level.method_8412());
        List<Node> horizontal = applyWander(base, start, goal, level.method_8412());
        // The road start is put back in front of the search route, and every gap is then split
        // into steps of at most about STEP blocks.
        List<Node> points = densify(withRoadStart(initial, horizontal));
        boolean directFallback = search.directFallback();
        String fallbackReason = search.fallbackReason();
        double routeLength = horizontalLength(points);
        // The length check uses the densified route including the initial segment, so wander and
        // smoothing count towards the allowed range.
        if (routeLength < RouteEndpointSelector.MIN_ROUTE_DISTANCE
            || routeLength > RouteEndpointSelector.MAX_ROUTE_DISTANCE) {
            LOGGER.warn(
                "Terrain path length {} is outside {}..{}; using the bounded direct profile",
                StrictMath.round(routeLength), RouteEndpointSelector.MIN_ROUTE_DISTANCE,
                RouteEndpointSelector.MAX_ROUTE_DISTANCE);
            // The replacement route skips applyWander, so it is only the deterministic S-curve
            // from start to goal.
            points = densify(withRoadStart(initial, scenicFallback(start, goal, level.method_8412())));
            routeLength = horizontalLength(points);
            directFallback = true;
            fallbackReason = "route_length_out_of_range";
        }
        // Profiling may use the time up to the full planning deadline, including the reserve the
        // search left unused.
        ProfileResult profile = profile(terrain, points, planningDeadline);
        // limitGrade could not join both end heights within the slope limit. The route is still
        // returned, but with its unclamped heights and flagged as a fallback.
        if (!profile.anchorsFeasible()) {
            directFallback = true;
            fallbackReason = "profile_anchors_infeasible";
        }
        // Running out of time or exact-call budget before all anchors were sampled is appended to
        // any existing reason rather than replacing it.
        if (!profile.exactSamplingComplete()) {
            directFallback = true;
            fallbackReason = appendFallbackReason(fallbackReason, "profile_time_limit");
        }
        long elapsedMillis = (System.nanoTime() - startedAt) / 1_000_000L;
        // The three phase times are selection, search and everything after the search. The sample
        // counts are estimate cache size, exact cache size and exact height calls.
        LOGGER.info(
            "Planned road seed={} endpoint=({}, {}) endpointY={} candidate={}/{} straight={} route={} waterSamples={} steepSamples={} iterations={} fallback={} reason={} timeMs={} phaseMs={}/{}/{} samples={}/{}/{}",
            level.method_8412(), endpoint.x(), endpoint.z(), profile.endpointY(),
            selection.candidateIndex() + 1, selection.candidatesEvaluated(),
            StrictMath.round(selection.straightDistance()), StrictMath.round(routeLength),
            selection.waterSamples(), selection.steepSamples(), search.iterations(),
            directFallback, fallbackReason,
            elapsedMillis, (selectionFinishedAt - startedAt) / 1_000_000L,
            (searchFinishedAt - selectionFinishedAt) / 1_000_000L,
            (System.nanoTime() - searchFinishedAt) / 1_000_000L,
            terrain.estimateCacheSize(), terrain.exactCacheSize(), terrain.exactHeightCalls());
        return new RouteComputation(profile.path(), selection, profile.startY(), profile.endpointY(),
            search.iterations(), directFallback, fallbackReason, routeLength, elapsedMillis);
    }

    /**
     * Picks a direction from the sign of the larger of the two deltas, with ties going to the x
     * axis. Deltas are widened to long so that extreme coordinates cannot overflow. The chunk
     * origin uses floorDiv, so spawn x = -5 gives chunk -1 and chunkMinX = -16.
     */
    static InitialSegment initialSegment(int spawnX, int spawnZ, int endpointX, int endpointZ) {
        int chunkMinX = Math.floorDiv(spawnX, CHUNK_SIZE) * CHUNK_SIZE;
        int chunkMinZ = Math.floorDiv(spawnZ, CHUNK_SIZE) * CHUNK_SIZE;
        long deltaX = (long) endpointX - spawnX;
        long deltaZ = (long) endpointZ - spawnZ;
        class_2350 direction;
        if (StrictMath.abs(deltaX) >= StrictMath.abs(deltaZ)) {
            direction = deltaX >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        } else {
            direction = deltaZ >= 0 ? class_2350.field_11035 : class_2350.field_11043;
        }
        return initialSegment(chunkMinX, chunkMinZ, direction);
    }

    /**
     * Unlike initialSegment, the road starts exactly at the given block, not at a chunk-relative
     * offset. For start (0, 0) and endpoint (-50, 30), |dx| = 50 ≥ 30, so stepX = -1 and the
     * search starts at (-12, 0). If the endpoint equals the start, both nodes coincide.
     */
    static InitialSegment churchInitialSegment(int startX, int startZ, int endpointX, int endpointZ) {
        long deltaX = (long) endpointX - startX;
        long deltaZ = (long) endpointZ - startZ;
        int stepX;
        int stepZ;
        if (StrictMath.abs(deltaX) >= StrictMath.abs(deltaZ)) {
            stepX = Long.compare(deltaX, 0);
            stepZ = 0;
        } else {
            stepX = 0;
            stepZ = Long.compare(deltaZ, 0);
        }
        Node roadStart = new Node(startX, startZ);
        return new InitialSegment(roadStart, new Node(startX + stepX * STEP, startZ + stepZ * STEP));
    }

    /**
     * Lower scores win. The preferred segment is scored first and can only be displaced by a
     * strictly lower score. Among the other directions, the earlier one in this list wins a tie,
     * and a direction whose segment equals the preferred one is not scored twice.
     */
    static InitialSegment selectInitialSegment(int spawnX, int spawnZ, int endpointX, int endpointZ,
                                               ToLongFunction<InitialSegment> score) {
        InitialSegment preferred = initialSegment(spawnX, spawnZ, endpointX, endpointZ);
        int chunkMinX = Math.floorDiv(spawnX, CHUNK_SIZE) * CHUNK_SIZE;
        int chunkMinZ = Math.floorDiv(spawnZ, CHUNK_SIZE) * CHUNK_SIZE;
        InitialSegment best = preferred;
        long bestScore = score.applyAsLong(preferred);
        for (class_2350 direction : List.of(
            class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039)) {
            InitialSegment candidate = initialSegment(chunkMinX, chunkMinZ, direction);
            if (candidate.equals(preferred)) {
                continue;
            }
            long candidateScore = score.applyAsLong(candidate);
            if (candidateScore < bestScore) {
                best = candidate;
                bestScore = candidateScore;
            }
        }
        return best;
    }

    /**
     * For chunk origin (32, -16) and a direction stepping (1, 0), the road starts at (46, -8) and
     * the search at (58, -8).
     */
    private static InitialSegment initialSegment(int chunkMinX, int chunkMinZ, class_2350 direction) {
        int stepX = direction.method_10148();
        int stepZ = direction.method_10165();
        int roadX = chunkMinX + (stepX > 0 ? ROAD_START_POSITIVE : stepX < 0 ? ROAD_START_NEGATIVE : CHUNK_CENTER);
        int roadZ = chunkMinZ + (stepZ > 0 ? ROAD_START_POSITIVE : stepZ < 0 ? ROAD_START_NEGATIVE : CHUNK_CENTER);
        Node roadStart = new Node(roadX, roadZ);
        Node searchStart = new Node(roadX + stepX * STEP, roadZ + stepZ * STEP);
        return new InitialSegment(roadStart, searchStart);
    }

    /**
     * Scores the footprint of InitialStationPlanner.STATION_V1 placed behind the road start. Its
     * facing comes from the sign of searchStart − roadStart, its front is 5 blocks back against
     * that step, and its origin is shifted half the station width against method_10170's offset.
     * Water columns dominate at 1,000,000 each, then the height range at 10,000 per block, then
     * the summed deviation from the first column. For example, 2 water columns, a range of 3 and a
     * deviation of 40 give 2,030,040.
     */
    private static long initialStationTerrainScore(InitialSegment segment, TerrainContext terrain) {
        int stepX = Integer.compare(segment.searchStart().x(), segment.roadStart().x());
        int stepZ = Integer.compare(segment.searchStart().z(), segment.roadStart().z());
        class_2350 facing = stepX > 0 ? class_2350.field_11034 : stepX < 0 ? class_2350.field_11039
            : stepZ > 0 ? class_2350.field_11035 : class_2350.field_11043;
        class_2350 right = facing.method_10170();
        int frontX = segment.roadStart().x() - stepX * 5;
        int frontZ = segment.roadStart().z() - stepZ * 5;
        int originX = frontX - right.method_10148() * (InitialStationPlanner.STATION_V1.width() / 2);
        int originZ = frontZ - right.method_10165() * (InitialStationPlanner.STATION_V1.width() / 2);
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int water = 0;
        long deviation = 0L;
        int firstY = 0;
        boolean first = true;
        for (InitialStationLayout.Column column : InitialStationLayout.footprintColumns(
            new class_2338(originX, 0, originZ), facing, InitialStationPlanner.STATION_V1)) {
            // sampleInitialTerrain queries the generator directly, so scoring neither fills the
            // caches nor uses up the exact-call budget.
            RouteEndpointSelector.TerrainSample sample = terrain.sampleInitialTerrain(column.x(), column.z());
            int y = sample.groundY();
            if (first) {
                firstY = y;
                first = false;
            }
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            deviation += StrictMath.abs((long) y - firstY);
            // A column counts as wet when the sample says so or when its ground lies below sea
            // level.
            if (sample.water() || y < terrain.seaLevel) {
                water++;
            }
        }
        return water * 1_000_000L + (long) (maxY - minY) * 10_000L + deviation;
    }

    /**
     * Consecutive duplicates are dropped, so a search start equal to the road start, or a route
     * that repeats a point, adds no zero-length step.
     */
    private static List<Node> withRoadStart(InitialSegment initial, List<Node> points) {
        List<Node> result = new ArrayList<>(points.size() + 1);
        result.add(initial.roadStart());
        for (Node point : points) {
            if (!result.getLast().equals(point)) {
                result.add(point);
            }
        }
        return result;
    }

    private static SearchResult search(TerrainContext terrain, Node start, Node goal, long deadline) {
        return search(start, goal, deadline,
            (edgeStart, edgeEnd, edgeDeadline) -> evaluateEdge(
                terrain, edgeStart, edgeEnd, edgeDeadline),
            terrain::estimateCacheSize, SEARCH_HEURISTIC_WEIGHT);
    }

    /**
     * A weighted A* with lazy deletion: improved nodes are pushed again and outdated queue entries
     * are skipped when polled. Throws for a weight below one or one that is not finite. Any limit
     * leaves a direct [start, goal] result instead of a partial path.
     */
    static SearchResult search(Node start, Node goal, long deadline,
                               SearchEdgeEvaluator edgeEvaluator, IntSupplier estimateCacheSize,
                               double heuristicWeight) {
        if (!Double.isFinite(heuristicWeight) || heuristicWeight < 1.0) {
            throw new IllegalArgumentException("Search heuristic weight must be finite and at least one");
        }
        Map<Node, Double> gScore = new HashMap<>();
        Map<Node, Node> cameFrom = new HashMap<>();
        // The tie-breakers on g, x and z give a total order, so equal-f entries are polled in the
        // same order every run and the route is reproducible.
        PriorityQueue<ScoredNode> open = new PriorityQueue<>(Comparator
            .comparingDouble(ScoredNode::f)
            .thenComparingDouble(ScoredNode::g)
            .thenComparingInt(scored -> scored.node().x())
            .thenComparingInt(scored -> scored.node().z()));
        Set<Node> closed = new HashSet<>();
        gScore.put(start, 0.0);
        open.add(new ScoredNode(start, 0.0, heuristic(start, goal, heuristicWeight)));
        Node reached = null;
        int iterations = 0;
        String limitReason = null;
        expansion:
        while (!open.isEmpty()) {
            // Time, iteration and cache limits are checked before each poll, so a limit stops the
            // search with the queue still intact for the log line.
            if (deadlineReached(deadline)) {
                limitReason = "time_limit";
                break;
            }
            if (iterations >= MAX_SEARCH_ITERATIONS) {
                limitReason = "iteration_limit";
                break;
            }
            // The estimate cache stops storing at this size, so going on would make every further
            // sample uncached work.
            if (estimateCacheSize.getAsInt() >= MAX_TERRAIN_CACHE_ENTRIES) {
                limitReason = "terrain_cache_limit";
                break;
            }
            ScoredNode entry = open.poll();
            Node current = entry.node();
            double bestKnownG = gScore.getOrDefault(current, Double.POSITIVE_INFINITY);
            // A g that differs from the best known one marks an entry superseded by a later push.
            // A failed closed.add means the node was already expanded at this cost.
            if (Double.compare(entry.g(), bestKnownG) != 0 || !closed.add(current)) {
                continue;
            }
            // Only real expansions count towards the iteration limit; skipped stale entries are
            // free.
            iterations++;
            if (current.equals(goal)) {
                reached = goal;
                break;
            }
            // The grid rarely lands exactly on the goal, so from any node within one diagonal step
            // (96² × 2 = 18,432 squared blocks) a direct edge to the goal is tried. The goal is
            // queued with f = g because its heuristic is zero.
            if (squaredDistance(current, goal) <= (double) SEARCH_STEP * SEARCH_STEP * 2.0) {
                EdgeEvaluation finalEdge = edgeEvaluator.evaluate(current, goal, deadline);
                if (finalEdge.limitReason() != null) {
                    limitReason = finalEdge.limitReason();
                    break;
                }
                double goalG = bestKnownG + finalEdge.cost();
                double previousGoalG = gScore.getOrDefault(goal, Double.POSITIVE_INFINITY);
                if (goalG < previousGoalG) {
                    if (!gScore.containsKey(goal) && gScore.size() >= MAX_DISCOVERED_NODES) {
                        limitReason = "discovered_node_limit";
                        break;
                    }
                    if (open.size() >= MAX_OPEN_NODES) {
                        limitReason = "open_node_limit";
                        break;
                    }
                    cameFrom.put(goal, current);
                    gScore.put(goal, goalG);
                    // With a weighted heuristic a node can be reached more cheaply after it was
                    // expanded. Removing it from closed lets the better entry be expanded again.
                    closed.remove(goal);
                    open.add(new ScoredNode(goal, goalG, goalG));
                }
            }
            for (int[] direction : SEARCH_DIRECTIONS) {
                if (deadlineReached(deadline)) {
                    limitReason = "time_limit";
                    break expansion;
                }
                Node neighbor = new Node(
                    current.x() + direction[0] * SEARCH_STEP, current.z() + direction[1] * SEARCH_STEP);
                // Neighbours outside the corridor around the chord are never costed, which bounds
                // how many terrain samples the search can request.
                if (!insideSearchEnvelope(neighbor, start, goal)) {
                    continue;
                }
                EdgeEvaluation edge = edgeEvaluator.evaluate(current, neighbor, deadline);
                if (edge.limitReason() != null) {
                    limitReason = edge.limitReason();
                    break expansion;
                }
                double tentativeG = bestKnownG + edge.cost();
                double previousG = gScore.getOrDefault(neighbor, Double.POSITIVE_INFINITY);
                if (tentativeG < previousG) {
                    // A new node may only be added while under the discovered cap. Improving a
                    // node already known adds no map entry, so it stays allowed.
                    boolean discovered = gScore.containsKey(neighbor);
                    if (!discovered && gScore.size() >= MAX_DISCOVERED_NODES) {
                        limitReason = "discovered_node_limit";
                        break expansion;
                    }
                    if (open.size() >= MAX_OPEN_NODES) {
                        limitReason = "open_node_limit";
                        break expansion;
                    }
                    cameFrom.put(neighbor, current);
                    gScore.put(neighbor, tentativeG);
                    closed.remove(neighbor);
                    open.add(new ScoredNode(neighbor, tentativeG,
                        tentativeG + heuristic(neighbor, goal, heuristicWeight)));
                }
            }
        }
        // A limit or an empty queue without reaching the goal returns the straight pair.
        // computeRoute then replaces it with the scenic fallback.
        if (reached == null) {
            if (limitReason == null) {
                limitReason = "open_set_exhausted";
            }
            LOGGER.warn(
                "Road search stopped after {} iterations ({}, discovered={}, open={}, heights={}); using direct terrain profile",
                iterations, limitReason, gScore.size(), open.size(), estimateCacheSize.getAsInt());
            return new SearchResult(List.of(start, goal), iterations, true, limitReason);
        }
        List<Node> points = new ArrayList<>();
        // The parent chain runs from the goal back to the start, which is never given a parent, so
        // reversing it yields start-first order.
        for (Node cursor = reached; cursor != null; cursor = cameFrom.get(cursor)) {
            points.add(cursor);
        }
        Collections.reverse(points);
        // The guards make sure the list always begins with start and ends with goal.
        if (points.isEmpty() || !points.getFirst().equals(start)) {
            points.addFirst(start);
        }
        if (!points.getLast().equals(goal)) {
            points.add(goal);
        }
        return new SearchResult(points, iterations, false, "none");
    }

    /**
     * Walks the edge in edgeSegmentCount pieces, rounding each sample to a block. Each piece adds
     * its run, its height change × 2.5, and its run × 1.5 again when the end sample is water. A 96
     * × 96 diagonal has length 135.8, so it splits into 12 pieces of about 11.3 blocks, and a flat
     * dry edge costs about 135.8.
     */
    private static EdgeEvaluation evaluateEdge(TerrainContext terrain, Node start, Node end,
                                               long deadline) {
        double horizontal = StrictMath.hypot(end.x() - start.x(), end.z() - start.z());
        int segments = edgeSegmentCount(start, end);
        int previousX = start.x();
        int previousZ = start.z();
        // The start height is read without a canEstimate check. It was normally cached when this
        // node was itself reached as an edge end.
        int previousHeight = terrain.estimateAt(previousX, previousZ).groundY();
        double cost = 0.0;
        for (int segment = 1; segment <= segments; segment++) {
            if (deadlineReached(deadline)) {
                return EdgeEvaluation.limited("time_limit");
            }
            double t = (double) segment / segments;
            int x = (int) StrictMath.round(start.x() + (end.x() - start.x()) * t);
            int z = (int) StrictMath.round(start.z() + (end.z() - start.z()) * t);
            // Stops instead of sampling a position whose estimate the full cache could no longer
            // store.
            if (!terrain.canEstimate(x, z)) {
                return EdgeEvaluation.limited("terrain_cache_limit");
            }
            RouteEndpointSelector.TerrainSample terrainSample = terrain.estimateAt(x, z);
            int height = terrainSample.groundY();
            double run = StrictMath.hypot(x - previousX, z - previousZ);
            cost += run;
            cost += StrictMath.abs(height - previousHeight) * SLOPE_WEIGHT;
            if (terrainSample.water()) {
                cost += run * WATER_PENALTY_PER_BLOCK;
            }
            previousX = x;
            previousZ = z;
            previousHeight = height;
        }
        return EdgeEvaluation.success(cost);
    }

    /**
     * An edge of 96 blocks gives ceil(96 / 12) = 8 segments. A zero-length edge still gets one
     * segment.
     */
    static int edgeSegmentCount(Node start, Node end) {
        double distance = StrictMath.hypot(end.x() - start.x(), end.z() - start.z());
        return StrictMath.max(1, (int) StrictMath.ceil(distance / STEP));
    }

    /**
     * Accepts a point whose projection onto the chord lies within 3% past either end and whose
     * perpendicular distance is at most 384. For a 3000-block chord, that allows 90 blocks beyond
     * start and goal. When start equals goal, every point is rejected, so the start is never
     * expanded beyond.
     */
    private static boolean insideSearchEnvelope(Node point, Node start, Node goal) {
        double lineX = goal.x() - start.x();
        double lineZ = goal.z() - start.z();
        double lengthSquared = lineX * lineX + lineZ * lineZ;
        if (lengthSquared == 0.0) {
            return false;
        }
        double pointX = point.x() - start.x();
        double pointZ = point.z() - start.z();
        double projection = (pointX * lineX + pointZ * lineZ) / lengthSquared;
        if (projection < -0.03 || projection > 1.03) {
            return false;
        }
        double crossTrackDistance = StrictMath.abs(pointX * lineZ - pointZ * lineX)
            / StrictMath.sqrt(lengthSquared);
        return crossTrackDistance <= SEARCH_CORRIDOR_HALF_WIDTH;
    }

    private static List<Node> directPath(Node start, Node goal) {
        double distance = StrictMath.hypot(goal.x() - start.x(), goal.z() - start.z());
        int segments = StrictMath.max(1, (int) StrictMath.ceil(distance / STEP));
        List<Node> points = new ArrayList<>(segments + 1);
        for (int index = 0; index <= segments; index++) {
            double t = (double) index / segments;
            Node point = new Node(
                (int) StrictMath.round(start.x() + (goal.x() - start.x()) * t),
                (int) StrictMath.round(start.z() + (goal.z() - start.z()) * t));
            if (points.isEmpty() || !points.getLast().equals(point)) {
                points.add(point);
            }
        }
        return points;
    }

    /**
     * Builds an S-curve from start to goal. The curve is displaced sideways along the chord's
     * normal by sin(πt) × (sin 2πt + 0.3 sin 4πt), which is zero at both ends and at the midpoint.
     * The amplitude is 6% of the distance, capped at 120: a 1000-block chord gets 60 and a
     * 3000-block one gets 120. The side is chosen by the low bit of the mixed seed, so a given
     * seed always bends the same way.
     */
    static List<Node> scenicFallback(Node start, Node goal, long seed) {
        double dx = goal.x() - start.x();
        double dz = goal.z() - start.z();
        double distance = StrictMath.hypot(dx, dz);
        if (distance == 0.0) {
            return List.of(start);
        }
        double normalX = -dz / distance;
        double normalZ = dx / distance;
        double sign = (mixSeed(seed) & 1L) == 0L ? 1.0 : -1.0;
        double amplitude = StrictMath.min(120.0, distance * 0.06);
        // Points come every 96 blocks or closer, with at least two segments, so even a short chord
        // gets a midpoint.
        int segments = StrictMath.max(2, (int) StrictMath.ceil(distance / SEARCH_STEP));
        var result = new ArrayList<Node>(segments + 1);
        for (int index = 0; index <= segments; index++) {
            double t = (double) index / segments;
            double envelope = StrictMath.sin(Math.PI * t);
            double wave = StrictMath.sin(TAU * t)
                + 0.3 * StrictMath.sin(TAU * 2.0 * t);
            double offset = sign * amplitude * envelope * wave;
            Node point = new Node(
                (int) StrictMath.round(start.x() + dx * t + normalX * offset),
                (int) StrictMath.round(start.z() + dz * t + normalZ * offset));
            if (result.isEmpty() || !result.getLast().equals(point)) {
                result.add(point);
            }
        }
        if (!result.getLast().equals(goal)) {
            result.add(goal);
        }
        return List.copyOf(result);
    }

    /**
     * Measures how far the search path strays from the chord. If that is less than 3.5% of the
     * chord length, capped at 72, the path is replaced by the scenic fallback; otherwise it is
     * corner-cut twice. A 1000-block chord needs a 35-block bend, and chords from about 2057
     * blocks need 72.
     */
    static List<Node> ensureScenic(List<Node> source, Node start, Node goal, long seed) {
        double distance = StrictMath.hypot(goal.x() - start.x(), goal.z() - start.z());
        if (distance == 0.0) {
            return List.copyOf(source);
        }
        double maxCrossTrack = 0.0;
        double dx = goal.x() - start.x();
        double dz = goal.z() - start.z();
        for (Node point : source) {
            double crossTrack = StrictMath.abs(
                (point.x() - start.x()) * dz - (point.z() - start.z()) * dx) / distance;
            maxCrossTrack = StrictMath.max(maxCrossTrack, crossTrack);
        }
        double requiredBend = StrictMath.min(72.0, distance * 0.035);
        if (maxCrossTrack < requiredBend) {
            return scenicFallback(start, goal, seed);
        }
        return smoothCoarsePath(source, 2);
    }

    // Displaces the resampled route along its local normals by a seeded wave.
    // The wander is scaled down when it would turn the route more than 40
    // degrees away from the chord direction.
    static List<Node> applyWander(List<Node> base, Node start, Node goal, long seed) {
        // Routes of two points, zero-length chords and routes yielding fewer than five resampled
        // points, roughly under 48 blocks, are returned unchanged.
        if (base.size() < 3) {
            return List.copyOf(base);
        }
        double chordX = goal.x() - start.x();
        double chordZ = goal.z() - start.z();
        double chordLength = StrictMath.hypot(chordX, chordZ);
        if (chordLength == 0.0) {
            return List.copyOf(base);
        }
        // Uniform spacing so the wander is applied evenly along the route.
        List<Node> samples = resampleByArcLength(base, STEP);
        int count = samples.size();
        if (count < 5) {
            return List.copyOf(base);
        }
        double[] along = new double[count];
        double[] cross = new double[count];
        double[] wander = new double[count];
        // along holds the cumulative arc length at each sample, and cross holds the signed
        // distance of each sample from the chord.
        for (int index = 1; index < count; index++) {
            along[index] = along[index - 1]
                + StrictMath.hypot(samples.get(index).x() - samples.get(index - 1).x(),
                samples.get(index).z() - samples.get(index - 1).z());
        }
        double total = along[count - 1];
        for (int index = 0; index < count; index++) {
            Node point = samples.get(index);
            cross[index] = ((point.x() - start.x()) * chordZ
                - (point.z() - start.z()) * chordX) / chordLength;
        }
        // Two 16-bit fields of the mixed seed set the phases of the two sine terms, each in [0,
        // 1).
        long mixed = mixSeed(seed);
        double phase1 = (mixed & 0xFFFFL) / 65536.0;
        double phase2 = ((mixed >>> 16) & 0xFFFFL) / 65536.0;
        // The peak coefficient is 10% of the route length. A 2000-block route gets 200, scaled by
        // the envelope and by the sine sum, which can reach 1.45.
        double amplitude = 0.1 * total;
        for (int index = 0; index < count; index++) {
            double u = along[index] / total;
            wander[index] = wanderEnvelope(u) * amplitude
                * (StrictMath.sin(TAU * (1.6 * u + phase1))
                + 0.45 * StrictMath.sin(TAU * (3.7 * u + phase2)));
        }
        // tan 40° ≈ 0.839. Lateral slope is estimated by central differences of the cross-track
        // distance over arc length, with and without the wander.
        double tanLimit = StrictMath.tan(StrictMath.toRadians(40.0));
        double maxTotalSlope = 0.0;
        double maxBaseSlope = 0.0;
        for (int index = 1; index < count - 1; index++) {
            double ds = StrictMath.max(1e-6, along[index + 1] - along[index - 1]);
            maxBaseSlope = StrictMath.max(maxBaseSlope,
                StrictMath.abs((cross[index + 1] - cross[index - 1]) / ds));
            maxTotalSlope = StrictMath.max(maxTotalSlope,
                StrictMath.abs((cross[index + 1] + wander[index + 1]
                    - cross[index - 1] - wander[index - 1]) / ds));
        }
        // Scales all wander by one factor, treating its share of the slope as maxTotal − maxBase.
        // For example, base 0.2 and total 1.5 leave 0.639 of the 1.3 span, giving a scale of about
        // 0.49.
        if (maxTotalSlope > tanLimit) {
            double wanderSlopeSpan = StrictMath.max(1e-6, maxTotalSlope - maxBaseSlope);
            double allowed = StrictMath.max(0.0, tanLimit - maxBaseSlope);
            double scale = StrictMath.min(1.0, allowed / wanderSlopeSpan);
            for (int index = 0; index < count; index++) {
                wander[index] *= scale;
            }
        }
        ArrayList<Node> displaced = new ArrayList<>(count);
        // Normals come from the undisplaced neighbours, using one-sided differences at the ends. A
        // zero tangent leaves the sample where it is.
        for (int index = 0; index < count; index++) {
            Node previous = samples.get(StrictMath.max(0, index - 1));
            Node next = samples.get(StrictMath.min(count - 1, index + 1));
            double tangentX = next.x() - previous.x();
            double tangentZ = next.z() - previous.z();
            double tangentLength = StrictMath.hypot(tangentX, tangentZ);
            if (tangentLength == 0.0) {
                displaced.add(samples.get(index));
                continue;
            }
            double normalX = -tangentZ / tangentLength;
            double normalZ = tangentX / tangentLength;
            displaced.add(new Node(
                (int) StrictMath.round(samples.get(index).x() + normalX * wander[index]),
                (int) StrictMath.round(samples.get(index).z() + normalZ * wander[index])));
        }
        // Both ends are pinned to the resampled ends, so the start and the final point do not
        // move.
        displaced.set(0, samples.getFirst());
        displaced.set(count - 1, samples.getLast());
        ArrayList<Node> result = new ArrayList<>(count);
        for (Node point : displaced) {
            addDistinct(result, point);
        }
        return List.copyOf(result);
    }

    // Smoothstep plateau: no wander within 5 % of either end of the route,
    // rising to full strength by 18 % from each end.
    private static double wanderEnvelope(double u) {
        // For example, u = 0.1 gives rise 0.385 and a smoothstep of about 0.33 of full strength.
        double rise = StrictMath.clamp((u - 0.05) / 0.13, 0.0, 1.0);
        double fall = StrictMath.clamp((0.95 - u) / 0.13, 0.0, 1.0);
        double shape = StrictMath.min(rise, fall);
        return shape * shape * (3.0 - 2.0 * shape);
    }

    /**
     * Emits a point every step blocks of arc length, carrying leftover distance across vertices.
     * Each emitted point is rounded and becomes the new left end, so small rounding drift builds
     * up. For segments of 20 and 10 with step 12, points fall 12 blocks into the first segment and
     * 4 into the second, leaving 6 carried. The source end is then appended because it lies more
     * than half a block from the last sample.
     */
    private static List<Node> resampleByArcLength(List<Node> source, double step) {
        var samples = new ArrayList<Node>();
        samples.add(source.getFirst());
        double carried = 0.0;
        for (int index = 1; index < source.size(); index++) {
            Node left = source.get(index - 1);
            Node right = source.get(index);
            double segment = StrictMath.hypot(right.x() - left.x(), right.z() - left.z());
            while (carried + segment >= step) {
                double remaining = step - carried;
                double t = remaining / segment;
                samples.add(new Node(
                    (int) StrictMath.round(left.x() + (right.x() - left.x()) * t),
                    (int) StrictMath.round(left.z() + (right.z() - left.z()) * t)));
                segment -= remaining;
                carried = 0.0;
                left = samples.getLast();
            }
            carried += segment;
        }
        Node last = source.getLast();
        if (StrictMath.hypot(last.x() - samples.getLast().x(),
            last.z() - samples.getLast().z()) > 0.5) {
            samples.add(last);
        }
        return samples;
    }

    /**
     * Chaikin corner cutting: each pass replaces every segment by its quarter and three-quarter
     * points while keeping both ends, so n points become about 2n per pass. Paths of fewer than
     * three points, or zero passes, are returned as an immutable copy.
     */
    static List<Node> smoothCoarsePath(List<Node> source, int passes) {
        if (source.size() < 3 || passes <= 0) {
            return List.copyOf(source);
        }
        List<Node> current = List.copyOf(source);
        for (int pass = 0; pass < passes; pass++) {
            ArrayList<Node> next = new ArrayList<>(current.size() * 2);
            next.add(current.getFirst());
            for (int index = 1; index < current.size(); index++) {
                Node left = current.get(index - 1);
                Node right = current.get(index);
                addDistinct(next, interpolate(left, right, 0.25));
                addDistinct(next, interpolate(left, right, 0.75));
            }
            addDistinct(next, current.getLast());
            current = List.copyOf(next);
        }
        return current;
    }

    private static Node interpolate(Node left, Node right, double t) {
        return new Node(
            (int) StrictMath.round(left.x() + (right.x() - left.x()) * t),
            (int) StrictMath.round(left.z() + (right.z() - left.z()) * t));
    }

    private static void addDistinct(List<Node> points, Node point) {
        if (points.isEmpty() || !points.getLast().equals(point)) {
            points.add(point);
        }
    }

    /**
     * An xor-shift and multiply bit mixer. Nearby seeds give unrelated bits, which supply the
     * fallback's bend side and the wander phases.
     */
    private static long mixSeed(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Splits each gap into ceil(d / 12) equal parts with rounded endpoints, skipping repeats. A
     * 30-block gap becomes three steps of 10. The returned list is mutable, unlike most other
     * helpers here.
     */
    private static List<Node> densify(List<Node> coarsePoints) {
        if (coarsePoints.size() < 2) {
            return new ArrayList<>(coarsePoints);
        }
        List<Node> points = new ArrayList<>();
        points.add(coarsePoints.getFirst());
        for (int index = 1; index < coarsePoints.size(); index++) {
            Node start = coarsePoints.get(index - 1);
            Node end = coarsePoints.get(index);
            double distance = StrictMath.hypot(end.x() - start.x(), end.z() - start.z());
            int segments = StrictMath.max(1, (int) StrictMath.ceil(distance / STEP));
            for (int segment = 1; segment <= segments; segment++) {
                double t = (double) segment / segments;
                Node point = new Node(
                    (int) StrictMath.round(start.x() + (end.x() - start.x()) * t),
                    (int) StrictMath.round(start.z() + (end.z() - start.z()) * t));
                if (!points.getLast().equals(point)) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    /**
     * Samples both ends exactly, then every 20th point until time or the exact-call budget runs
     * out. The estimate at each dense point is shifted by a correction interpolated between the
     * neighbouring anchors. Water points instead become a bridge deck. limitGrade then clamps the
     * heights in place.
     */
    private static ProfileResult profile(TerrainContext terrain, List<Node> points, long deadline) {
        List<Integer> xs = new ArrayList<>(points.size());
        List<Integer> ys = new ArrayList<>(points.size());
        List<Integer> zs = new ArrayList<>(points.size());
        Map<Integer, ProfileAnchor> anchorsByIndex = new HashMap<>();
        boolean exactSamplingComplete = true;
        // Both ends are always attempted, even past the deadline. sampleExactly then returns an
        // estimate, which normally clears exactSamplingComplete.
        exactSamplingComplete &= addProfileAnchor(terrain, points, 0, anchorsByIndex, deadline);
        exactSamplingComplete &= addProfileAnchor(terrain, points, points.size() - 1, anchorsByIndex, deadline);
        for (int index = PROFILE_ANCHOR_STRIDE; index < points.size() - 1; index += PROFILE_ANCHOR_STRIDE) {
            if (deadlineReached(deadline) || !terrain.canSampleExactly()) {
                exactSamplingComplete = false;
                break;
            }
            if (!addProfileAnchor(terrain, points, index, anchorsByIndex, deadline)) {
                exactSamplingComplete = false;
                break;
            }
        }
        // Anchors are ordered by index, so the index 0 entry comes first. A one-point route
        // records index 0 once and interpolates with a span of zero.
        List<ProfileAnchor> anchors = new ArrayList<>(anchorsByIndex.values());
        anchors.sort(Comparator.comparingInt(ProfileAnchor::index));
        int rightAnchorIndex = anchors.size() > 1 ? 1 : 0;
        for (int index = 0; index < points.size(); index++) {
            Node point = points.get(index);
            RouteEndpointSelector.TerrainSample estimate = terrain.estimateAt(point.x(), point.z());
            // For anchors at 0, 20, 40 and 57, index 25 lies between 20 and 40, so t = 0.25.
            // Corrections of 6 and 2 then give 6 + (2 − 6) × 0.25 = 5.
            while (rightAnchorIndex < anchors.size() - 1
                && anchors.get(rightAnchorIndex).index() < index) {
                rightAnchorIndex++;
            }
            ProfileAnchor rightAnchor = anchors.get(rightAnchorIndex);
            ProfileAnchor leftAnchor = anchors.get(StrictMath.max(0, rightAnchorIndex - 1));
            double anchorSpan = rightAnchor.index() - leftAnchor.index();
            double t = anchorSpan == 0.0
                ? 0.0
                : (index - leftAnchor.index()) / anchorSpan;
            int correction = (int) StrictMath.round(leftAnchor.heightCorrection()
                + (rightAnchor.heightCorrection() - leftAnchor.heightCorrection()) * t);
            ProfileAnchor exactAnchor = anchorsByIndex.get(index);
            // An anchor point uses its exact water flag. Other points count as water if their
            // estimate says so or both surrounding anchors are water, and in the second case their
            // surface is interpolated between the anchors.
            boolean water = exactAnchor != null
                ? exactAnchor.exact().water()
                : estimate.water()
                    || leftAnchor.exact().water() && rightAnchor.exact().water();
            int surfaceY = estimate.surfaceY();
            if (exactAnchor != null) {
                surfaceY = exactAnchor.exact().surfaceY();
            } else if (leftAnchor.exact().water() && rightAnchor.exact().water()) {
                surfaceY = (int) StrictMath.round(leftAnchor.exact().surfaceY()
                    + (rightAnchor.exact().surfaceY() - leftAnchor.exact().surfaceY()) * t);
            }
            // For example, sea level 63 with a surface of 62 puts the deck at 65.
            int targetY = water
                ? StrictMath.max(terrain.seaLevel, surfaceY) + BRIDGE_DECK_CLEARANCE
                : estimate.groundY() + correction;
            xs.add(point.x());
            ys.add(targetY);
            zs.add(point.z());
        }
        // limitGrade never changes the first or last height, so these values still hold after it
        // runs.
        int startY = ys.getFirst();
        int endpointY = ys.getLast();
        boolean anchorsFeasible = limitGrade(xs, ys, zs);
        return new ProfileResult(Pair.of(Pair.of(xs, zs), ys), startY, endpointY,
            anchorsFeasible, exactSamplingComplete);
    }

    /**
     * Reuses an anchor already recorded at the same index, which happens when the first and last
     * indices coincide. Returns the sample's exact flag, which is false when sampleExactly had to
     * fall back to an estimate.
     */
    private static boolean addProfileAnchor(TerrainContext terrain, List<Node> points, int index,
                                            Map<Integer, ProfileAnchor> anchors, long deadline) {
        if (anchors.containsKey(index)) {
            return anchors.get(index).exact().exact();
        }
        Node point = points.get(index);
        RouteEndpointSelector.TerrainSample exact = terrain.sampleExactly(point.x(), point.z(), deadline);
        anchors.put(index, new ProfileAnchor(index, terrain.estimateAt(point.x(), point.z()), exact));
        return exact.exact();
    }

    /**
     * Sums straight-line lengths between consecutive points. Empty and single-point lists give 0.
     */
    static double horizontalLength(List<Node> points) {
        double length = 0.0;
        for (int index = 1; index < points.size(); index++) {
            length += StrictMath.hypot(points.get(index).x() - points.get(index - 1).x(),
                points.get(index).z() - points.get(index - 1).z());
        }
        return length;
    }

    /**
     * A backward pass builds, for each point, the height range from which the fixed last height is
     * still reachable within the per-step limits. A forward pass then clamps each target into that
     * range intersected with the step limit from the previous height. For ys [70, 90, 72] with
     * 12-block runs (limit 6), the result is [70, 76, 72]. If the start lies outside its range,
     * the lists are left unchanged and false is returned.
     */
    static boolean limitGrade(List<Integer> xs, List<Integer> ys, List<Integer> zs) {
        if (xs.size() != ys.size() || xs.size() != zs.size()) {
            throw new IllegalArgumentException("Road coordinate lists must have equal lengths");
        }
        int pointCount = ys.size();
        if (pointCount < 2) {
            return true;
        }
        int[] maxDelta = new int[pointCount];
        for (int index = 1; index < pointCount; index++) {
            double run = StrictMath.hypot(
                xs.get(index) - xs.get(index - 1), zs.get(index) - zs.get(index - 1));
            // Rounded down, so a 1-block run allows no height change at all.
            maxDelta[index] = (int) StrictMath.floor(MAX_ROAD_SLOPE * run);
        }
        int lastIndex = pointCount - 1;
        // long bounds keep the repeated additions and subtractions from overflowing on long
        // routes.
        long[] feasibleLow = new long[pointCount];
        long[] feasibleHigh = new long[pointCount];
        feasibleLow[lastIndex] = ys.getLast();
        feasibleHigh[lastIndex] = ys.getLast();
        for (int index = lastIndex - 1; index >= 0; index--) {
            feasibleLow[index] = feasibleLow[index + 1] - maxDelta[index + 1];
            feasibleHigh[index] = feasibleHigh[index + 1] + maxDelta[index + 1];
        }
        int startY = ys.getFirst();
        if (startY < feasibleLow[0] || startY > feasibleHigh[0]) {
            LOGGER.warn(
                "Cannot limit road grade without moving its endpoint heights");
            return false;
        }
        int previousY = startY;
        for (int index = 1; index < pointCount; index++) {
            long localLow = StrictMath.max(
                (long) previousY - maxDelta[index], feasibleLow[index]);
            long localHigh = StrictMath.min(
                (long) previousY + maxDelta[index], feasibleHigh[index]);
            int targetY = ys.get(index);
            int selectedY = (int) StrictMath.max(localLow, StrictMath.min(targetY, localHigh));
            ys.set(index, selectedY);
            previousY = selectedY;
        }
        return true;
    }

    private static double heuristic(Node node, Node goal, double weight) {
        return weight * StrictMath.sqrt(squaredDistance(node, goal));
    }

    private static double squaredDistance(Node first, Node second) {
        double dx = second.x() - first.x();
        double dz = second.z() - first.z();
        return dx * dx + dz * dz;
    }

    private static String appendFallbackReason(String current, String additional) {
        if (current == null || current.equals("none")) {
            return additional;
        }
        if (current.contains(additional)) {
            return current;
        }
        return current + "+" + additional;
    }

    private static boolean deadlineReached(long deadline) {
        return System.nanoTime() - deadline >= 0L;
    }

    /**
     * Holds terrain access for one computation: cheap estimates cached by converted coordinates,
     * exact generator samples cached by block, and a counter that caps exact height calls.
     */
    private static final class TerrainContext {
        private final class_2794 generator;
        private final class_3218 level;
        private final class_7138 randomState;
        private final class_6910 preliminarySurface;
        /**
         * Set only for generators of type class_3754. Otherwise every estimate is one shared
         * sample taken at the first requested position.
         */
        private final boolean preliminaryReliable;
        private final long planningDeadline;
        /**
         * Both caches key by key(x, z). The estimate cache stops storing at 100,000 entries, but
         * lookups still work beyond that.
         */
        private final Map<Long, RouteEndpointSelector.TerrainSample> estimateCache = new HashMap<>();
        private final Map<Long, RouteEndpointSelector.TerrainSample> exactCache = new HashMap<>();
        private final int seaLevel;
        private RouteEndpointSelector.TerrainSample genericEstimate;
        /**
         * Grows by two per exact sample. sampleInitialTerrain does not add to it.
         */
        private int exactHeightCalls;

        private TerrainContext(class_2794 generator, class_3218 level, class_7138 randomState,
                               class_6910 preliminarySurface, boolean preliminaryReliable,
                               long planningDeadline, int seaLevel) {
            this.generator = generator;
            this.level = level;
            this.randomState = randomState;
            this.preliminarySurface = preliminarySurface;
            this.preliminaryReliable = preliminaryReliable;
            this.planningDeadline = planningDeadline;
            this.seaLevel = seaLevel;
        }

        /**
         * Takes the generator, its random state, a surface function from that state, and sea level
         * from the generator.
         */
        private static TerrainContext create(class_3218 level, long planningDeadline) {
            class_2794 generator = level.method_14178().method_12129();
            return new TerrainContext(generator, level, level.method_14178().method_41248(),
                level.method_14178().method_41248().method_42370().comp_4450(),
                generator instanceof class_3754, planningDeadline, generator.method_16398());
        }

        /**
         * Coordinates go through a round trip of class_5742 conversions before keying, so all
         * blocks that convert to the same values share one cached sample. A non-finite preliminary
         * value falls back to sea level. Otherwise the floor is clamped to the level's height
         * range. Estimates never flag water, and their surface is raised to sea level when the
         * ground is below it.
         */
        private RouteEndpointSelector.TerrainSample estimateAt(int x, int z) {
            if (!preliminaryReliable) {
                if (genericEstimate == null) {
                    genericEstimate = createGenericEstimate(x, z);
                }
                return genericEstimate;
            }
            int sampleX = class_5742.method_33101(class_5742.method_33100(x));
            int sampleZ = class_5742.method_33101(class_5742.method_33100(z));
            long key = key(sampleX, sampleZ);
            RouteEndpointSelector.TerrainSample cached = estimateCache.get(key);
            if (cached != null) {
                return cached;
            }
            double preliminaryY = preliminarySurface.method_40464(
                new class_6910.class_6914(sampleX, 0, sampleZ));
            int groundY = Double.isFinite(preliminaryY)
                ? class_3532.method_15340(class_3532.method_15357(preliminaryY),
                level.method_31607(), level.method_31600() - 1) : seaLevel;
            RouteEndpointSelector.TerrainSample sample = new RouteEndpointSelector.TerrainSample(
                groundY, groundY < seaLevel ? seaLevel : groundY, false);
            // When the cache is full, the sample is still returned but is not stored, so it will
            // be recomputed on the next call.
            if (estimateCache.size() < MAX_TERRAIN_CACHE_ENTRIES) {
                estimateCache.put(key, sample);
            }
            return sample;
        }

        /**
         * True when the cache has room or already holds this sample, which is exactly when
         * estimateAt would not recompute it.
         */
        private boolean canEstimate(int x, int z) {
            int sampleX = class_5742.method_33101(class_5742.method_33100(x));
            int sampleZ = class_5742.method_33101(class_5742.method_33100(z));
            return estimateCache.size() < MAX_TERRAIN_CACHE_ENTRIES
                || estimateCache.containsKey(key(sampleX, sampleZ));
        }

        private int estimateCacheSize() {
            return estimateCache.size();
        }

        private int exactCacheSize() {
            return exactCache.size();
        }

        private int exactHeightCalls() {
            return exactHeightCalls;
        }

        /**
         * Allows a new exact sample only while at most 62 calls are used, so the two calls it
         * makes never push the total past 64.
         */
        private boolean canSampleExactly() {
            return exactHeightCalls <= MAX_EXACT_HEIGHT_CALLS - 2;
        }

        /**
         * A cached exact sample is returned even after the deadline. Otherwise, past the deadline
         * or over budget, the estimate is returned without being cached as exact.
         */
        private RouteEndpointSelector.TerrainSample sampleExactly(int x, int z, long deadline) {
            long key = key(x, z);
            RouteEndpointSelector.TerrainSample cached = exactCache.get(key);
            if (cached != null) {
                return cached;
            }
            if (deadlineReached(deadline) || !canSampleExactly()) {
                return estimateAt(x, z);
            }
            RouteEndpointSelector.TerrainSample sample = sampleExactTerrain(x, z);
            exactCache.put(key, sample);
            return sample;
        }

        /**
         * Uses an exact sample when time and budget allow, storing it in the exact cache.
         * Otherwise it returns a flat, dry sample at sea level.
         */
        private RouteEndpointSelector.TerrainSample createGenericEstimate(int x, int z) {
            if (!deadlineReached(planningDeadline) && canSampleExactly()) {
                RouteEndpointSelector.TerrainSample sample = sampleExactTerrain(x, z);
                exactCache.put(key(x, z), sample);
                return sample;
            }
            return new RouteEndpointSelector.TerrainSample(seaLevel, seaLevel, false);
        }

        /**
         * Two generator height queries of different height types, each minus one, give the ground
         * and surface heights. The sample is marked exact.
         */
        private RouteEndpointSelector.TerrainSample sampleExactTerrain(int x, int z) {
            int groundY = generator.method_16397(x, z, class_2902.class_2903.field_13195,
                level, randomState) - 1;
            int surfaceY = generator.method_16397(x, z, class_2902.class_2903.field_13194,
                level, randomState) - 1;
            exactHeightCalls += 2;
            return new RouteEndpointSelector.TerrainSample(groundY, surfaceY, true);
        }

        /**
         * Marks water when the surface query comes out above the ground query. Results are neither
         * cached nor counted against the exact budget.
         */
        private RouteEndpointSelector.TerrainSample sampleInitialTerrain(int x, int z) {
            int groundY = generator.method_16397(
                x, z, class_2902.class_2903.field_13195, level, randomState) - 1;
            int surfaceY = generator.method_16397(
                x, z, class_2902.class_2903.field_13194, level, randomState) - 1;
            return new RouteEndpointSelector.TerrainSample(
                groundY, surfaceY, surfaceY > groundY);
        }

        /**
         * x fills the upper 32 bits and z the lower 32. Masking z stops a negative z from
         * sign-extending over x, so distinct pairs give distinct keys.
         */
        private static long key(int x, int z) {
            return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        }
    }
}
