/*
 * Builds per-column terrain summaries for the initial-station planner from chunks that are already
 * loaded, and caches each summary by column. sample finds the column's chunk, requires three
 * heightmaps and passes a LoadedChunkColumn to deriveColumn. deriveColumn reads heights and
 * per-block Cell flags to compute terrain height, water depth, support depth and clearance. It
 * also reports whether protected blocks, block entities or structures fall in the scanned window.
 * structureAt checks both structure starts referenced from the chunk and starts stored in it.
 */
package talvolio.mournpathroads;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3481;

public final class LoadedInitialStationTerrain implements InitialStationPlanner.TerrainView {
    /**
     * How many blocks of support are counted at and below the terrain, and how far below the
     * terrain the flag window reaches.
     */
    static final int FOUNDATION_SCAN = 4;
    /**
     * How many blocks of clearance are counted above the terrain, and how far above the terrain
     * the flag window reaches.
     */
    static final int CLEARANCE_SCAN = 8;

    private final class_3218 level;
    /**
     * Only successful samples are stored, keyed by columnKey, and they stay for the life of this
     * object.
     */
    private final Map<Long, InitialStationPlanner.Column> samples = new HashMap<>();

    public LoadedInitialStationTerrain(class_3218 level) {
        this.level = Objects.requireNonNull(level, "level");
    }

    @Override
    public Optional<InitialStationPlanner.Column> sample(int x, int z) {
        long key = columnKey(x, z);
        InitialStationPlanner.Column cached = samples.get(key);
        if (cached != null) {
            return Optional.of(cached);
        }

        class_2818 chunk = level.method_14178()
            .method_21730(chunkCoordinate(x), chunkCoordinate(z));
        // An unloaded chunk or missing heightmaps return empty without caching, so a later call
        // for the same column tries again.
        if (chunk == null) {
            return Optional.empty();
        }

        if (!hasRequiredHeightmaps(chunk)) {
            return Optional.empty();
        }
        InitialStationPlanner.Column sampled = deriveColumn(new LoadedChunkColumn(level, chunk), x, z);
        samples.put(key, sampled);
        return Optional.of(sampled);
    }

    static int chunkCoordinate(int blockCoordinate) {
        // floorDiv keeps negative coordinates in the correct chunk: -1 maps to -1 and 17 to 1,
        // where plain division would give 0 for -1.
        return Math.floorDiv(blockCoordinate, 16);
    }

