/*
 * Turns a validated route-site location into a list of block placements plus a sign position and
 * four sign lines. create checks the location and picks stop, arena or receiver by variant. Each
 * of those writes into a fresh Builder in local width/y/depth coordinates that Builder maps to
 * world positions from the location's origin and facing. Builder refuses a second placement in a
 * cell, except through addIfEmpty, which skips filled cells. build then returns the placements
 * ordered by phase.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;

public final class RouteSiteBlueprint {
  private RouteSiteBlueprint() {
  }

  /**
   * Validation happens before any geometry is built, so a bad location fails with
   * IllegalArgumentException rather than producing a partial blueprint.
   */
  public static InitialStationBlueprint.Blueprint create(
      final StoryLocationData.Location location) {
    Objects.requireNonNull(location, "location");
    if (!RouteSites.isInstallable(location)) {
      throw new IllegalArgumentException(
          "location does not match a canonical route site");
    }
    // Installable sites in a terminal state are still rejected here; any other state is accepted.
    if (location.state() == StoryLocationData.State.BLOCKED
        || location.state() == StoryLocationData.State.INVALID) {
      throw new IllegalArgumentException(
          "terminal story location cannot produce a blueprint");
    }
    // Every variant and the sign use the same facing, so the whole structure rotates together.
    final class_2350 facing = direction(location.facing());
    return switch (location.variant()) {
      case RouteSites.STOP_VARIANT -> stop(location, facing);
      case RouteSites.ARENA_VARIANT -> arena(location, facing);
      case RouteSites.RECEIVER_VARIANT -> receiver(location, facing);
      default -> throw new IllegalArgumentException(
          "unsupported route site variant: " + location.variant());
    };
  }

  /**
   * Builds a closed room: a full floor at y 0, perimeter walls at y 1 and 2 with one doorway, a
   * full roof at y 3, then furnishings, then air over the remaining interior. Interior placements
   * use offsets such as maxWidth - 2 and maxDepth - 2, so a width below 5 or a depth below 4 makes
   * two placements share a cell and add throws. For example, width 4 puts (maxWidth - 2, 1,
   * maxDepth - 1) and (1, 1, maxDepth - 1) both at width 1.
   */
  private static InitialStationBlueprint.Blueprint stop(
      final StoryLocationData.Location location, final class_2350 facing) {
    final int maxWidth = location.width() - 1;
    final int maxDepth = location.depth() - 1;
    final Builder builder = new Builder(location.origin(), facing);
    for (int depth = 0; depth <= maxDepth; depth++) {
      for (int width = 0; width <= maxWidth; width++) {
        builder.add(
            InitialStationBlueprint.Phase.FLOOR,
            width,
            0,
            depth,
            class_2246.field_9975.method_9564());
      }
    }
    for (int y = 1; y <= 2; y++) {
      for (int depth = 0; depth <= maxDepth; depth++) {
        for (int width = 0; width <= maxWidth; width++) {
          final boolean perimeter =
              width == 0 || width == maxWidth || depth == 0 || depth == maxDepth;
          if (!perimeter) {
            continue;
          }
          // The doorway is the middle column of the depth-0 wall. For example, width 7 gives
          // maxWidth 6 and a doorway at width 3 on both y 1 and y 2. It is left out of the shell
          // so the furnishings below can fill it without a duplicate.
          final boolean doorway = depth == 0 && width == maxWidth / 2;
          if (!doorway) {
            // The four vertical corner columns get a different state from the flat wall segments.
            final class_2680 shell =
                (width == 0 || width == maxWidth) && (depth == 0 || depth == maxDepth)
                    ? class_2246.field_10037.method_9564()
                    : class_2246.field_9975.method_9564();
            builder.add(
                InitialStationBlueprint.Phase.SHELL,
                width,
                y,
                depth,
                shell);
          }
        }
      }
    }
    // The roof covers every column, including the doorway column, because only y 1 and 2 were left
    // open.
    for (int depth = 0; depth <= maxDepth; depth++) {
      for (int width = 0; width <= maxWidth; width++) {
        builder.add(
            InitialStationBlueprint.Phase.SHELL,
            width,
            3,
            depth,
            class_2246.field_9975.method_9564());
      }
    }
    // These two doorway placements share a base state and facing and differ only in one property
    // value, one per height. Together they fill the gap left in the shell.
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth / 2,
        1,
        0,
        class_2246.field_10149.method_9564()
            .method_11657(class_2741.field_12481, facing)
            .method_11657(
                class_2741.field_12533,
                class_2756.field_12607));
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth / 2,
        2,
        0,
        class_2246.field_10149.method_9564()
            .method_11657(class_2741.field_12481, facing)
            .method_11657(
                class_2741.field_12533,
                class_2756.field_12609));
    // Furnishings along the back wall are oriented with this value derived from facing, while the
    // doorway pieces and the depth-1 piece use facing itself.
    final class_2350 inward = facing.method_10153();
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        1,
        1,
        maxDepth - 1,
        class_2246.field_10069.method_9564()
            .method_11657(class_2741.field_12481, inward)
            .method_11657(class_2741.field_12483, class_2742.field_12557));
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        1,
        1,
        maxDepth - 2,
        class_2246.field_10069.method_9564()
            .method_11657(class_2741.field_12481, inward)
            .method_11657(class_2741.field_12483, class_2742.field_12560));
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth - 1,
        1,
        maxDepth - 1,
        class_2246.field_16328.method_9564()
            .method_11657(class_2741.field_12525, class_2350.field_11036));
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth - 1,
        1,
        1,
        class_2246.field_10181.method_9564()
            .method_11657(class_2741.field_12481, facing));
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth - 2,
        1,
        maxDepth - 1,
        class_2246.field_9980.method_9564());
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth / 2,
        2,
        maxDepth / 2,
        class_2246.field_16541.method_9564()
            .method_11657(class_2741.field_16561, true));
    // This step must run after every other interior placement. addIfEmpty then fills only cells
    // still free, so furnishings are not overwritten. Interior cells at y 1 to 2 that hold nothing
    // else receive an explicit state in the CLEAR_INTERIOR phase.
    for (int y = 1; y <= 2; y++) {
      for (int depth = 1; depth < maxDepth; depth++) {
        for (int width = 1; width < maxWidth; width++) {
          builder.addIfEmpty(
              InitialStationBlueprint.Phase.CLEAR_INTERIOR,
              width,
              y,
              depth,
              class_2246.field_10124.method_9564());
        }
      }
    }
    // The sign's world position is computed from the shared layout offset so that the returned
    // position matches the placement added next. If that offset hits an earlier cell, add throws.
    final class_2338 sign = builder.world(InitialStationLayout.SIGN);
    builder.add(
        InitialStationBlueprint.Phase.SIGN,
        InitialStationLayout.SIGN,
        sign(facing));
    // The blueprint always has four sign lines, with the last two blank.
    return new InitialStationBlueprint.Blueprint(
        builder.build(),
        sign,
        List.of(
            "Привал",
            "Отдохни",
            "",
            ""));
  }

  /**
   * Builds an open site: a full floor, a three-high post at each corner with a different state on
   * top, and one furnishing in the middle of the far (maxDepth) edge. No walls are placed, so
   * width and depth only need to keep the four corners distinct.
   */
  private static InitialStationBlueprint.Blueprint arena(
      final StoryLocationData.Location location, final class_2350 facing) {
    final int maxWidth = location.width() - 1;
    final int maxDepth = location.depth() - 1;
    final Builder builder = new Builder(location.origin(), facing);
    for (int depth = 0; depth <= maxDepth; depth++) {
      for (int width = 0; width <= maxWidth; width++) {
        builder.add(
            InitialStationBlueprint.Phase.FLOOR,
            width,
            0,
            depth,
            class_2246.field_10253.method_9564());
      }
    }
    // The corner list holds literal local coordinates; with width 1 or depth 1 two corners
    // coincide and add throws.
    for (final int[] corner : List.of(
        new int[] {0, 0},
        new int[] {maxWidth, 0},
        new int[] {0, maxDepth},
        new int[] {maxWidth, maxDepth})) {
      builder.add(
          InitialStationBlueprint.Phase.SHELL,
          corner[0],
          1,
          corner[1],
          class_2246.field_10620.method_9564());
      builder.add(
          InitialStationBlueprint.Phase.SHELL,
          corner[0],
          2,
          corner[1],
          class_2246.field_10620.method_9564());
      builder.add(
          InitialStationBlueprint.Phase.SHELL,
          corner[0],
          3,
          corner[1],
          class_2246.field_10336.method_9564());
    }
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth / 2,
        1,
        maxDepth,
        class_2246.field_16328.method_9564()
            .method_11657(class_2741.field_12525, class_2350.field_11036));
    final class_2338 sign = builder.world(InitialStationLayout.SIGN);
    builder.add(
        InitialStationBlueprint.Phase.SIGN,
        InitialStationLayout.SIGN,
        sign(facing));
    return new InitialStationBlueprint.Blueprint(
        builder.build(),
        sign,
        List.of(
            "Испытание",
            "Не отходи",
            "",
            ""));
  }

  /**
   * Builds a marked pad: a floor whose outer ring differs from its inside, two-high corner posts,
   * and two furnishings side by side one row in from the far edge, both turned to the same
   * direction.
   */
  private static InitialStationBlueprint.Blueprint receiver(
      final StoryLocationData.Location location, final class_2350 facing) {
    final int maxWidth = location.width() - 1;
    final int maxDepth = location.depth() - 1;
    final Builder builder = new Builder(location.origin(), facing);
    for (int depth = 0; depth <= maxDepth; depth++) {
      for (int width = 0; width <= maxWidth; width++) {
        // Edge here means any cell on the outer ring. For width 5 and depth 4, cells with width 0
        // or 4, or depth 0 or 3, take the first state.
        final boolean edge =
            width == 0 || width == maxWidth || depth == 0 || depth == maxDepth;
        builder.add(
            InitialStationBlueprint.Phase.FLOOR,
            width,
            0,
            depth,
            edge
                ? class_2246.field_10056.method_9564()
                : class_2246.field_10093.method_9564());
      }
    }
    for (final int[] corner : List.of(
        new int[] {0, 0},
        new int[] {maxWidth, 0},
        new int[] {0, maxDepth},
        new int[] {maxWidth, maxDepth})) {
      builder.add(
          InitialStationBlueprint.Phase.SHELL,
          corner[0],
          1,
          corner[1],
          class_2246.field_10252.method_9564());
      builder.add(
          InitialStationBlueprint.Phase.SHELL,
          corner[0],
          2,
          corner[1],
          class_2246.field_16541.method_9564());
    }
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        maxWidth / 2,
        1,
        maxDepth - 1,
        class_2246.field_16330.method_9564()
            .method_11657(
                class_2741.field_12481,
                facing.method_10153()));
    // This sits one column toward width 0 from the previous furnishing, so the pair never shares a
    // cell.
    builder.add(
        InitialStationBlueprint.Phase.FURNISHINGS,
        (maxWidth / 2) - 1,
        1,
        maxDepth - 1,
        class_2246.field_10034.method_9564()
            .method_11657(
                class_2741.field_12481,
                facing.method_10153()));
    final class_2338 sign = builder.world(InitialStationLayout.SIGN);
    builder.add(
        InitialStationBlueprint.Phase.SIGN,
        InitialStationLayout.SIGN,
        sign(facing));
    return new InitialStationBlueprint.Blueprint(
        builder.build(),
        sign,
        List.of(
            "Приёмник",
            "Великое дело",
            "",
            ""));
  }

  /**
   * All three variants share this sign state, rotated only by facing.
   */
  private static class_2680 sign(final class_2350 facing) {
    return class_2246.field_10187.method_9564()
        .method_11657(
            class_2741.field_12481,
            facing);
  }

  /**
   * The switch is exhaustive over the four facings; a null facing fails at requireNonNull before
   * the switch.
   */
  private static class_2350 direction(final StoryLocationData.Facing facing) {
    return switch (Objects.requireNonNull(facing, "facing")) {
      case NORTH -> class_2350.field_11043;
      case EAST -> class_2350.field_11034;
      case SOUTH -> class_2350.field_11035;
      case WEST -> class_2350.field_11039;
    };
  }

  /**
   * Collects placements for one blueprint. The occupied set, keyed by world position, is the only
   * guard against two placements landing in one block. A Builder is used once and then discarded
   * through build.
   */
  private static final class Builder {
    private final class_2338 origin;
    private final class_2350 facing;
    private final List<InitialStationBlueprint.Placement> placements =
        new ArrayList<>();
    private final Set<class_2338> occupied = new HashSet<>();

    private Builder(
        final StoryLocationData.Position origin,
        final class_2350 facing) {
      // The origin is converted once so every world lookup uses the same base position.
      this.origin =
          new class_2338(origin.x(), origin.y(), origin.z());
      this.facing = facing;
    }

    private class_2338 world(
        final int width, final int y, final int depth) {
      return InitialStationLayout.transform(
          origin,
          facing,
          width,
          y,
          depth);
    }

    private class_2338 world(final InitialStationLayout.Offset offset) {
      return InitialStationLayout.transform(origin, facing, offset);
    }

    /**
     * Maps local coordinates to a world position and records the placement. A position already in
     * occupied throws IllegalStateException, so overlapping layout code fails loudly instead of
     * letting the later state silently win.
     */
    private void add(
        final InitialStationBlueprint.Phase phase,
        final int width,
        final int y,
        final int depth,
        final class_2680 state) {
      final class_2338 position = world(width, y, depth);
      if (!occupied.add(position)) {
        throw new IllegalStateException(
            "duplicate route site placement at " + position);
      }
      placements.add(
          new InitialStationBlueprint.Placement(
              phase,
              position,
              state));
    }

    private void add(
        final InitialStationBlueprint.Phase phase,
        final InitialStationLayout.Offset offset,
        final class_2680 state) {
      add(
          phase,
          offset.width(),
          offset.y(),
          offset.depth(),
          state);
    }

    // Places the state only where nothing has been placed yet.
    private void addIfEmpty(
        final InitialStationBlueprint.Phase phase,
        final int width,
        final int y,
        final int depth,
        final class_2680 state) {
      final class_2338 position = world(width, y, depth);
      // occupied.add returns false for a filled cell, which makes this a quiet skip rather than
      // the exception thrown by add.
      if (occupied.add(position)) {
        placements.add(
            new InitialStationBlueprint.Placement(
                phase,
                position,
                state));
      }
    }

    /**
     * Sorting by phase ordinal groups placements by phase no matter what order the variant methods
     * added them in. Stream sorting of a list is stable, so order within one phase is kept.
     */
    private List<InitialStationBlueprint.Placement> build() {
      return placements.stream()
          .sorted(Comparator.comparing(
              placement -> placement.phase().ordinal()))
          .toList();
    }
  }
}
