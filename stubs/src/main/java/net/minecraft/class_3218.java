// Stand-in for Minecraft's ServerWorld (class_3218): the Overworld with its chunks, entities, game rules and saved
// data; not the real game.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final Path worldDir;
    private final class_3215 chunkManager;
    private final class_5268 properties;
    private final long seed;
    private final class_5819 random;
    private final class_26 persistentStateManager;
    private final class_1928 gameRules = new class_1928(class_7701.field_40183);
    private final List<class_1297> entities = new ArrayList<>();

    public class_3218(MinecraftServer server, Path worldDir, class_2794 generator, long seed, class_5268 properties) {
        this.server = server;
        this.worldDir = worldDir;
        this.seed = seed;
        this.random = new class_5819();
        this.properties = properties;
        this.chunkManager = new class_3215(this, generator, new class_7138(seed,
                generator instanceof class_3754 noise ? noise.settings() : class_2960.method_60655("minecraft", "overworld")));
        this.persistentStateManager = new class_26(worldDir.resolve("data"));
    }

    public Path worldDir() { return worldDir; }

    public class_3215 method_14178() { return chunkManager; }

    public class_26 method_17983() { return persistentStateManager; }

    public class_1928 gameRules() { return gameRules; }

    @Override
    public long method_8412() { return seed; }

    @Override
    public class_3218 method_8410() { return this; }

    @Override
    public class_5819 method_8409() { return random; }

    @Override
    public MinecraftServer method_8503() { return server; }

    @Override
    public int method_8615() { return chunkManager.method_12129().method_16398(); }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) { return chunkManager.method_12123(chunkX, chunkZ); }

    @Override
    public class_2818 method_8497(int chunkX, int chunkZ) { return chunkManager.load(chunkX, chunkZ); }

    @Override
    public class_5217.class_12064 method_74854() { return properties.getSpawnPoint(); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (!method_24794(pos)) {
            return class_2246.field_10124.method_9564();
        }
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return method_24794(pos) ? method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8321(pos) : null;
    }

    /** Sets a state; false outside the build limit or when the state is already there. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_24794(pos)) {
            return false;
        }
        class_2818 chunk = method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk.method_8320(pos).equals(state)) {
            return false;
        }
        chunk.set(pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        return true;
    }

    /** The heightmap value (top block + 1) when the chunk is loaded, else the bottom of the world. */
    @Override
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        class_2818 chunk = chunkManager.method_21730(x >> 4, z >> 4);
        return chunk == null ? method_31607() : chunk.method_12005(heightmap, x, z) + 1;
    }

    @Override
    public class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(heightmap, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    /** iterateEntities: a live view of the entity index, as in the real game; removing while iterating is unsafe. */
    public Iterable<class_1297> method_27909() { return Collections.unmodifiableList(entities); }

    /** Adds an entity and fires ENTITY_LOAD, as the real game does when one is added or loaded. */
    public void spawnEntity(class_1297 entity) {
        entity.world = this;
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    void removeEntity(class_1297 entity) { entities.remove(entity); }

    void onChunkLoaded(class_2818 chunk) {
    }

    /** Loads the chunks within {@code radius} chunks of a block position. */
    public void loadAround(double x, double z, int radius) {
        int centerX = class_3532.method_15357(x) >> 4, centerZ = class_3532.method_15357(z) >> 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                method_8497(centerX + dx, centerZ + dz);
            }
        }
    }

    public void save() {
        for (class_2818 chunk : chunkManager.loadedChunks()) {
            net.minecraft.stub.ChunkStore.write(this, chunk);
        }
        persistentStateManager.method_125();
    }
}
