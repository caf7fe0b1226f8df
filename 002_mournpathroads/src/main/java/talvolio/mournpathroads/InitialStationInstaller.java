/*
 * Installs a station or route site into a server level in two passes, chosen by the stored
 * location state. Each call first checks that the road fingerprint still matches the story data
 * and rebuilds the site geometry. It then returns RETRY until every required chunk is loaded. For
 * a PLANNED site it only gathers every position the install would touch and inspects each one,
 * returning PREPARED when all pass. For an INSTALLING site it fills the foundation and approach
 * columns, writes the blueprint blocks and sign text, checks the safe position and, for the start
 * station only, sets the world spawn. All world reads and writes go through WorldAccess, which
 * ServerWorldAccess backs with a live level.
 */
package talvolio.mournpathroads;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_5217;
import net.minecraft.class_8242;

public final class InitialStationInstaller {
    private static final int BLOCK_UPDATE_FLAGS = 3;
    /**
     * Foundation columns stop after this many blocks even when no solid block has been met.
     */
    private static final int MAX_FOUNDATION_DEPTH = 128;
    /**
     * The same cap bounds both the fill under each approach position and the clearance above it.
     */
    private static final int MAX_APPROACH_EARTHWORK = 128;

    private InitialStationInstaller() {
    }

    /**
     * RETRY means the area is not ready yet, PREPARED means a planned site passed every write
     * check with nothing written, and INVALID covers bad input, a road mismatch, a protected or
     * unreachable block and a failed safe-spawn check.
     */
    public enum Result {
        RETRY,
        PREPARED,
        INSTALLED,
        INVALID
    }

    public static Result run(class_3218 level, StoryLocationData storyData,
            StoryLocationData.Location location, RoadPathData path) {
        // Rejected here because the ServerWorldAccess constructor would throw on a null level.
        if (level == null) {
            return Result.INVALID;
        }
        return run(new ServerWorldAccess(level), storyData, location, path);
    }

    static Result run(WorldAccess world, StoryLocationData storyData,
            StoryLocationData.Location location, RoadPathData path) {
        // Passing either installability test is enough, so one entry point serves both the start
        // station and route sites.
        if (world == null || storyData == null || location == null || path == null
                || (!InitialStationLocation.isInstallable(location)
                && !RouteSites.isInstallable(location))) {
            return Result.INVALID;
        }
        // An installed site writes nothing again; repeated calls only re-confirm that its geometry
        // still rebuilds from the current road.
        if (location.state() == StoryLocationData.State.INSTALLED) {
            return validGeometry(storyData, location, path).isPresent() ? Result.INSTALLED : Result.INVALID;
        }
        if (location.state() != StoryLocationData.State.PLANNED
                && location.state() != StoryLocationData.State.INSTALLING) {
            return Result.INVALID;
        }

        Optional<InitialStationRuntimeGeometry.Geometry> restored =
                validGeometry(storyData, location, path);
        if (restored.isEmpty()) {
            return Result.INVALID;
        }
        InitialStationRuntimeGeometry.Geometry geometry = restored.orElseThrow();
        // Runs before any inspection or write, so an area that is only partly loaded gives RETRY
        // rather than a partial install.
        if (geometry.requiredChunks().stream().anyMatch(
                chunk -> !world.isChunkLoaded(chunk.x(), chunk.z()))) {
            return Result.RETRY;
        }

        InitialStationBlueprint.Blueprint blueprint;
        try {
            blueprint = InitialStationBlueprint.create(location);
        } catch (IllegalArgumentException ex) {
            return Result.INVALID;
        }
        // Computed in both states; for an INSTALLING site its only effect is to stop the install
        // before any block is set when some position fails canWrite.
        Optional<List<class_2338>> exactWrites = exactWrites(world, geometry, blueprint);
        if (exactWrites.isEmpty()) {
            return Result.INVALID;
        }
        // A planned site is only checked; the blocks are written once it is installing.
        if (location.state() == StoryLocationData.State.PLANNED) {
            // Positions are inspected in collection order and the first UNAVAILABLE or PROTECTED
            // one decides the result, so a protected block that follows an unavailable one is only
            // reported on a later call.
            for (class_2338 write : exactWrites.orElseThrow()) {
                WriteInspection inspection = world.inspectWrite(write);
                if (inspection == WriteInspection.UNAVAILABLE) {
                    return Result.RETRY;
                }
                if (inspection == WriteInspection.PROTECTED) {
                    return Result.INVALID;
                }
            }
            return Result.PREPARED;
        }

        // Earthwork goes in before the placements, so a placement overrides fill at any shared
        // position. The sign text comes after the placements because setSignText throws
        // IllegalStateException unless a sign block entity already stands at signPosition.
        installFoundation(world, geometry.footprint());
        installApproach(world, geometry.approach());
        for (InitialStationBlueprint.Placement placement : blueprint.placements()) {
            world.setBlock(placement.position(), placement.state());
        }
        world.setSignText(blueprint.signPosition(), blueprint.signLines());
        class_2338 safe = blockPos(location.safePosition());
        // Checked only after every write, so it sees the installed blocks; if it fails, those
        // blocks stay and the result is INVALID.
        if (!hasSafeSpawn(world, safe)) {
            return Result.INVALID;
        }
        if (location.role() == StoryLocationData.Role.START_STATION) {
            world.setSpawn(safe, InitialStationLocation.direction(location.facing()).method_10144());
        }
        return Result.INSTALLED;
    }

