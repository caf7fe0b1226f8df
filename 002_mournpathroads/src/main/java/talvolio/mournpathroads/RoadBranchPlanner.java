/*
 * Places up to three side branches at fixed fractions of the route's length, on alternating sides.
 * Each branch runs perpendicular to the road, from a short inset out to its spec's length, and
 * carries a structure template id in the mod's namespace. The result is an immutable list, and an
 * absent or routeless path gives an empty one.
 */
package talvolio.mournpathroads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

/** Deterministic side branches departing from the road path. */
public final class RoadBranchPlanner {
    /**
     * Each spec gives an id, the fraction of routeLength where the branch leaves the road, how far
     * it reaches, and the template path.
     */
    private static final List<Spec> SPECS = List.of(
        new Spec("crypt", 0.28D, 72D, "scorched_below"),
        new Spec("spider_den", 0.52D, 88D, "spider_den"),
        new Spec("trial_room", 0.74D, 80D, "trial_room_mini")
    );

    private RoadBranchPlanner() {
    }

    public record Branch(
        String id,
        double startX,
        double startY,
        double startZ,
        double endX,
        double endZ,
        class_2960 structure
    ) {
        /**
         * Tests the segment's axis-aligned bounding box against the chunk's block span widened by
         * padding; chunk 2 with padding 4 spans 28 to 51. A diagonal branch can therefore count
         * for a chunk its line only passes beside.
         */
        public boolean intersectsChunk(int chunkX, int chunkZ, double padding) {
            double minX = (chunkX << 4) - padding;
            double minZ = (chunkZ << 4) - padding;
            double maxX = (chunkX << 4) + 15 + padding;
            double maxZ = (chunkZ << 4) + 15 + padding;
            return Math.max(startX, endX) >= minX
                && Math.min(startX, endX) <= maxX
                && Math.max(startZ, endZ) >= minZ
                && Math.min(startZ, endZ) <= maxZ;
        }
    }

    public static List<Branch> plan(RoadPathData path) {
        if (path == null || !path.hasRoute()) {
            return List.of();
        }
        ArrayList<Branch> branches = new ArrayList<>(SPECS.size());
        for (int i = 0; i < SPECS.size(); i++) {
            Spec spec = SPECS.get(i);
            // Even indices go to one side and odd indices to the other, so crypt and trial_room
            // share a side and spider_den takes the opposite one.
            double side = (i & 1) == 0 ? 1D : -1D;
            // A fraction whose anchor cannot be sampled is skipped, so the list can hold fewer
            // than three branches.
            RouteAnchorSampler.sample(path, path.routeLength() * spec.fraction()).ifPresent(anchor -> {
                // Turning the tangent a quarter turn gives the normal: for tangent (1, 0) and side
                // 1 the normal is (0, 1). For crypt at an anchor z of 100, the branch runs from z
                // 105 to z 172.
                double nx = -anchor.tangentZ() * side;
                double nz = anchor.tangentX() * side;
                double inset = 5D;
                branches.add(new Branch(
                    spec.id(),
                    anchor.x() + nx * inset,
                    anchor.y(),
                    anchor.z() + nz * inset,
                    anchor.x() + nx * spec.length(),
                    anchor.z() + nz * spec.length(),
                    class_2960.method_60655(Mournpathroads.MOD_ID, spec.template())
                ));
            });
        }
        return List.copyOf(branches);
    }

    private record Spec(String id, double fraction, double length, String template) {
    }
}
