/*
 * Checks whether an installed initial station still stands in the world as its blueprint
 * describes, and produces a fingerprint of the blocks involved. The public verify wraps a level in
 * ServerWorldView and passes it to the package-private verify. That method rebuilds the station
 * geometry and returns RETRY while any required chunk is unloaded. It then counts blueprint and
 * approach matches and tests the door, the two clear spaces and the spawn. The counts, the flags
 * and a SHA-256 digest over every checked position go into a Report, which is present only on a
 * VERIFIED Result.
 */
package talvolio.mournpathroads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class InitialStationVerifier {
    public enum Status {
        RETRY,
        VERIFIED,
        INVALID
    }

    public record Report(
        int expectedBlocks,
        int matchingBlocks,
        int expectedApproach,
        int matchingApproach,
        boolean door,
        boolean entranceClear,
        boolean safeClear,
        boolean spawnSafe,
        String stateHash
    ) {
        /**
         * True only when every placement and every approach position matched and all four flags
         * hold; a VERIFIED status alone does not imply this.
         */
        public boolean complete() {
            return expectedBlocks == matchingBlocks
                && expectedApproach == matchingApproach
                && door && entranceClear && safeClear && spawnSafe;
        }
    }

    public record Result(Status status, Optional<Report> report) {
        /**
         * Enforces that a report is present exactly when the status is VERIFIED, so RETRY and
         * INVALID always carry an empty Optional.
         */
        public Result {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(report, "report");
            if ((status == Status.VERIFIED) != report.isPresent()) {
                throw new IllegalArgumentException("only VERIFIED may contain a report");
            }
        }
    }

    /**
     * verify and stateHash read the world only through this interface, so they can run against any
     * implementation; ServerWorldView is the one backed by a level.
     */
    interface WorldView {
        boolean isChunkLoaded(int chunkX, int chunkZ);

        class_2680 blockState(class_2338 pos);

        boolean isAir(class_2338 pos);

        boolean isSolid(class_2338 pos);

        class_2338 spawn();
    }

    private InitialStationVerifier() {
    }

    public static Result verify(
        class_3218 level,
        StoryLocationData data,
        StoryLocationData.Location location,
        RoadPathData path
    ) {
        if (level == null) {
            return invalid();
        }
        return verify(new ServerWorldView(level), data, location, path);
    }

    static Result verify(
        WorldView world,
        StoryLocationData data,
        StoryLocationData.Location location,
        RoadPathData path
    ) {
        // Only locations in the INSTALLED state are checked; any other state, or any null
        // argument, gives INVALID rather than RETRY.
        if (world == null || data == null || location == null || path == null
            || location.state() != StoryLocationData.State.INSTALLED) {
            return invalid();
        }

        Optional<InitialStationRuntimeGeometry.Geometry> runtime =
            InitialStationRuntimeGeometry.reconstruct(data, location, path);
        if (runtime.isEmpty()) {
            return invalid();
        }
        InitialStationRuntimeGeometry.Geometry geometry = runtime.orElseThrow();
        // Every required chunk must be loaded before any block is read. A single missing chunk
        // returns RETRY, so the caller can try again later instead of treating the station as
        // broken.
        for (var chunk : geometry.requiredChunks()) {
            if (!world.isChunkLoaded(chunk.x(), chunk.z())) {
                return new Result(Status.RETRY, Optional.empty());
            }
        }

        InitialStationBlueprint.Blueprint blueprint;
        // A location that the blueprint rejects with IllegalArgumentException is reported as
        // INVALID, not thrown to the caller.
        try {
            blueprint = InitialStationBlueprint.create(location);
        } catch (IllegalArgumentException ignored) {
            return invalid();
        }

        int matchingBlocks = 0;
        // Placements compare the whole state with equals, so a block of the right kind with
        // different properties does not count.
        for (InitialStationBlueprint.Placement placement : blueprint.placements()) {
            if (world.blockState(placement.position()).equals(placement.state())) {
                matchingBlocks++;
            }
        }

        int matchingApproach = 0;
        // Approach positions only need to hold the class_2246.field_10056 block; their properties
        // are ignored.
        for (class_2338 pos : geometry.approach()) {
            if (world.blockState(pos).method_27852(class_2246.field_10056)) {
                matchingApproach++;
            }
        }

        class_2338 entrance = blockPos(location.entrance());
        // outside is one step from the entrance in the facing direction; it is the space tested
        // for entranceClear.
        class_2338 outside = entrance.method_10093(InitialStationLocation.direction(location.facing()));
        class_2338 safe = blockPos(location.safePosition());
        class_2680 lowerDoor = world.blockState(entrance);
        class_2680 upperDoor = world.blockState(entrance.method_10084());
        class_2350 facing = InitialStationLocation.direction(location.facing());
        // The door counts only if both halves are class_2246.field_10149 and field_12533 is
        // field_12607 at the entrance and field_12609 at entrance.method_10084(). Both halves must
        // also report field_12481 equal to the location's facing.
        boolean door = lowerDoor.method_27852(class_2246.field_10149)
            && upperDoor.method_27852(class_2246.field_10149)
            && lowerDoor.method_11654(class_2741.field_12533) == class_2756.field_12607
            && upperDoor.method_11654(class_2741.field_12533) == class_2756.field_12609
            && lowerDoor.method_11654(class_2741.field_12481) == facing
            && upperDoor.method_11654(class_2741.field_12481) == facing;
        boolean entranceClear = world.isAir(outside) && world.isAir(outside.method_10084());
        boolean safeClear = world.isAir(safe) && world.isAir(safe.method_10084());
        // The spawn is safe only when the world spawn is exactly the safe position, the block at
        // safe.method_10074() is solid and safeClear already holds.
        boolean spawnSafe = world.spawn().equals(safe)
            && world.isSolid(safe.method_10074())
            && safeClear;

        Report report = new Report(
            blueprint.placements().size(),
            matchingBlocks,
            geometry.approach().size(),
            matchingApproach,
            door,
            entranceClear,
            safeClear,
            spawnSafe,
            stateHash(world, blueprint.placements(), geometry.approach())
        );
        return new Result(Status.VERIFIED, Optional.of(report));
    }

    static String stateHash(
        WorldView world,
        List<InitialStationBlueprint.Placement> placements,
        List<class_2338> approach
    ) {
        MessageDigest digest = sha256();
        // The set removes positions shared by placements and the approach, so each is hashed once.
        // Sorting with comparePositions then fixes the order, whatever the HashSet iteration order
        // is.
        Set<class_2338> relevantPositions = new HashSet<>();
        placements.forEach(placement -> relevantPositions.add(placement.position()));
        relevantPositions.addAll(approach);
        relevantPositions.stream()
            .sorted(InitialStationVerifier::comparePositions)
            .forEach(position -> update(digest, position, stateKey(world.blockState(position))));
        // SHA-256 gives 32 bytes, so the result is 64 lowercase hex characters.
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Orders by the first coordinate, then the second, then the third, in the same order that
     * positionKey writes them.
     */
    private static int comparePositions(class_2338 left, class_2338 right) {
        int compared = Integer.compare(left.method_10263(), right.method_10263());
        if (compared == 0) {
            compared = Integer.compare(left.method_10264(), right.method_10264());
        }
        return compared != 0 ? compared : Integer.compare(left.method_10260(), right.method_10260());
    }

    private static void update(MessageDigest digest, class_2338 position, String value) {
        // Each position adds one line such as "10,64,-3|" followed by its state key and a newline,
        // so neighbouring records cannot run together.
        String record = positionKey(position) + "|" + value + "\n";
        digest.update(record.getBytes(StandardCharsets.UTF_8));
    }

    private static String positionKey(class_2338 position) {
        return position.method_10263() + "," + position.method_10264() + "," + position.method_10260();
    }

    private static String stateKey(class_2680 state) {
        // The key starts with the block's registry id and then appends each property as
        // "|name=value", sorted by name, so equal states always give the same text.
        StringBuilder canonical = new StringBuilder(class_7923.field_41175.method_10221(state.method_26204()).toString());
        state.method_28501().stream()
            .sorted(Comparator.comparing(class_2769::method_11899))
            .forEach(property -> canonical
                .append('|')
                .append(property.method_11899())
                .append('=')
                .append(propertyValue(state, property)));
        return canonical.toString();
    }

    /**
     * The type parameter ties the value read from the state to the same property's method_11901,
     * which a wildcard-typed property could not accept.
     */
    private static <T extends Comparable<T>> String propertyValue(class_2680 state, class_2769<T> property) {
        return property.method_11901(state.method_11654(property));
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException("Java runtime does not provide SHA-256", exception);
        }
    }

    private static class_2338 blockPos(StoryLocationData.Position position) {
        return new class_2338(position.x(), position.y(), position.z());
    }

    private static Result invalid() {
        return new Result(Status.INVALID, Optional.empty());
    }

    private static final class ServerWorldView implements WorldView {
        private final class_3218 level;

        private ServerWorldView(class_3218 level) {
            this.level = level;
        }

        @Override
        public boolean isChunkLoaded(int chunkX, int chunkZ) {
            // A chunk counts as loaded when method_21730 returns a chunk rather than null.
            return level.method_14178().method_21730(chunkX, chunkZ) != null;
        }

        @Override
        public class_2680 blockState(class_2338 pos) {
            return level.method_8320(pos);
        }

        @Override
        public boolean isAir(class_2338 pos) {
            return blockState(pos).method_26215();
        }

        @Override
        public boolean isSolid(class_2338 pos) {
            return blockState(pos).method_26234(level, pos);
        }

        @Override
        public class_2338 spawn() {
            return level.method_74854().method_74897();
        }
    }
}
