/*
 * Rebuilds the world-space footprint and connecting road for a story location from a road path, or
 * yields empty when anything disagrees. reconstruct checks the stored data, matches the road
 * fingerprint, samples the road anchor at the location's route distance, and checks the entrance's
 * setback and sideways offset against the role's allowed values. It then traces a column line from
 * the anchor to the entrance, assigns heights with gradeApproach, and gathers every touched
 * column, its neighbour halo and their chunks.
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

public final class RouteSiteGeometry {
  private RouteSiteGeometry() {
  }

  public static Optional<InitialStationRuntimeGeometry.Geometry> reconstruct(
      final StoryLocationData storyData,
      final StoryLocationData.Location location,
      final RoadPathData path) {
    // Every failure path returns Optional.empty instead of throwing, so callers treat a mismatch
    // the same as missing data.
    if (storyData == null
        || location == null
        || path == null
        || storyData.isInvalid()
        || !storyData.locations().contains(location)
        || !RouteSites.isInstallable(location)
        || !isRuntimeState(location.state())) {
      return Optional.empty();
    }
    final Optional<String> fingerprint = RoadFingerprint.compute(path);
    if (fingerprint.isEmpty()
        || !storyData.matchesRoad(fingerprint.orElseThrow())) {
      return Optional.empty();
    }
    final Optional<RouteAnchorSampler.Anchor> rawAnchor =
        RouteAnchorSampler.sample(
            path,
            location.routeDistance());
    if (rawAnchor.isEmpty()) {
      return Optional.empty();
    }
    final RouteAnchorSampler.Anchor anchor = rawAnchor.orElseThrow();
    final class_2350 facing = InitialStationLocation.direction(location.facing());
    // The sampled road direction must equal the stored facing exactly; a site whose road has
    // turned is rejected.
    if (anchor.direction() != facing) {
      return Optional.empty();
    }
    final int roadX = (int) StrictMath.round(anchor.x());
    final int roadY = (int) StrictMath.round(anchor.y());
    final int roadZ = (int) StrictMath.round(anchor.z());
    final int entranceX = location.entrance().x();
    final int entranceZ = location.entrance().z();
    // Setback is the negated projection of entrance minus road onto facing's x and z steps, and
    // lateral is the projection onto right's steps. For example, road (10, 20), entrance (7, 22),
    // facing step (1, 0), right step (0, 1): setback = -((7-10)*1 + (22-20)*0) = 3 and lateral =
    // (7-10)*0 + (22-20)*1 = 2.
    final class_2350 right = facing.method_10170();
    // Distance of the entrance behind the road, and its sideways offset.
    final long setback = -(
        ((long) entranceX - roadX) * facing.method_10148()
            + ((long) entranceZ - roadZ) * facing.method_10165());
    final long lateral = (
        (long) entranceX - roadX) * right.method_10148()
            + ((long) entranceZ - roadZ) * right.method_10165();
    if (!RouteSites.setbacks(location.role()).contains(setback)
        || !RouteSites.lateralOffsets(location.role()).contains(lateral)) {
      return Optional.empty();
    }
    final List<class_2338> footprint = footprint(location, facing, right);
    // The line ends one step from the entrance along facing, and the entrance is appended after
    // it. The last two columns are therefore always that outside cell and the entrance.
    final int outsideX = entranceX + facing.method_10148();
    final int outsideZ = entranceZ + facing.method_10165();
    final List<Column> road = new ArrayList<>(line(
        roadX,
        roadZ,
        outsideX,
        outsideZ));
    road.add(new Column(entranceX, entranceZ));
    // This caps the road length by the largest allowed setback plus the largest absolute lateral
    // offset, plus two for the outside cell and the entrance.
    final int maxRoad =
        maxSetback(location.role()) + maxLateral(location.role()) + 2;
    if (road.size() < 2 || road.size() > maxRoad) {
      return Optional.empty();
    }
    final List<class_2338> approach =
        gradeApproach(road, roadY, location.origin().y());
    if (approach.isEmpty()) {
      return Optional.empty();
    }
    final LinkedHashSet<InitialStationRuntimeGeometry.Column> touched =
        new LinkedHashSet<>();
    footprint.forEach(position -> touched.add(column(position)));
    approach.forEach(position -> touched.add(column(position)));
    final class_2338 sign = InitialStationLayout.transform(
        new class_2338(
            location.origin().x(),
            location.origin().y(),
            location.origin().z()),
        facing,
        InitialStationLayout.SIGN);
    touched.add(column(sign));
    // Each touched column plus its eight neighbours.
    final LinkedHashSet<InitialStationRuntimeGeometry.Column> halo =
        horizontalHalo(touched);
    final LinkedHashSet<InitialStationRuntimeGeometry.Chunk> chunks =
        new LinkedHashSet<>();
    // floorDiv keeps negative coordinates in the right chunk; x -1 maps to chunk -1, not 0.
    halo.forEach(value -> chunks.add(
        new InitialStationRuntimeGeometry.Chunk(
            Math.floorDiv(value.x(), 16),
            Math.floorDiv(value.z(), 16))));
    return Optional.of(new InitialStationRuntimeGeometry.Geometry(
        footprint,
        approach,
        touched,
        halo,
        chunks));
  }

  /**
   * With no allowed setbacks for the role, 5 is used.
   */
  private static int maxSetback(final StoryLocationData.Role role) {
    return RouteSites.setbacks(role).stream()
        .mapToInt(Long::intValue)
        .max()
        .orElse(5);
  }

  /**
   * Negative lateral offsets count by magnitude; with none allowed, 13 is used.
   */
  private static int maxLateral(final StoryLocationData.Role role) {
    return RouteSites.lateralOffsets(role).stream()
        .mapToInt(Long::intValue)
        .map(Math::abs)
        .max()
        .orElse(13);
  }

  private static boolean isRuntimeState(
      final StoryLocationData.State state) {
    return state == StoryLocationData.State.PLANNED
        || state == StoryLocationData.State.INSTALLING
        || state == StoryLocationData.State.INSTALLED;
  }

  /**
   * Each cell is origin plus right times width minus facing times depth, all at the origin's y.
   * Depth therefore grows opposite to facing, away from the entrance side.
   */
  private static List<class_2338> footprint(
      final StoryLocationData.Location location,
      final class_2350 facing,
      final class_2350 right) {
    final List<class_2338> positions =
        new ArrayList<>(location.width() * location.depth());
    for (int depth = 0; depth < location.depth(); depth++) {
      for (int width = 0; width < location.width(); width++) {
        positions.add(new class_2338(
            location.origin().x()
                + (right.method_10148() * width)
                - (facing.method_10148() * depth),
            location.origin().y(),
            location.origin().z()
                + (right.method_10165() * width)
                - (facing.method_10165() * depth)));
      }
    }
    return List.copyOf(positions);
  }

  // Ramps the height from the road level to the floor level along the columns.
  private static List<class_2338> gradeApproach(
      final List<Column> road,
      final int roadY,
      final int floorY) {
    // Only the first size minus 2 steps slope; the clamp on index keeps the last two columns at
    // floorY. For example, 5 columns, roadY 64, floorY 66: transition 3 gives heights 64, 65, 65,
    // 66, 66. A climb larger than transition is rejected.
    final int transition = road.size() - 2;
    if (transition <= 0 || StrictMath.abs((long) floorY - roadY) > transition) {
      return List.of();
    }
    final List<class_2338> approach = new ArrayList<>(road.size());
    Integer previous = null;
    for (int index = 0; index < road.size(); index++) {
      final double fraction =
          (double) Math.min(index, transition) / transition;
      final int y =
          (int) StrictMath.round(roadY + ((floorY - roadY) * fraction));
      if (previous != null
          && StrictMath.abs(y - previous) > 1) {
        return List.of();
      }
      final Column column = road.get(index);
      approach.add(new class_2338(column.x(), y, column.z()));
      previous = y;
    }
    return List.copyOf(approach);
  }

  // Bresenham line between two columns, both ends included.
  private static List<Column> line(
      final int x1,
      final int z1,
      final int x2,
      final int z2) {
    final List<Column> positions = new ArrayList<>();
    final int dx = StrictMath.abs(x2 - x1);
    final int dz = StrictMath.abs(z2 - z1);
    final int sx = Integer.compare(x2, x1);
    final int sz = Integer.compare(z2, z1);
    int err = dx - dz;
    int x = x1;
    int z = z1;
    while (true) {
      positions.add(new Column(x, z));
      if (x == x2 && z == z2) {
        break;
      }
      final int doubled = err * 2;
      if (doubled > -dz) {
        err -= dz;
        x += sx;
      }
      if (doubled < dx) {
        err += dx;
        z += sz;
      }
    }
    return List.copyOf(positions);
  }

  /**
   * Neighbours shared by several touched columns are stored once, and the order follows touched.
   */
  private static LinkedHashSet<InitialStationRuntimeGeometry.Column> horizontalHalo(
      final Set<InitialStationRuntimeGeometry.Column> touched) {
    final LinkedHashSet<InitialStationRuntimeGeometry.Column> halo =
        new LinkedHashSet<>();
    for (final InitialStationRuntimeGeometry.Column column : touched) {
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          halo.add(new InitialStationRuntimeGeometry.Column(
              column.x() + dx,
              column.z() + dz));
        }
      }
    }
    return halo;
  }

  /**
   * Drops the y coordinate, so positions stacked in one column collapse to a single entry in
   * touched.
   */
  private static InitialStationRuntimeGeometry.Column column(
      final class_2338 position) {
    Objects.requireNonNull(position, "position");
    return new InitialStationRuntimeGeometry.Column(
        position.method_10263(),
        position.method_10260());
  }

  public record Column(int x, int z) {
  }
}