    static long columnKey(int x, int z) {
        // Masking z keeps its sign bits out of the upper half. For x = 1, z = -1 the key is
        // 0x1FFFFFFFF, distinct from x = 0, z = -1 at 0xFFFFFFFF.
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private static boolean hasRequiredHeightmaps(class_2818 chunk) {
        // These are the three heightmap types that LoadedChunkColumn.height reads.
        return chunk.method_39295(class_2902.class_2903.field_13202)
            && chunk.method_39295(class_2902.class_2903.field_13203)
            && chunk.method_39295(class_2902.class_2903.field_13200);
    }

    static InitialStationPlanner.Column deriveColumn(ColumnAccess column, int x, int z) {
        int minY = column.minY();
        int maxY = column.maxY();
        int exposed = clampTop(column.height(HeightKind.WORLD_SURFACE, x, z), minY, maxY);
        int groundHeight = clampTop(column.height(HeightKind.MOTION_BLOCKING_NO_LEAVES, x, z), minY, maxY);
        int floor = clampTop(column.height(HeightKind.OCEAN_FLOOR, x, z), minY, maxY);

        boolean submerged = false;
        // The column is submerged if any non-empty fluid appears from the exposed top down to the
        // block just above the floor height. A submerged column uses the exposed height as
        // terrain; otherwise the MOTION_BLOCKING_NO_LEAVES height is used.
        for (int y = exposed; y >= Math.max(minY, floor + 1); y--) {
            if (!column.cell(x, y, z).fluidEmpty()) {
                submerged = true;
                break;
            }
        }
        int terrain = submerged ? exposed : groundHeight;
        // A clamped height of minY - 1 means the heightmap found nothing, so the exposed height is
        // used instead.
        if (terrain < minY) {
            terrain = exposed;
        }

        if (!submerged) {
            // On dry land, clearable vegetation is stripped from the top so that terrain lands on
            // the first block beneath it.
            while (terrain >= minY && column.cell(x, terrain, z).clearableVegetation()) {
                terrain--;
            }
        }

        int waterDepth = 0;
        if (submerged) {
            // Counts consecutive fluid cells upward from the block above the floor, stopping at
            // the first fluid-empty cell or at maxY.
            for (int y = floor + 1; y < maxY && !column.cell(x, y, z).fluidEmpty(); y++) {
                waterDepth++;
            }
        }

        int usableSupport = 0;
        // Starts at the floor under water and at terrain otherwise. It counts at most
        // FOUNDATION_SCAN consecutive cells downward that give full support, hold no fluid, are
        // unprotected and have no block entity; the first failing cell ends the count.
        for (int y = submerged ? floor : terrain, supportDepth = 0;
             y >= minY && supportDepth < FOUNDATION_SCAN;
             y--, supportDepth++) {
            Cell cell = column.cell(x, y, z);
            if (!cell.fullSupport() || !cell.fluidEmpty() || cell.protectedBlock() || cell.blockEntity()) {
                break;
            }
            usableSupport++;
        }

        int clearance = 0;
        // Counts the cells above terrain, up to CLEARANCE_SCAN, before the first cell that holds
        // fluid or is obstructed by something other than clearable vegetation. The counter only
        // advances after a cell passes.
        for (int y = terrain + 1; y < maxY && clearance < CLEARANCE_SCAN; y++, clearance++) {
            Cell cell = column.cell(x, y, z);
            if (!cell.fluidEmpty() || cell.obstructed() && !cell.clearableVegetation()) {
                break;
            }
        }

        // The flag window runs from FOUNDATION_SCAN - 1 below terrain to CLEARANCE_SCAN above it,
        // clipped to the world; for terrain 64 it covers 61 to 72.
        int verticalMin = Math.max(minY, terrain - FOUNDATION_SCAN + 1);
        int verticalMax = Math.min(maxY - 1, terrain + CLEARANCE_SCAN);
        boolean protectedBlock = false;
        boolean blockEntity = false;
        for (int y = verticalMin; y <= verticalMax; y++) {
            Cell cell = column.cell(x, y, z);
            protectedBlock |= cell.protectedBlock();
            blockEntity |= cell.blockEntity();
        }

        return new InitialStationPlanner.Column(
            terrain,
            waterDepth,
            usableSupport,
            clearance,
            protectedBlock,
            blockEntity,
            column.structureAt(x, z, verticalMin, verticalMax)
        );
    }

    private static int clampTop(int y, int minY, int maxY) {
        // Limits a heightmap value to the range minY - 1 through maxY - 1. With minY -64 and maxY
        // 320, 400 becomes 319 and -100 becomes -65.
        return Math.max(minY - 1, Math.min(maxY - 1, y));
    }

    enum HeightKind {
        WORLD_SURFACE,
        MOTION_BLOCKING_NO_LEAVES,
        OCEAN_FLOOR
    }

    /**
     * Per-block flags read by deriveColumn; LoadedChunkColumn.cell fills all of them from a single
     * block state.
     */
    record Cell(
        boolean fluidEmpty,
        boolean obstructed,
        boolean fullSupport,
        boolean protectedBlock,
        boolean blockEntity,
        boolean clearableVegetation
    ) {
    }

    /**
     * Supplies heights, cells and the structure test to deriveColumn, so the derivation never
     * reads a chunk directly.
     */
    interface ColumnAccess {
        int minY();

        int maxY();

        int height(HeightKind kind, int x, int z);

        Cell cell(int x, int y, int z);

        boolean structureAt(int x, int z, int minY, int maxY);
    }

    private static final class LoadedChunkColumn implements ColumnAccess {
        private final class_3218 level;
        private final class_2818 chunk;

        private LoadedChunkColumn(class_3218 level, class_2818 chunk) {
            this.level = level;
            this.chunk = chunk;
        }

        @Override
        public int minY() {
            return chunk.method_31607();
        }

        @Override
        public int maxY() {
            return chunk.method_31600();
        }

        @Override
        public int height(HeightKind kind, int x, int z) {
            class_2902.class_2903 type = switch (kind) {
                case WORLD_SURFACE -> class_2902.class_2903.field_13202;
                case MOTION_BLOCKING_NO_LEAVES -> class_2902.class_2903.field_13203;
                case OCEAN_FLOOR -> class_2902.class_2903.field_13200;
            };
            return chunk.method_12005(type, x, z);
        }

        @Override
        public Cell cell(int x, int y, int z) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = chunk.method_8320(pos);
            boolean protectedBlock = isProtectedState(state);
            boolean clearableVegetation = isClearableVegetation(state);
            // obstructed is the negation of method_1110 on the state's method_26220 result, and
            // fullSupport comes from method_26234; both are evaluated at this position within the
            // chunk.
            return new Cell(
                state.method_26227().method_15769(),
                !state.method_26220(chunk, pos).method_1110(),
                state.method_26234(chunk, pos),
                protectedBlock,
                state.method_31709(),
                clearableVegetation
            );
        }

        @Override
        public boolean structureAt(int x, int z, int minY, int maxY) {
            return LoadedInitialStationTerrain.structureAt(level, chunk, x, z, minY, maxY);
        }
    }

