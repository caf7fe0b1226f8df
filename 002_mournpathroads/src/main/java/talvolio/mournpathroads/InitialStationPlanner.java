/*
 * Picks where to place a station beside a road path and returns a plan, a retry when route or
 * terrain data isn't available yet, or a block. planAt samples one route anchor, then runs assess
 * for every setback and lateral offset pair. assess samples terrain through TerrainView for the
 * layout's assessed columns plus a Bresenham approach line from the road to the entrance. It then
 * prices the candidate with chooseFloor, gradeApproach and earthwork, and the cheapest surviving
 * candidate wins. A missing terrain sample in any candidate turns the whole call into a retry.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

public final class InitialStationPlanner {
	/**
	 * Default station size used by plan(). The odd width lets assess place halfWidth columns on
	 * each side of the front column, e.g. 3 + 1 + 3 = 7.
	 */
	public static final Dimensions STATION_V1 = new Dimensions(7, 9, 6);
	/**
	 * The order of LATERAL_OFFSETS is also the tie-break order, so offset 0 wins over -3 and 3
	 * when score and setback are equal.
	 */
	private static final int[] SETBACKS = {5};
	private static final int[] LATERAL_OFFSETS = {0, -3, 3};
	/**
	 * Largest fill or cut allowed in one column. planAt multiplies it by the footprint area to cap
	 * total earthwork: 7 * 9 * 128 = 8064 blocks for STATION_V1.
	 */
	private static final int MAX_COLUMN_EDIT = 128;
	private static final int MAX_APPROACH_EDIT = 128;

	private InitialStationPlanner() {}

	public enum LocationType {
		START_STATION,
		REST_STOP,
		ENCOUNTER,
		MONASTERY
	}

	public enum Outcome { PLANNED, RETRY, BLOCKED }

	public enum Reason {
		PLANNED,
		ROUTE_NOT_READY,
		ROUTE_INVALID,
		TERRAIN_NOT_READY,
		NO_BUILDABLE_SITE
	}

	@FunctionalInterface
	public interface TerrainView {
		/**
		 * Returns empty when the column can't be sampled yet, which assess turns into a retry; a
		 * null return fails its requireNonNull check.
		 */
		Optional<Column> sample(int x, int z);
	}

	/**
	 * A true protectedBlock, blockEntity or structure flag, or a surfaceY outside
	 * StoryLocationData's supported range, rejects every candidate that samples this column.
	 */
	public record Column(int surfaceY, int waterDepth, int foundationDepth, int clearHeight,
			boolean protectedBlock, boolean blockEntity, boolean structure) {
		public Column {
			if (waterDepth < 0 || foundationDepth < 0 || clearHeight < 0) {
				throw new IllegalArgumentException("column depths and clear height must be nonnegative");
			}
		}
	}

	public record Dimensions(int width, int depth, int height) {
		public Dimensions {
			if (width <= 0 || depth <= 0 || height <= 0 || (width & 1) == 0) {
				throw new IllegalArgumentException("station dimensions must be positive and width must be odd");
			}
		}
	}

	public record Plan(
			LocationType type,
			double routeDistance,
			class_2338 origin,
			int floorY,
			class_2338 entrance,
			class_2338 safePosition,
			class_2350 facing,
			Dimensions dimensions,
			int setback,
			int lateralOffset,
			int fillBlocks,
			int cutBlocks,
			int score,
			List<class_2338> footprint,
			List<class_2338> approach
	) {
		public Plan {
			type = Objects.requireNonNull(type, "type");
			origin = Objects.requireNonNull(origin, "origin").method_10062();
			entrance = Objects.requireNonNull(entrance, "entrance").method_10062();
			safePosition = Objects.requireNonNull(safePosition, "safePosition").method_10062();
			facing = Objects.requireNonNull(facing, "facing");
			dimensions = Objects.requireNonNull(dimensions, "dimensions");
			footprint = List.copyOf(footprint);
			approach = List.copyOf(approach);
			if (!facing.method_10166().method_10179()) {
				throw new IllegalArgumentException("station facing must be horizontal");
			}
			if (!Double.isFinite(routeDistance) || routeDistance < 0) {
				throw new IllegalArgumentException("route distance must be finite and nonnegative");
			}
		}
	}

	/**
	 * The constructor makes a plan present exactly when outcome is PLANNED, so RETRY and BLOCKED
	 * always carry an empty Optional.
	 */
	public record Result(Outcome outcome, Reason reason, Optional<Plan> plan) {
		public Result {
			outcome = Objects.requireNonNull(outcome, "outcome");
			reason = Objects.requireNonNull(reason, "reason");
			plan = Objects.requireNonNull(plan, "plan");
			if ((outcome == Outcome.PLANNED) != plan.isPresent()) {
				throw new IllegalArgumentException("only a planned result may contain a plan");
			}
		}
	}

	public static Result plan(RoadPathData path, TerrainView terrain) {
		return planAt(path, 0.0D, STATION_V1, LocationType.START_STATION, SETBACKS, LATERAL_OFFSETS, terrain);
	}

	public static Result planAt(
			RoadPathData path,
			double routeDistance,
			Dimensions dimensions,
			LocationType type,
			int[] setbacks,
			int[] lateralOffsets,
			TerrainView terrain
	) {
		Objects.requireNonNull(path, "path");
		Objects.requireNonNull(dimensions, "dimensions");
		Objects.requireNonNull(terrain, "terrain");
		// An invalid route blocks outright, while an anchor that can't be sampled yet only asks
		// for a retry.
		if (path.isInvalid()) {
			return result(Outcome.BLOCKED, Reason.ROUTE_INVALID);
		}
		Optional<RouteAnchorSampler.Anchor> sampled = RouteAnchorSampler.sample(path, routeDistance);
		if (sampled.isEmpty()) {
			return result(Outcome.RETRY, Reason.ROUTE_NOT_READY);
		}

		RouteAnchorSampler.Anchor anchor = sampled.orElseThrow();
		int maxTotalEarthwork = dimensions.width() * dimensions.depth() * MAX_COLUMN_EDIT;
		List<CandidateResult> candidates = new ArrayList<>();
		boolean missingTerrain = false;
		// Every pair is assessed, so missing terrain anywhere is found before a plan is chosen.
		for (int setback : setbacks) {
			for (int lateralOffset : lateralOffsets) {
				CandidateResult candidate = assess(
						path,
						anchor,
						terrain,
						setback,
						lateralOffset,
						dimensions,
						type,
						maxTotalEarthwork
				);
				candidates.add(candidate);
				missingTerrain |= candidate.missingTerrain();
			}
		}
		// Missing terrain outranks any buildable candidate, so the caller retries instead of
		// accepting a site picked from incomplete data.
		if (missingTerrain) {
			return result(Outcome.RETRY, Reason.TERRAIN_NOT_READY);
		}
		// The lowest score wins; ties go to the smaller setback, then to the offset listed
		// earliest in lateralOffsets.
		return candidates.stream()
				.flatMap(candidate -> candidate.plan().stream())
				.min(Comparator.comparingInt(Plan::score)
						.thenComparingInt(Plan::setback)
						.thenComparingInt(plan -> lateralRank(lateralOffsets, plan.lateralOffset())))
				.map(plan -> new Result(Outcome.PLANNED, Reason.PLANNED, Optional.of(plan)))
				.orElseGet(() -> result(Outcome.BLOCKED, Reason.NO_BUILDABLE_SITE));
	}

	private static CandidateResult assess(
			RoadPathData path,
			RouteAnchorSampler.Anchor anchor,
			TerrainView terrain,
			int setback,
			int lateralOffset,
			Dimensions dimensions,
			LocationType type,
			int maxTotalEarthwork
	) {
		class_2350 facing = anchor.direction();
		class_2350 right = facing.method_10170();
		int roadX = (int) StrictMath.round(anchor.x());
		int roadZ = (int) StrictMath.round(anchor.z());
		// The front column is the rounded road point moved by -setback times facing's
		// method_10148/method_10165 components and by lateralOffset times right's. The origin then
		// sits halfWidth steps against right from it.
		int frontX = roadX - facing.method_10148() * setback + right.method_10148() * lateralOffset;
		int frontZ = roadZ - facing.method_10165() * setback + right.method_10165() * lateralOffset;
		int halfWidth = dimensions.width() / 2;
		int originX = frontX - right.method_10148() * halfWidth;
		int originZ = frontZ - right.method_10165() * halfWidth;
		class_2338 layoutOrigin = new class_2338(originX, 0, originZ);
		List<HorizontalPos> footprint = InitialStationLayout.footprintColumns(layoutOrigin, facing, dimensions).stream()
				.map(cell -> new HorizontalPos(cell.x(), cell.z()))
				.toList();
		// The approach runs from the road column to one facing step beyond the front, then ends on
		// the front column itself.
		int outsideX = frontX + facing.method_10148();
		int outsideZ = frontZ + facing.method_10165();
		List<HorizontalPos> approach = new ArrayList<>(line(roadX, roadZ, outsideX, outsideZ));
		approach.add(new HorizontalPos(frontX, frontZ));

		// A LinkedHashSet merges the assessed columns with the approach, so each column is sampled
		// once, in a stable order.
		Set<HorizontalPos> evaluated = InitialStationLayout.assessedColumns(layoutOrigin, facing, dimensions).stream()
				.map(cell -> new HorizontalPos(cell.x(), cell.z()))
				.collect(Collectors.toCollection(LinkedHashSet::new));
		evaluated.addAll(approach);
		Set<HorizontalPos> footprintSet = Set.copyOf(footprint);
		List<Sample> samples = new ArrayList<>(evaluated.size());
		boolean missing = false;
		boolean unsuitable = false;
		// Sampling continues past a missing column, so all columns are requested in one pass;
		// unsuitable is only acted on once nothing is missing.
		for (HorizontalPos position : evaluated) {
			Optional<Column> column = Objects.requireNonNull(
					terrain.sample(position.x(), position.z()),
					"terrain sample"
			);
			if (column.isEmpty()) {
				missing = true;
				continue;
			}
			Column value = column.orElseThrow();
			samples.add(new Sample(position, value));
			unsuitable |= value.surfaceY() < StoryLocationData.MIN_SUPPORTED_Y
					|| value.surfaceY() > StoryLocationData.MAX_SUPPORTED_Y
					|| value.protectedBlock()
					|| value.blockEntity()
					|| value.structure();
		}
		if (missing) {
			return new CandidateResult(true, Optional.empty());
		}

		// A footprint cell within 4.0 of the road centre line, or with no road projection at all,
		// counts as overlapping the road.
		boolean overlapsRoad = footprint.stream().anyMatch(cell -> RoadProjection.find(cell.x(), cell.z(), path)
				.map(projection -> projection.distanceToCenterLine() <= 4.0)
				.orElse(true));
		if (unsuitable || overlapsRoad) {
			return new CandidateResult(false, Optional.empty());
		}

		// Needs every footprint cell to be among the evaluated columns, otherwise orElseThrow
		// throws.
		List<Column> footprintColumns = footprint.stream()
				.map(cell -> samples.stream().filter(sample -> sample.position().equals(cell)).findFirst()
						.orElseThrow().column())
				.toList();
		int minSurface = footprintColumns.stream().mapToInt(Column::surfaceY).min().orElseThrow();
		int maxSurface = footprintColumns.stream().mapToInt(Column::surfaceY).max().orElseThrow();
		int roadY = (int) StrictMath.round(anchor.y());
		// maxRoadDelta is the approach size minus 2, its number of graded steps. This keeps the
		// floor reachable at one block per step, matching gradeApproach's own check.
		FloorChoice floor = chooseFloor(
				footprintColumns,
				minSurface,
				maxSurface,
				roadY,
				approach.size() - 2,
				maxTotalEarthwork
		);
		// Long arithmetic keeps floorY + height - 1, the top layer, from overflowing in the
		// MAX_SUPPORTED_Y comparison.
		if (floor == null || (long) floor.floorY() + dimensions.height() - 1L > StoryLocationData.MAX_SUPPORTED_Y) {
			return new CandidateResult(false, Optional.empty());
		}
		int floorY = floor.floorY();
		List<class_2338> approachBlocks = gradeApproach(approach, samples, roadY, floorY);
		if (approachBlocks == null) {
			return new CandidateResult(false, Optional.empty());
		}
		Earthwork approachEarthwork = earthwork(approachBlocks, samples, footprintSet, maxTotalEarthwork);
		if (approachEarthwork == null) {
			return new CandidateResult(false, Optional.empty());
		}
		// Floor and approach costs are summed and must still fit the single maxTotalEarthwork cap.
		if (floor.score() + approachEarthwork.score() > maxTotalEarthwork) {
			return new CandidateResult(false, Optional.empty());
		}

		class_2338 origin = new class_2338(originX, floorY, originZ);
		// The entrance is one block above the floor on the front column; safePosition is two steps
		// from it along facing.method_10153().
		class_2338 entrance = new class_2338(frontX, floorY + 1, frontZ);
		class_2338 safePosition = entrance.method_10079(facing.method_10153(), 2);
		List<class_2338> footprintBlocks = footprint.stream()
				.map(cell -> new class_2338(cell.x(), floorY, cell.z()))
				.toList();
		Plan plan = new Plan(
				type,
				anchor.distanceAlongRoute(),
				origin,
				floorY,
				entrance,
				safePosition,
				facing,
				dimensions,
				setback,
				lateralOffset,
				floor.fill() + approachEarthwork.fill(),
				floor.cut() + approachEarthwork.cut(),
				floor.score() + approachEarthwork.score(),
				footprintBlocks,
				approachBlocks
		);
		return new CandidateResult(false, Optional.of(plan));
	}

	/**
	 * Tries each floor between the lowest and highest of the footprint surfaces and roadY, skips
	 * floors too far from roadY or needing over MAX_COLUMN_EDIT in a column, and keeps the least
	 * fill + cut, lowest floor on ties. Example: surfaces 64 and 66 with roadY 65 score 2, 2, 2
	 * for floors 64, 65, 66, so 64 is chosen. Returns null if none qualifies.
	 */
	private static FloorChoice chooseFloor(
			List<Column> columns,
			int minSurface,
			int maxSurface,
			int roadY,
			int maxRoadDelta,
			int maxTotalEarthwork
	) {
		FloorChoice best = null;
		int lowestFloor = Math.min(minSurface, roadY);
		int highestFloor = Math.max(maxSurface, roadY);
		for (int floorY = lowestFloor; floorY <= highestFloor; floorY++) {
			if (StrictMath.abs((long) floorY - roadY) > maxRoadDelta) {
				continue;
			}
			int fill = 0;
			int cut = 0;
			boolean valid = true;
			for (Column column : columns) {
				int edit = floorY - column.surfaceY();
				if (StrictMath.abs(edit) > MAX_COLUMN_EDIT) {
					valid = false;
					break;
				}
				if (edit > 0) {
					fill += edit;
				} else {
					cut -= edit;
				}
			}
			int score = fill + cut;
			if (valid
					&& score <= maxTotalEarthwork
					&& (best == null
					|| score < best.score()
					|| (score == best.score() && floorY < best.floorY()))) {
				best = new FloorChoice(floorY, fill, cut, score);
			}
		}
		return best;
	}

	/**
	 * Interpolates Y from roadY at index 0 to floorY at index size - 2 and holds floorY for the
	 * last entry. Example: five positions, roadY 64 and floorY 66 give 3 segments and Y values 64,
	 * 65, 65, 66, 66. Returns null on a rise over one block or a block more than MAX_APPROACH_EDIT
	 * from its surface.
	 */
	private static List<class_2338> gradeApproach(
			List<HorizontalPos> positions,
			List<Sample> samples,
			int roadY,
			int floorY
	) {
		int gradedSegments = positions.size() - 2;
		// Fewer than three positions leave no graded segment, and a height gap larger than the
		// segment count can't be climbed one block per step.
		if (gradedSegments <= 0 || StrictMath.abs((long) floorY - roadY) > gradedSegments) {
			return null;
		}
		List<class_2338> graded = new ArrayList<>(positions.size());
		Integer previousY = null;
		for (int index = 0; index < positions.size(); index++) {
			double progress = (double) Math.min(index, gradedSegments) / gradedSegments;
			int targetY = (int) StrictMath.round(roadY + (floorY - roadY) * progress);
			HorizontalPos position = positions.get(index);
			Column column = columnAt(samples, position);
			if (StrictMath.abs((long) targetY - column.surfaceY()) > MAX_APPROACH_EDIT
					|| (previousY != null && StrictMath.abs(targetY - previousY) > 1)) {
				return null;
			}
			graded.add(new class_2338(position.x(), targetY, position.z()));
			previousY = targetY;
		}
		return List.copyOf(graded);
	}

	/**
	 * Skips approach columns inside the footprint, which chooseFloor already charged. Returns null
	 * if one column exceeds MAX_COLUMN_EDIT or the total exceeds the cap.
	 */
	private static Earthwork earthwork(
			List<class_2338> positions,
			List<Sample> samples,
			Set<HorizontalPos> footprint,
			int maxTotalEarthwork
	) {
		int fill = 0;
		int cut = 0;
		for (class_2338 position : positions) {
			HorizontalPos horizontal = new HorizontalPos(position.method_10263(), position.method_10260());
			if (footprint.contains(horizontal)) {
				continue;
			}
			int edit = position.method_10264() - columnAt(samples, horizontal).surfaceY();
			if (StrictMath.abs(edit) > MAX_COLUMN_EDIT) {
				return null;
			}
			if (edit > 0) {
				fill += edit;
			} else {
				cut -= edit;
			}
		}
		int score = fill + cut;
		return score <= maxTotalEarthwork ? new Earthwork(fill, cut, score) : null;
	}

	/**
	 * Linear search that throws for a position never sampled.
	 */
	private static Column columnAt(List<Sample> samples, HorizontalPos position) {
		return samples.stream()
				.filter(sample -> sample.position().equals(position))
				.findFirst()
				.orElseThrow()
				.column();
	}

	// Bresenham line between two columns, both ends included.
	private static List<HorizontalPos> line(int x0, int z0, int x1, int z1) {
		List<HorizontalPos> positions = new ArrayList<>();
		int dx = StrictMath.abs(x1 - x0);
		int dz = StrictMath.abs(z1 - z0);
		int stepX = Integer.compare(x1, x0);
		int stepZ = Integer.compare(z1, z0);
		int error = dx - dz;
		int x = x0;
		int z = z0;
		while (true) {
			positions.add(new HorizontalPos(x, z));
			if (x == x1 && z == z1) {
				return List.copyOf(positions);
			}
			// x advances when 2·error > -dz and z when 2·error < dx, both on a diagonal step, so
			// each new column is an 8-connected neighbour of the last.
			int doubled = error * 2;
			if (doubled > -dz) {
				error -= dz;
				x += stepX;
			}
			if (doubled < dx) {
				error += dx;
				z += stepZ;
			}
		}
	}

	/**
	 * An offset absent from the array ranks last.
	 */
	private static int lateralRank(int[] lateralOffsets, int lateralOffset) {
		for (int index = 0; index < lateralOffsets.length; index++) {
			if (lateralOffsets[index] == lateralOffset) {
				return index;
			}
		}
		return Integer.MAX_VALUE;
	}

	private static Result result(Outcome outcome, Reason reason) {
		return new Result(outcome, reason, Optional.empty());
	}

	private record HorizontalPos(int x, int z) {}

	private record Sample(HorizontalPos position, Column column) {}

	private record CandidateResult(boolean missingTerrain, Optional<Plan> plan) {}

	private record FloorChoice(int floorY, int fill, int cut, int score) {}

	private record Earthwork(int fill, int cut, int score) {}
}
