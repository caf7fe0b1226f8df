// Stand-in for Minecraft's ServerChunkManager (class_3215): chunks kept in memory once loaded, read from the world
// folder when saved there, else generated; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3215 {
    private final class_3218 world;
    private final class_2794 generator;
    private final class_7138 noiseConfig;
    final Map<Long, class_2818> loaded = new HashMap<>();

    class_3215(class_3218 world, class_2794 generator, class_7138 noiseConfig) {
        this.world = world;
        this.generator = generator;
        this.noiseConfig = noiseConfig;
    }

    public class_2794 method_12129() { return generator; }

    public class_7138 method_41248() { return noiseConfig; }

    public class_2818 method_21730(int chunkX, int chunkZ) { return loaded.get(class_1923.toLong(chunkX, chunkZ)); }

    public boolean method_12123(int chunkX, int chunkZ) { return loaded.containsKey(class_1923.toLong(chunkX, chunkZ)); }

    public class_2791 method_12121(int chunkX, int chunkZ, class_2806 status, boolean create) {
        class_2818 chunk = method_21730(chunkX, chunkZ);
        return chunk != null || !create ? chunk : load(chunkX, chunkZ);
    }

    /** Loads a chunk: from its saved changes when the world folder has them, else generated with its features. */
    public class_2818 load(int chunkX, int chunkZ) {
        class_2818 chunk = method_21730(chunkX, chunkZ);
        if (chunk != null) {
            return chunk;
        }
        chunk = new class_2818(new class_1923(chunkX, chunkZ));
        generator.generate(chunk, noiseConfig);
        loaded.put(class_1923.toLong(chunkX, chunkZ), chunk);
        chunk.recordChanges = true;
        if (!net.minecraft.stub.ChunkStore.read(world, chunk)) {
            net.minecraft.stub.Features.place(world, chunk);
        }
        world.onChunkLoaded(chunk);
        return chunk;
    }

    public Iterable<class_2818> loadedChunks() { return loaded.values(); }
}
