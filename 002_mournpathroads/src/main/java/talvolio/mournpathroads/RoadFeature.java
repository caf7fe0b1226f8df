/*
 * Lays a graded road, stone bridges and branch paths into one chunk at a time, following a
 * precomputed route. The feature entry point finds the origin's chunk and calls placeForChunk.
 * That method gathers the route segments that touch the chunk, then makes two passes over its
 * 16x16 columns. The first pass measures each column's distance to the nearest segment or plaza,
 * classifies the column as road, shoulder or bridge, and stores heights and materials in
 * per-column arrays. The second pass places blocks from those arrays, so slabs and rails can read
 * finished neighbour data. Branch paths are surfaced afterwards, and every material pick comes
 * from a coordinate hash, so a column's result does not depend on generation order.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_4778;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

public class RoadFeature extends class_3031<class_3111> {
    public RoadFeature() {
        super(class_3111.field_24893);
    }

    // Deterministic per-column hash with a final avalanche mix.
    private static long hash(int x, int z, int salt) {
        long h = x * 341873128712L + z * 132897987541L + (long) salt * 6364136223846793005L;
        h = (h ^ (h >>> 33)) * -49064778989728563L;
        h = (h ^ (h >>> 33)) * -4265267296055464877L;
        h ^= h >>> 33;
        return h;
    }

    private static double hashDouble(int x, int z, int salt) {
        long h = hash(x, z, salt);
        // Clearing the sign bit and dividing by Long.MAX_VALUE maps any hash into [0, 1]; for
        // example, h = -1 becomes Long.MAX_VALUE and yields 1.0.
        return (h & Long.MAX_VALUE) / (double) Long.MAX_VALUE;
    }

    private static final int ROAD_HALF_WIDTH = 3;
    static final double GRADE_HALF_WIDTH = 8;
    private static final double ROAD_EDGE_VARIATION = 2;
    private static final int MAX_VERTICAL_EDIT_SPAN = 512;
    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
    private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();
    private static final class_2680 MOSSY_COBBLESTONE = class_2246.field_9989.method_9564();
    private static final class_2680 FILLER = class_2246.field_10566.method_9564();
    private static final class_2680 GRASS_BLOCK = class_2246.field_10219.method_9564();
    private static final class_2680 COBBLESTONE_SLAB = class_2246.field_10351.method_9564();
    private static final class_2680 MOSSY_COBBLESTONE_SLAB = class_2246.field_10405.method_9564();
    private static final class_2680 STONE_SLAB = class_2246.field_10454.method_9564();
    private static final class_2680 STONE_BRICKS = class_2246.field_10056.method_9564();
    private static final class_2680 MOSSY_STONE_BRICKS = class_2246.field_10065.method_9564();
    private static final class_2680 COBBLESTONE_WALL = class_2246.field_10625.method_9564();
    private static final class_2680 MOSSY_COBBLESTONE_WALL = class_2246.field_9990.method_9564();
    private static final class_2680 LANTERN = class_2246.field_16541.method_9564();
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    static final double MAX_SURFACE_HALF_WIDTH = 4.0;

    private static class_2680 randomSurfaceBlock(int x, int z) {
        // Roughly 40% GRAVEL, 35% COBBLESTONE and 25% MOSSY_COBBLESTONE; salt 1 is shared with
        // randomSlab and randomWall.
        double r = hashDouble(x, z, 1);
        if (r < 0.4) {
            return GRAVEL;
        } else if (r < 0.75) {
            return COBBLESTONE;
        } else {
            return MOSSY_COBBLESTONE;
        }
    }

    private static class_2680 randomPlazaBlock(int x, int z) {
        double r = hashDouble(x, z, 11);
        if (r < 0.55) {
            return STONE_BRICKS;
        }
        if (r < 0.82) {
            return COBBLESTONE;
        }
        return MOSSY_STONE_BRICKS;
    }

    private static class_2680 randomSlab(int x, int z) {
        // Because this uses the same hash and thresholds as randomSurfaceBlock, a column that gets
        // GRAVEL also gets STONE_SLAB, COBBLESTONE gets COBBLESTONE_SLAB, and mossy surface gets
        // the mossy slab.
        double r = hashDouble(x, z, 1);
        if (r < 0.4) {
            return STONE_SLAB;
        } else if (r < 0.75) {
            return COBBLESTONE_SLAB;
        } else {
            return MOSSY_COBBLESTONE_SLAB;
        }
    }

    private static class_2680 randomWall(int x, int z) {
        double r = hashDouble(x, z, 1);
        // The threshold 0.75 matches randomSurfaceBlock, so a rail is mossy exactly where that
        // column's surface would be mossy.
        if (r < 0.75) {
            return COBBLESTONE_WALL;
        }
        return MOSSY_COBBLESTONE_WALL;
    }

    private static class_2680 randomMasonry(int x, int y, int z) {
        // Folding y into both coordinates gives each block of a pier its own pick instead of a
        // single material for the whole column.
        double r = hashDouble(x * 7 + y, z * 13 - y, 3);
        if (r < 0.45) return COBBLESTONE;
        if (r < 0.80) return STONE_BRICKS;
        if (r < 0.92) return MOSSY_COBBLESTONE;
        return MOSSY_STONE_BRICKS;
    }

    private static final int PIER_SPACING = 6;
    private static final double PIER_TOLERANCE = 0.75;
    private static final int BRIDGE_HOLE_DEPTH = 4;

    private static boolean railAt(boolean[][] railCols, int lx, int lz, int spanX, int spanZ) {
        return lx >= 0 && lz >= 0 && lx < spanX && lz < spanZ && railCols[lx][lz];
    }

    // Sets low wall connections on each side; a straight run drops the center post.
    private static class_2680 connectedWall(class_2680 wall, boolean north, boolean east, boolean south, boolean west) {
        // Example: north and south connected with east and west open makes straightThrough true,
        // so the post property is set to false.
        boolean straightThrough = (north && south && !east && !west) || (east && west && !north && !south);
        return wall
            .method_11657(class_2741.field_22175, north ? class_4778.field_22179 : class_4778.field_22178)
            .method_11657(class_2741.field_22174, east ? class_4778.field_22179 : class_4778.field_22178)
            .method_11657(class_2741.field_22176, south ? class_4778.field_22179 : class_4778.field_22178)
            .method_11657(class_2741.field_22177, west ? class_4778.field_22179 : class_4778.field_22178)
            .method_11657(class_2741.field_12519, !straightThrough);
    }

    // Smoothstep-interpolated value noise over 8x8 cells.
    private static double valueNoise(int x, int z, int salt) {
        final int CELL_SHIFT = 3;
        final int CELL_SIZE = 1 << CELL_SHIFT;
        // The arithmetic shift and the mask floor negative coordinates correctly; for x = -3, x0 =
        // -1 and fx = 5/8.
        int x0 = x >> CELL_SHIFT;
        int z0 = z >> CELL_SHIFT;
        double fx = (x & (CELL_SIZE - 1)) / (double) CELL_SIZE;
        double fz = (z & (CELL_SIZE - 1)) / (double) CELL_SIZE;
        double v00 = hashDouble(x0, z0, salt);
        double v10 = hashDouble(x0 + 1, z0, salt);
        double v01 = hashDouble(x0, z0 + 1, salt);
        double v11 = hashDouble(x0 + 1, z0 + 1, salt);
        // Smoothstep weight; for fx = 0.625, sx = 0.390625 * 1.75 = 0.68359375, which eases the
        // blend toward the cell corners.
        double sx = fx * fx * (3 - 2 * fx);
        double sz = fz * fz * (3 - 2 * fz);
        double a = v00 + (v10 - v00) * sx;
        double b = v01 + (v11 - v01) * sx;
        return a + (b - a) * sz;
    }

    // A pier stands wherever the arc length along the road is close to a multiple of the spacing.
    private static boolean isPierAt(double arcLen) {
        // Example with spacing 6: arcLen 12.5 rounds to 12 and differs by 0.5, under 0.75, so a
        // pier stands; arcLen 15 rounds to 18 and differs by 3, so none does. Each pier therefore
        // covers a band about 1.5 blocks long.
        double nearestMultiple = Math.round(arcLen / PIER_SPACING) * PIER_SPACING;
        return Math.abs(arcLen - nearestMultiple) < PIER_TOLERANCE;
    }

    public static boolean placeForChunk(class_5281 world, int chunkX, int chunkZ) {
        RoadPathData pathData = RoadPathData.get(world.method_8410());

        int seaLevel = world.method_8410().method_8615();
        if (!pathData.hasRoute()) return false;

        List<Integer> xs = pathData.xs();
        List<Integer> ys = pathData.ys();
        List<Integer> zs = pathData.zs();

        // Block bounds of the chunk; for chunkX = -2 the columns run from x = -32 to x = -17.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int maxX = minX + 15;
        int maxZ = minZ + 15;

        List<Integer> relevantIndices = pathData.segmentsForChunk(chunkX, chunkZ);

        List<double[]> relevantSegments = new ArrayList<>(relevantIndices.size());
        // Each index i must have a following point i + 1 in the route lists; a segment is stored
        // as {x1, y1, z1, x2, y2, z2}.
        for (int i : relevantIndices) {
            double x1 = xs.get(i);
            double y1 = ys.get(i);
            double z1 = zs.get(i);
            double x2 = xs.get(i + 1);
            double y2 = ys.get(i + 1);
            double z2 = zs.get(i + 1);
            relevantSegments.add(new double[]{x1, y1, z1, x2, y2, z2});
        }

        boolean plazaChunk = ChurchPlazaPlanner.intersectsChunk(pathData, chunkX, chunkZ, 5.0);

        // With neither a segment nor a plaza nearby, only branch paths can affect this chunk.
        if (relevantSegments.isEmpty() && !plazaChunk) {
            return placeBranchesForChunk(world, chunkX, chunkZ, pathData);
        }

        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        // Per-column results indexed by local (lx, lz); only cells with processed set are
        // meaningful, and all others keep their default zero or null.
        int[][] targetTops = new int[spanX][spanZ];
        boolean[][] roadCols = new boolean[spanX][spanZ];
        boolean[][] processed = new boolean[spanX][spanZ];
        int[][] natTops = new int[spanX][spanZ];
        class_2680[][] topMats = new class_2680[spanX][spanZ];
        boolean[][] bridgeCols = new boolean[spanX][spanZ];
        int[][] floorTops = new int[spanX][spanZ];
        boolean[][] railCols = new boolean[spanX][spanZ];
        double[][] segDists = new double[spanX][spanZ];

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int lx = x - minX;
                int lz = z - minZ;

                double minDistSq = Double.MAX_VALUE;
                int bestSegIdx = 0;
                double bestT = 0.0;
                double roadY = 0;
                // Keeps the closest segment; on a tie the earlier one wins. With no segments,
                // minDistSq stays Double.MAX_VALUE, so only a plaza can bring the column within
                // range.
                for (int s = 0; s < relevantSegments.size(); s++) {
                    double[] seg = relevantSegments.get(s);
                    // Reorders the stored {x, y, z} layout into the (x, z, y) argument order that
                    // distAndYToSegment expects.
                    double[] res = distAndYToSegment(x, z, seg[0], seg[2], seg[1], seg[3], seg[5], seg[4]);
                    if (res[0] < minDistSq) {
                        minDistSq = res[0];
                        roadY = res[1];
                        bestSegIdx = relevantIndices.get(s);
                        bestT = res[2];
                    }
                }

                double dist = Math.sqrt(minDistSq);

                boolean plazaInfluence = false;
                boolean plazaInside = false;
                Optional<ChurchPlazaPlanner.Sample> plaza = ChurchPlazaPlanner.sample(pathData, x, z);
                if (plaza.isPresent()) {
                    ChurchPlazaPlanner.Sample sample = plaza.orElseThrow();
                    // Adding the road half width makes plaza columns compare like road distances:
                    // with roadHalf 3, signed distance 0 or less counts as road, and signed
                    // distance 2 gives dist 5, which is shoulder.
                    double plazaDistance = sample.signedDistance() + ROAD_HALF_WIDTH;
                    plazaInside = sample.inside();
                    if (plazaDistance < dist) {
                        dist = plazaDistance;
                        roadY = sample.targetY();
                        plazaInfluence = true;
                    }
                }

                // Columns farther than GRADE_HALF_WIDTH from both road and plaza are left
                // untouched.
                if (dist > GRADE_HALF_WIDTH) continue;

                // With a plaza but no segment, bestSegIdx and bestT are only their defaults, so
                // the arc length is set to 0.
                double segDist = plazaInfluence && relevantSegments.isEmpty()
                    ? 0.0
                    : RoadPlanGeometry.distanceAlongSegment(pathData.geometry(), bestSegIdx, bestT);

                // Both height queries return the first free y, so subtracting one gives the
                // topmost occupied block; natTop and floorTop come from different height maps.
                int natTop = world.method_8598(class_2902.class_2903.field_13194, new class_2338(x, 0, z)).method_10264() - 1;
                int floorTop = world.method_8598(class_2902.class_2903.field_13195, new class_2338(x, 0, z)).method_10264() - 1;

                class_2680 naturalTop = world.method_8320(new class_2338(x, natTop, z));
                boolean water = !naturalTop.method_26227().method_15769();
                if (water) {
                    // Over water, shoulders are graded with GRASS_BLOCK instead of copying the
                    // water state.
                    naturalTop = GRASS_BLOCK;
                }

                // Example: roadY 70 over natTop 66 is a gap of 4 and becomes a bridge. Plaza
                // columns are never bridged.
                boolean gap = roadY - natTop >= 4;
                boolean bridge = !plazaInfluence && (water || gap);

                // The noise lies in [0, 1], so the road half width varies between 2 and 4; bridges
                // and plazas keep a fixed width of 3.
                double roadHalf = plazaInfluence || bridge
                    ? ROAD_HALF_WIDTH
                    : ROAD_HALF_WIDTH + (valueNoise(x, z, 7) - 0.5) * ROAD_EDGE_VARIATION;
                boolean road = dist <= roadHalf;

                int targetTop;
                class_2680 topMat;
                if (road) {
                    targetTop = (int) Math.round(roadY);
                    topMat = plazaInside ? randomPlazaBlock(x, z) : randomSurfaceBlock(x, z);
                } else {
                    // Shoulder height blends from road height to ground height across the grading
                    // band; for roadHalf 3 and dist 5.5, f = 0.5, so roadY 70 and natTop 64 give
                    // 67.
                    double f = (dist - roadHalf) / (GRADE_HALF_WIDTH - roadHalf);
                    f = Math.max(0, Math.min(1, f));
                    targetTop = (int) Math.round(roadY * (1 - f) + natTop * f);
                    topMat = naturalTop;
                }

                // No column is raised to less than sea level, so roads over low ground or water
                // sit at sea level or above.
                targetTop = Math.max(targetTop, seaLevel);

                int minBuildY = world.method_31607();
                int maxBuildY = world.method_31600() - 1;
                long naturalSpan = StrictMath.abs((long) targetTop - natTop);
                long floorSpan = StrictMath.abs((long) targetTop - floorTop);
                // Columns that would fall outside build height or need an edit taller than
                // MAX_VERTICAL_EDIT_SPAN stay unprocessed, so no block is placed in them.
                if (targetTop < minBuildY
                    || targetTop > maxBuildY
                    || naturalSpan > MAX_VERTICAL_EDIT_SPAN
                    || (bridge && floorSpan > MAX_VERTICAL_EDIT_SPAN)) {
                    continue;
                }

                targetTops[lx][lz] = targetTop;
                roadCols[lx][lz] = road;
                processed[lx][lz] = true;
                natTops[lx][lz] = natTop;
                topMats[lx][lz] = topMat;
                bridgeCols[lx][lz] = bridge;
                floorTops[lx][lz] = floorTop;
                // Rail columns are the outermost one-block ring of the road.
                railCols[lx][lz] = road && (roadHalf - dist) < 1.0;
                segDists[lx][lz] = segDist;
            }
        }

        for (int lx = 0; lx < spanX; lx++) {
            for (int lz = 0; lz < spanZ; lz++) {
                if (processed[lx][lz]) {
                    targetTops[lx][lz] = Math.max(targetTops[lx][lz], seaLevel);
                }
            }
        }

        boolean placedAny = false;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int lx = x - minX;
                int lz = z - minZ;
                if (!processed[lx][lz]) continue;

                int targetTop = targetTops[lx][lz];
                int natTop = natTops[lx][lz];
                class_2680 topMat = topMats[lx][lz];

                if (bridgeCols[lx][lz]) {
                    // Bridge shoulders get nothing, which leaves the ground or water beside the
                    // deck as it was.
                    if (!roadCols[lx][lz]) {
                        continue;
                    }
                    placedAny = true;
                    int floorTop = floorTops[lx][lz];
                    // Piers and lanterns are spaced by arc length along the route, so they stay
                    // evenly spaced however the road crosses the chunk grid.
                    boolean pier = isPierAt(segDists[lx][lz]);

                    world.method_8652(new class_2338(x, targetTop, z), topMat, 35);
                    world.method_8652(new class_2338(x, targetTop - 1, z),
                        randomSlab(x, z).method_11657(class_2741.field_12485, class_2771.field_12679), 35);

                    // The loop reaches targetTop - 1, so on pier columns the masonry replaces the
                    // slab that was just placed under the deck.
                    if (pier) {
                        for (int y = floorTop + 1; y <= targetTop - 1; y++) {
                            world.method_8652(new class_2338(x, y, z), randomMasonry(x, y, z), 35);
                        }
                    }

                    if (railCols[lx][lz]) {
                        boolean wIn = railAt(railCols, lx - 1, lz, spanX, spanZ);
                        boolean eIn = railAt(railCols, lx + 1, lz, spanX, spanZ);
                        boolean nIn = railAt(railCols, lx, lz - 1, spanX, spanZ);
                        boolean sIn = railAt(railCols, lx, lz + 1, spanX, spanZ);
                        // At the chunk border, assume the rail continues into the neighbouring chunk.
                        boolean west = wIn || (lx == 0 && eIn);
                        boolean east = eIn || (lx == spanX - 1 && wIn);
                        boolean north = nIn || (lz == 0 && sIn);
                        boolean south = sIn || (lz == spanZ - 1 && nIn);
                        class_2680 rail = connectedWall(randomWall(x, z), north, east, south, west);
                        if (pier) {
                            // Pier rails force the post on, so the wall and lantern stacked above
                            // sit on a post.
                            rail = rail.method_11657(class_2741.field_12519, true);
                        }
                        world.method_8652(new class_2338(x, targetTop + 1, z), rail, 35);
                        if (pier) {
                            world.method_8652(new class_2338(x, targetTop + 2, z), randomWall(x, z), 35);
                            world.method_8652(new class_2338(x, targetTop + 3, z), LANTERN, 35);
                        }
                    }
                } else {
                    // Rewrites the column from the lower of ground and target up to five blocks
                    // above the higher of the two. Example: natTop 64 and targetTop 67 fill 64 to
                    // 66, place the top at 67 and clear 68 to 72. Long arithmetic keeps the + 5
                    // from overflowing near build height.
                    int lo = Math.max(world.method_31607(), Math.min(natTop, targetTop));
                    int hi = (int) Math.min(world.method_31600() - 1L, Math.max(natTop, targetTop) + 5L);
                    for (int y = lo; y <= hi; y++) {
                        class_2680 mat;
                        if (y > targetTop) {
                            mat = AIR;
                        } else if (y == targetTop) {
                            mat = topMat;
                        } else {
                            mat = FILLER;
                        }
                        world.method_8652(new class_2338(x, y, z), mat, 35);
                    }

                    if (roadCols[lx][lz]) {
                        placedAny = true;
                        boolean needSlab = false;
                        int[][] neigh = {
                            {lx - 1, lz},
                            {lx + 1, lz},
                            {lx, lz - 1},
                            {lx, lz + 1}
                        };
                        // A road neighbour that is exactly one block higher gets a slab on this
                        // column as a half step; neighbours outside the chunk are not checked.
                        for (int[] n : neigh) {
                            int nx = n[0], nz = n[1];
                            if (nx >= 0 && nz >= 0 && nx < spanX && nz < spanZ && roadCols[nx][nz]) {
                                if (targetTops[nx][nz] == targetTop + 1) {
                                    needSlab = true;
                                    break;
                                }
                            }
                        }
                        if (needSlab) {
                            world.method_8652(new class_2338(x, targetTop + 1, z), randomSlab(x, z), 35);
                        }
                    }
                }
            }
        }

        // Branches come first in the expression, so they are placed even when this chunk already
        // placed road blocks.
        return placeBranchesForChunk(world, chunkX, chunkZ, pathData) || placedAny;
    }

    private static boolean placeBranchesForChunk(class_5281 world, int chunkX, int chunkZ, RoadPathData pathData) {
        // Only branches within 4 blocks of the chunk are kept, so the per-column loop tests fewer
        // segments.
        List<RoadBranchPlanner.Branch> branches = RoadBranchPlanner.plan(pathData).stream()
            .filter(branch -> branch.intersectsChunk(chunkX, chunkZ, 4.0))
            .toList();
        if (branches.isEmpty()) {
            return false;
        }
        boolean placed = false;
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        // Branch columns within 2.25 blocks of the centre line get surfaced, which gives a path
        // about 4 to 5 blocks wide.
        double maxDistSq = 2.25 * 2.25;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                double nearest = Double.POSITIVE_INFINITY;
                for (RoadBranchPlanner.Branch branch : branches) {
                    // Only the squared distance is read, so startY is passed for both ends.
                    nearest = Math.min(nearest, distAndYToSegment(
                        x, z,
                        branch.startX(), branch.startZ(), branch.startY(),
                        branch.endX(), branch.endZ(), branch.startY())[0]);
                }
                if (nearest > maxDistSq) {
                    continue;
                }
                int top = world.method_8598(class_2902.class_2903.field_13194, new class_2338(x, 0, z)).method_10264() - 1;
                if (top < world.method_31607() || top >= world.method_31600()) {
                    continue;
                }
                class_2338 surface = new class_2338(x, top, z);
                // Columns whose surface holds fluid are skipped; branches replace only the top
                // block and do no grading.
                if (!world.method_8320(surface).method_26227().method_15769()) {
                    continue;
                }
                world.method_8652(surface, randomSurfaceBlock(x, z), 35);
                placed = true;
            }
        }
        return placed;
    }

    @Override
    public boolean method_13151(class_5821<class_3111> ctx) {
        class_5281 world = ctx.method_33652();
        class_2338 origin = ctx.method_33655();
        RoadPathData pathData = RoadPathData.get(world.method_8410());
        if (!pathData.hasRoute()) return false;

        // Shifting the origin by 4 gives its chunk coordinates, also for negative positions.
        int chunkX = origin.method_10263() >> 4;
        int chunkZ = origin.method_10260() >> 4;
        return placeForChunk(world, chunkX, chunkZ);
    }

    // Returns {squared horizontal distance, interpolated Y, clamped segment parameter t}.
    private static double[] distAndYToSegment(double px, double pz, double x1, double z1, double y1, double x2, double z2, double y2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        double lengthSq = dx * dx + dz * dz;
        if (lengthSq == 0) {
            double ddx = px - x1;
            double ddz = pz - z1;
            return new double[]{ddx * ddx + ddz * ddz, y1, 0.0};
        }
        // Projects the point onto the segment and clamps it to the endpoints. For (0, 0) to (10,
        // 0) rising from y 60 to 70 and the point (4, 3): t = 0.4, projection (4, 0), squared
        // distance 9, Y 64.
        double t = ((px - x1) * dx + (pz - z1) * dz) / lengthSq;
        t = Math.max(0, Math.min(1, t));
        double projX = x1 + t * dx;
        double projZ = z1 + t * dz;
        double ddx = px - projX;
        double ddz = pz - projZ;
        double projY = y1 + t * (y2 - y1);
        return new double[]{ddx * ddx + ddz * ddz, projY, t};
    }
}