    /**
     * Empty when the fingerprint cannot be computed or no longer matches the stored road. Start
     * stations rebuild with InitialStationRuntimeGeometry and all other roles with
     * RouteSiteGeometry.
     */
    private static Optional<InitialStationRuntimeGeometry.Geometry> validGeometry(
            StoryLocationData storyData, StoryLocationData.Location location,
            RoadPathData path) {
        Optional<String> fingerprint = RoadFingerprint.compute(path);
        if (fingerprint.isEmpty() || !storyData.matchesRoad(fingerprint.orElseThrow())) {
            return Optional.empty();
        }
        if (location.role() == StoryLocationData.Role.START_STATION) {
            return InitialStationRuntimeGeometry.reconstruct(storyData, location, path);
        }
        return RouteSiteGeometry.reconstruct(storyData, location, path);
    }

    // Collects every position the installation would write, or empty if any of them is out of reach.
    private static Optional<List<class_2338>> exactWrites(
            WorldAccess world, InitialStationRuntimeGeometry.Geometry geometry,
            InitialStationBlueprint.Blueprint blueprint) {
        // The insertion-ordered set drops positions shared by the footprint, approach and
        // placements while keeping first-seen order, which is the order the PLANNED inspection
        // follows.
        LinkedHashSet<class_2338> writes = new LinkedHashSet<>();
        for (class_2338 floor : geometry.footprint()) {
            // Each column is walked from depth 1 to 128 and stops at the first solid position,
            // while an unwritable position anywhere aborts the whole collection. For example, with
            // a solid block at depth 3 it records depths 1 and 2, the same positions
            // installFoundation later fills.
            for (int depth = 1; depth <= MAX_FOUNDATION_DEPTH; depth++) {
                class_2338 position = floor.method_10087(depth);
                if (!world.canWrite(position)) {
                    return Optional.empty();
                }
                if (world.isSolid(position)) {
                    break;
                }
                writes.add(position.method_10062());
            }
        }
        for (class_2338 approach : geometry.approach()) {
            for (int depth = 1; depth <= MAX_APPROACH_EARTHWORK; depth++) {
                class_2338 below = approach.method_10087(depth);
                if (!world.canWrite(below)) {
                    return Optional.empty();
                }
                if (world.isSolid(below)) {
                    break;
                }
                writes.add(below.method_10062());
            }
            if (!world.canWrite(approach)) {
                return Optional.empty();
            }
            writes.add(approach.method_10062());
            // Unlike the other walks, this one ends at the first unwritable position instead of
            // failing, and solid blocks do not cut it short, so it records up to 128 positions.
            for (int height = 1; height <= MAX_APPROACH_EARTHWORK; height++) {
                class_2338 clearance = approach.method_10086(height);
                if (!world.canWrite(clearance)) {
                    break;
                }
                writes.add(clearance.method_10062());
            }
        }
        for (InitialStationBlueprint.Placement placement : blueprint.placements()) {
            if (!world.canWrite(placement.position())) {
                return Optional.empty();
            }
            writes.add(placement.position());
        }
        return Optional.of(List.copyOf(writes));
    }

    /**
     * Repeats the first walk of exactWrites position for position and places the same state in
     * every gap, relying on exactWrites having already passed canWrite for those positions.
     */
    private static void installFoundation(WorldAccess world, List<class_2338> footprint) {
        class_2680 foundation = class_2246.field_10445.method_9564();
        for (class_2338 floor : footprint) {
            for (int depth = 1; depth <= MAX_FOUNDATION_DEPTH; depth++) {
                class_2338 position = floor.method_10087(depth);
                if (world.isSolid(position)) {
                    break;
                }
                world.setBlock(position, foundation);
            }
        }
    }

