/*
 * Converts station-relative offsets, given as width, height and depth, into world positions for an
 * origin and a facing. It also lists the x/z columns a station of given dimensions covers.
 * footprintColumns yields width times depth columns row by row, and assessedColumns adds the
 * sign's column to them.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

public final class InitialStationLayout {
    /**
     * Depth -1 places the sign one step outside the footprint rows, which start at depth 0.
     */
    public static final Offset SIGN = new Offset(4, 2, -1);

    private InitialStationLayout() {
    }

    public static class_2338 transform(class_2338 origin, class_2350 facing, Offset offset) {
        return transform(origin, facing, offset.width(), offset.y(), offset.depth());
    }

    // Width runs clockwise of the facing, depth runs against it.
    public static class_2338 transform(class_2338 origin, class_2350 facing, int width, int y, int depth) {
        class_2350 widthAxis = facing.method_10170();
        class_2350 depthAxis = facing.method_10153();
        return origin.method_10069(
                widthAxis.method_10148() * width + depthAxis.method_10148() * depth,
                y,
                widthAxis.method_10165() * width + depthAxis.method_10165() * depth
        );
    }

    public static List<Column> footprintColumns(
            class_2338 origin, class_2350 facing, InitialStationPlanner.Dimensions dimensions) {
        List<Column> result = new ArrayList<>(dimensions.width() * dimensions.depth());
        // Depth is the outer loop, so the list holds whole rows of width columns in depth order; a
        // 9 by 5 station gives 45 columns.
        for (int depth = 0; depth < dimensions.depth(); depth++) {
            for (int width = 0; width < dimensions.width(); width++) {
                class_2338 position = transform(origin, facing, width, 0, depth);
                result.add(new Column(position.method_10263(), position.method_10260()));
            }
        }
        return List.copyOf(result);
    }

    public static Set<Column> assessedColumns(
            class_2338 origin, class_2350 facing, InitialStationPlanner.Dimensions dimensions) {
        // The sign column collapses into the footprint if it coincides with one, and Set.copyOf
        // returns an unmodifiable set that does not keep this insertion order.
        LinkedHashSet<Column> result = new LinkedHashSet<>(
                footprintColumns(origin, facing, dimensions));
        class_2338 sign = transform(origin, facing, SIGN);
        result.add(new Column(sign.method_10263(), sign.method_10260()));
        return Set.copyOf(result);
    }

    public record Offset(int width, int y, int depth) {
    }

    public record Column(int x, int z) {
    }
}
