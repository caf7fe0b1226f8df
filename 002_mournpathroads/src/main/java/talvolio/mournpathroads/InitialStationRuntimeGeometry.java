/*
 * Rebuilds a start station's block positions from persisted StoryLocationData without sampling
 * terrain, for locations planned, installing or installed. reconstruct rejects data whose road
 * fingerprint, anchor direction, route distance, setback or lateral offset differs from what
 * InitialStationPlanner.plan yields. It then recomputes the footprint grid, the graded approach
 * and the columns they and the sign touch. From those it builds a one-column halo and the chunks
 * the halo covers. Any failed check yields an empty Optional.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** Reconstructs station block positions from persisted station data and the road path. */
public final class InitialStationRuntimeGeometry {
	/** The setbacks and lateral offsets the planner can produce. */
	private static final Set<Long> PLANNER_SETBACKS = Set.of(5L);
	private static final Set<Long> PLANNER_LATERAL_OFFSETS = Set.of(-3L, 0L, 3L);
	private static final int MAX_APPROACH_COLUMNS = 6;

	private InitialStationRuntimeGeometry() {}

	/** A block column, independent of its vertical range. */
	public record Column(int x, int z) {}

	/** A chunk position as plain coordinates. */
	public record Chunk(int x, int z) {}

	public record Geometry(
			List<class_2338> footprint,
			List<class_2338> approach,
			Set<Column> touchedColumns,
			Set<Column> horizontalHalo,
			Set<Chunk> requiredChunks
	) {
		/**
		 * Set.copyOf makes unmodifiable copies with unspecified iteration order, so the
		 * LinkedHashSet order built in reconstruct isn't kept.
		 */
		public Geometry {
			footprint = List.copyOf(footprint);
			approach = List.copyOf(approach);
			touchedColumns = Set.copyOf(touchedColumns);
			horizontalHalo = Set.copyOf(horizontalHalo);
			requiredChunks = Set.copyOf(requiredChunks);
		}
	}

	public static Optional<Geometry> reconstruct(
			StoryLocationData storyData,
			StoryLocationData.Location location,
			RoadPathData path
	) {
		// Only a location that belongs to storyData, is installable, is in a runtime state and
		// sits at route distance exactly 0, where plan() anchors the start station, is rebuilt.
		if (storyData == null
				|| location == null
				|| path == null
				|| storyData.isInvalid()
				|| !storyData.locations().contains(location)
				|| !InitialStationLocation.isInstallable(location)
				|| !isRuntimeState(location.state())
				|| Double.compare(location.routeDistance(), 0.0D) != 0) {
			return Optional.empty();
		}

		// The stored fingerprint must match the current path, so a changed road yields no geometry
		// instead of shifted positions.
		Optional<String> fingerprint = RoadFingerprint.compute(path);
		if (fingerprint.isEmpty() || !storyData.matchesRoad(fingerprint.orElseThrow())) {
			return Optional.empty();
		}
		Optional<RouteAnchorSampler.Anchor> sampled =
				RouteAnchorSampler.sample(path, location.routeDistance());
		if (sampled.isEmpty()) {
			return Optional.empty();
		}

		RouteAnchorSampler.Anchor anchor = sampled.orElseThrow();
		class_2350 facing = InitialStationLocation.direction(location.facing());
		// The stored facing must equal the anchor direction the planner would use at the same
		// distance.
		if (anchor.direction() != facing) {
			return Optional.empty();
		}
		int roadX = (int) StrictMath.round(anchor.x());
		int roadY = (int) StrictMath.round(anchor.y());
		int roadZ = (int) StrictMath.round(anchor.z());

		// Accept only the setbacks and lateral offsets the planner produces.
		int entranceX = location.entrance().x();
		int entranceZ = location.entrance().z();
		class_2350 right = facing.method_10170();
		// These dot products invert the planner's front-column formula: the delta on facing's
		// components gives minus the setback, and on right's gives the lateral offset. Long math
		// avoids overflow for far coordinates.
		long deltaX = (long) entranceX - roadX;
		long deltaZ = (long) entranceZ - roadZ;
		long setback = -(deltaX * facing.method_10148() + deltaZ * facing.method_10165());
		long lateralOffset = deltaX * right.method_10148() + deltaZ * right.method_10165();
		if (!PLANNER_SETBACKS.contains(setback) || !PLANNER_LATERAL_OFFSETS.contains(lateralOffset)) {
			return Optional.empty();
		}

		List<class_2338> footprint = footprint(location, facing, right);
		int outsideX = entranceX + facing.method_10148();
		int outsideZ = entranceZ + facing.method_10165();
		List<Column> approachColumns = new ArrayList<>(line(roadX, roadZ, outsideX, outsideZ));
		approachColumns.add(new Column(entranceX, entranceZ));
		// The approach must span between two and MAX_APPROACH_COLUMNS columns.
		if (approachColumns.size() < 2 || approachColumns.size() > MAX_APPROACH_COLUMNS) {
			return Optional.empty();
		}
		// The approach is graded toward location.origin().y(), used here as the floor height.
		List<class_2338> approach = gradeApproach(approachColumns, roadY, location.origin().y());
		if (approach.isEmpty()) {
			return Optional.empty();
		}

		LinkedHashSet<Column> touched = new LinkedHashSet<>();
		footprint.forEach(position -> touched.add(column(position)));
		approach.forEach(position -> touched.add(column(position)));
		// The sign position, from InitialStationLayout.transform of the origin and facing, also
		// counts as touched.
		class_2338 sign = InitialStationLayout.transform(
				new class_2338(location.origin().x(), location.origin().y(), location.origin().z()),
				facing,
				InitialStationLayout.SIGN
		);
		touched.add(column(sign));

		LinkedHashSet<Column> halo = horizontalHalo(touched);
		// floorDiv rounds toward negative infinity, so column x = -1 lands in chunk -1, not 0.
		LinkedHashSet<Chunk> chunks = new LinkedHashSet<>();
		halo.forEach(column -> chunks.add(new Chunk(
				Math.floorDiv(column.x(), 16),
				Math.floorDiv(column.z(), 16)
		)));
		return Optional.of(new Geometry(footprint, approach, touched, halo, chunks));
	}