    static boolean isProtectedState(class_2680 state) {
        return state.method_26164(class_3481.field_33757)
            || state.method_26164(class_3481.field_17754)
            || state.method_26164(class_3481.field_21780)
            || state.method_27852(class_2246.field_10316)
            || state.method_27852(class_2246.field_10027)
            || state.method_27852(class_2246.field_10613)
            || state.method_26164(class_3481.field_15471)
            || state.method_26164(class_3481.field_15495)
            || state.method_26164(class_3481.field_16443);
    }

    static boolean isClearableVegetation(class_2680 state) {
        // A state that holds any fluid is never clearable, whatever its tags.
        return state.method_26227().method_15769()
            && (state.method_45474() || state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503));
    }

    static boolean structureAt(class_2818 chunk, int x, int z, int minY, int maxY) {
        // Looks only at the structure starts stored in this chunk itself.
        for (class_3449 start : chunk.method_12016().values()) {
            if (intersects(start, x, z, minY, maxY)) {
                return true;
            }
        }
        return false;
    }

    static boolean structureAt(class_3218 level, class_2818 chunk, int x, int z, int minY, int maxY) {
        for (Map.Entry<class_3195, LongSet> reference : chunk.method_12179().entrySet()) {
            for (long packedStart : reference.getValue()) {
                class_1923 startPos = new class_1923(packedStart);
                class_1923 spawn = new class_1923(level.method_74854().method_74897());
                // A reference whose start lies more than 11 from the spawn along either axis
                // counts as a structure without loading that start's chunk.
                if (Math.abs(startPos.field_9181 - spawn.field_9181) > 11
                    || Math.abs(startPos.field_9180 - spawn.field_9180) > 11) {
                    return true;
                }
                // The start's chunk is fetched at status class_2806.field_16423 with the final
                // argument true; a null result is also treated as a structure being present.
                class_2791 startChunk = level.method_14178()
                    .method_12121(startPos.field_9181, startPos.field_9180, class_2806.field_16423, true);
                if (startChunk == null) {
                    return true;
                }
                class_3449 start = startChunk.method_12181(reference.getKey());
                if (intersects(start, x, z, minY, maxY)) {
                    return true;
                }
            }
        }
        // After all references are checked, the starts held by the chunk itself are tested.
        return structureAt(chunk, x, z, minY, maxY);
    }

    private static boolean intersects(class_3449 start, int x, int z, int minY, int maxY) {
        // A null start, or one for which method_16657 is false, never intersects.
        if (start == null || !start.method_16657()) {
            return false;
        }
        class_3341 box = start.method_14969();
        // x and z must lie inside the box bounds inclusively, while the minY..maxY window only has
        // to overlap the box's remaining pair of bounds.
        return x >= box.method_35415()
            && x <= box.method_35418()
            && z >= box.method_35417()
            && z <= box.method_35420()
            && minY <= box.method_35419()
            && maxY >= box.method_35416();
    }
}
