/*
 * For a READY route, visits the 25 by 25 chunk square around the chunk of the route's first point,
 * calls RoadFeature.placeForChunk for each chunk where level.method_8393 returns true, and logs
 * how many of those calls returned true.
 */
package talvolio.mournpathroads;

import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Places the road into already-loaded chunks around the road's start point. */
final class RoadStartRetrofitter {
    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathroads/road_retrofit");
    /**
     * A radius of 12 chunks gives 25 chunks per side, 625 chunks in all.
     */
    private static final int SPAWN_CHUNK_RADIUS = 12;

    private RoadStartRetrofitter() {}

    static void installLoadedStart(class_3218 level, RoadPathData path) {
        if (path == null || !path.hasRoute()) {
            return;
        }

        // floorDiv rounds negative blocks down, so block -1 maps to chunk -1.
        int startChunkX = Math.floorDiv(path.xs().getFirst(), 16);
        int startChunkZ = Math.floorDiv(path.zs().getFirst(), 16);
        int touched = 0;
        for (int chunkX = startChunkX - SPAWN_CHUNK_RADIUS; chunkX <= startChunkX + SPAWN_CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = startChunkZ - SPAWN_CHUNK_RADIUS; chunkZ <= startChunkZ + SPAWN_CHUNK_RADIUS; chunkZ++) {
                // The && means placeForChunk is called only for chunks where method_8393 returned
                // true.
                if (level.method_8393(chunkX, chunkZ) && RoadFeature.placeForChunk(level, chunkX, chunkZ)) {
                    touched++;
                }
            }
        }

        LOGGER.info("Retrofitted the road and plaza into {} loaded spawn chunks", touched);
    }
}