    /**
     * Fills under each approach position until solid, sets the path state at the position itself,
     * then overwrites upward until the first unwritable position, matching the order exactWrites
     * recorded.
     */
    private static void installApproach(WorldAccess world, List<class_2338> approach) {
        class_2680 path = class_2246.field_10056.method_9564();
        for (class_2338 position : approach) {
            for (int depth = 1; depth <= MAX_APPROACH_EARTHWORK; depth++) {
                class_2338 below = position.method_10087(depth);
                if (world.isSolid(below)) {
                    break;
                }
                world.setBlock(below, class_2246.field_10445.method_9564());
            }
            world.setBlock(position, path);
            for (int height = 1; height <= MAX_APPROACH_EARTHWORK; height++) {
                class_2338 clearance = position.method_10086(height);
                if (!world.canWrite(clearance)) {
                    break;
                }
                world.setBlock(clearance, class_2246.field_10124.method_9564());
            }
        }
    }

    private static boolean hasSafeSpawn(WorldAccess world, class_2338 safe) {
        return world.isSolid(safe.method_10074())
                && world.isAir(safe)
                && world.isAir(safe.method_10084());
    }

    private static class_2338 blockPos(StoryLocationData.Position position) {
        return new class_2338(position.x(), position.y(), position.z());
    }

    /**
     * UNAVAILABLE (chunk not loaded) leads run to RETRY, and PROTECTED leads it to INVALID.
     */
    enum WriteInspection {
        AVAILABLE,
        PROTECTED,
        UNAVAILABLE
    }

    interface WorldAccess {
        boolean isChunkLoaded(int chunkX, int chunkZ);

        boolean canWrite(class_2338 position);

        WriteInspection inspectWrite(class_2338 position);

        boolean isSolid(class_2338 position);

        boolean isAir(class_2338 position);

        void setBlock(class_2338 position, class_2680 state);

        void setSignText(class_2338 position, List<String> lines);

        void setSpawn(class_2338 position, float yaw);
    }

    private static final class ServerWorldAccess implements WorldAccess {
        private final class_3218 level;

        private ServerWorldAccess(class_3218 level) {
            this.level = Objects.requireNonNull(level, "level");
        }

        @Override
        public boolean isChunkLoaded(int chunkX, int chunkZ) {
            return level.method_14178().method_21730(chunkX, chunkZ) != null;
        }

        @Override
        public boolean canWrite(class_2338 position) {
            return level.method_24794(position);
        }

        @Override
        public WriteInspection inspectWrite(class_2338 position) {
            // Block coordinates become chunk coordinates with floorDiv, so negatives round down: x
            // = -1 falls in chunk -1, where plain division would give 0.
            class_2818 chunk = level.method_14178().method_21730(
                    Math.floorDiv(position.method_10263(), 16),
                    Math.floorDiv(position.method_10260(), 16)
            );
            if (chunk == null) {
                return WriteInspection.UNAVAILABLE;
            }
            class_2680 state = chunk.method_8320(position);
            // Both height bounds are the position's own y, so only that single block height is
            // tested for a structure.
            boolean structure = LoadedInitialStationTerrain.structureAt(
                    level,
                    chunk,
                    position.method_10263(),
                    position.method_10260(),
                    position.method_10264(),
                    position.method_10264()
            );
            return isProtectedWrite(state, structure)
                    ? WriteInspection.PROTECTED
                    : WriteInspection.AVAILABLE;
        }

        @Override
        public boolean isSolid(class_2338 position) {
            return level.method_8320(position).method_26234(level, position);
        }

        @Override
        public boolean isAir(class_2338 position) {
            return level.method_8320(position).method_26215();
        }

        @Override
        public void setBlock(class_2338 position, class_2680 state) {
            level.method_8652(position, state, BLOCK_UPDATE_FLAGS);
        }

        @Override
        public void setSignText(class_2338 position, List<String> lines) {
            if (!(level.method_8321(position) instanceof class_2625 sign)) {
                throw new IllegalStateException("station sign block entity is missing at " + position);
            }
            class_8242 text = sign.method_49853();
            // Each line index is written from the list in turn and the result reassigned to text;
            // the accumulated value is stored on the sign after the loop.
            for (int line = 0; line < lines.size(); line++) {
                text = text.method_49857(line, class_2561.method_43470(lines.get(line)));
            }
            sign.method_49840(text, true);
            sign.method_5431();
        }

        @Override
        public void setSpawn(class_2338 position, float yaw) {
            level.method_8503().method_74943(
                    class_5217.class_12064.method_74895(level.method_27983(), position, yaw, 0.0F)
            );
        }
    }

    /**
     * Any one of the three conditions makes a write PROTECTED.
     */
    static boolean isProtectedWrite(class_2680 state, boolean structure) {
        return LoadedInitialStationTerrain.isProtectedState(state)
                || state.method_31709()
                || structure;
    }
}