	private static boolean isRuntimeState(StoryLocationData.State state) {
		return state == StoryLocationData.State.PLANNED
				|| state == StoryLocationData.State.INSTALLING
				|| state == StoryLocationData.State.INSTALLED;
	}

	/**
	 * Builds depth rows stepping against facing, each with width columns stepping along right, all
	 * at origin Y.
	 */
	private static List<class_2338> footprint(
			StoryLocationData.Location location,
			class_2350 facing,
			class_2350 right
	) {
		List<class_2338> positions = new ArrayList<>(location.width() * location.depth());
		for (int depth = 0; depth < location.depth(); depth++) {
			for (int width = 0; width < location.width(); width++) {
				positions.add(new class_2338(
						location.origin().x()
								+ right.method_10148() * width
								- facing.method_10148() * depth,
						location.origin().y(),
						location.origin().z()
								+ right.method_10165() * width
								- facing.method_10165() * depth
				));
			}
		}
		return List.copyOf(positions);
	}

	/**
	 * Same interpolation as the planner's gradeApproach, but with no surface-distance check since
	 * no terrain is sampled; an empty list means failure.
	 */
	private static List<class_2338> gradeApproach(
			List<Column> columns,
			int roadY,
			int floorY
	) {
		int gradedSegments = columns.size() - 2;
		if (gradedSegments <= 0 || StrictMath.abs((long) floorY - roadY) > gradedSegments) {
			return List.of();
		}
		List<class_2338> positions = new ArrayList<>(columns.size());
		Integer previousY = null;
		for (int index = 0; index < columns.size(); index++) {
			double progress = (double) Math.min(index, gradedSegments) / gradedSegments;
			int y = (int) StrictMath.round(roadY + (floorY - roadY) * progress);
			if (previousY != null && StrictMath.abs(y - previousY) > 1) {
				return List.of();
			}
			Column column = columns.get(index);
			positions.add(new class_2338(column.x(), y, column.z()));
			previousY = y;
		}
		return List.copyOf(positions);
	}

	private static List<Column> line(int x0, int z0, int x1, int z1) {
		List<Column> positions = new ArrayList<>();
		int dx = StrictMath.abs(x1 - x0);
		int dz = StrictMath.abs(z1 - z0);
		int stepX = Integer.compare(x1, x0);
		int stepZ = Integer.compare(z1, z0);
		int error = dx - dz;
		int x = x0;
		int z = z0;
		while (true) {
			positions.add(new Column(x, z));
			if (x == x1 && z == z1) {
				return List.copyOf(positions);
			}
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
	 * Adds the 3 x 3 neighbourhood of each touched column, the column itself included; overlaps
	 * collapse in the set.
	 */
	private static LinkedHashSet<Column> horizontalHalo(Set<Column> touched) {
		LinkedHashSet<Column> halo = new LinkedHashSet<>();
		for (Column column : touched) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
					halo.add(new Column(column.x() + offsetX, column.z() + offsetZ));
				}
			}
		}
		return halo;
	}

	private static Column column(class_2338 position) {
		Objects.requireNonNull(position, "position");
		return new Column(position.method_10263(), position.method_10260());
	}
}
