// Stand-in for Minecraft's MinecraftServer: creates or reopens the world, sets up the spawn of a new one, ticks,
// runs commands and saves; not the real game.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_11545;
import net.minecraft.class_1268;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_3754;
import net.minecraft.class_3949;
import net.minecraft.class_5217;
import net.minecraft.class_5268;
import net.minecraft.class_5322;
import net.minecraft.class_6544;
import net.minecraft.stub.LevelDat;
import net.minecraft.stub.LevelProperties;
import net.minecraft.stub.ServerConfig;
import net.minecraft.stub.Worldgen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    public static final int SPAWN_CHUNK_RADIUS = 2;
    public static final int PLAYER_CHUNK_RADIUS = 3;

    private final ServerConfig config;
    private final LevelProperties properties;
    private final class_3324 playerManager = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager = new class_2170(this);
    private final class_3485 structureTemplateManager = new class_3485();
    private class_3218 overworld;
    private int ticks;

    public MinecraftServer(ServerConfig config) {
        this.config = config;
        LevelDat dat;
        if (Files.exists(config.worldDir().resolve("level.dat"))) {
            try {
                dat = LevelDat.read(config.worldDir());
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read " + config.worldDir().resolve("level.dat"), e);
            }
        } else {
            dat = new LevelDat();
            dat.levelName = config.levelName();
            dat.seed = config.seed();
            dat.levelType = config.levelType();
        }
        this.properties = new LevelProperties(dat);
    }

    /**
     * Returns once the world is set up; ticks come from outside calls to tick, where the game's
     * server runs its own tick loop.
     */
    public void start() {
        LOGGER.info("Starting world '{}' (seed {}, level type {})", properties.dat().levelName, properties.dat().seed, properties.dat().levelType);
        scoreboard.load(config.worldDir().resolve("data").resolve("scoreboard.dat"));
        method_3786(new class_3949() {});
        class_2338 spawn = overworld.method_74854().method_74897();
        overworld.loadAround(spawn.method_10263(), spawn.method_10260(), SPAWN_CHUNK_RADIUS);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        spawn = overworld.method_74854().method_74897();
        LOGGER.info("Done: world spawn at {}", spawn);
    }

    /** createWorlds: builds the Overworld, sets up the spawn of a new world and marks the world initialized. */
    protected void method_3786(class_3949 listener) {
        class_5268 levelData = properties;
        // Only the Overworld is built; the game also creates every other dimension.
        class_3754 generator = new class_3754(Worldgen.overworldBiomeSource(properties.dat().levelType),
                Worldgen.overworldSettings(properties.dat().levelType));
        overworld = new class_3218(this, config.worldDir(), generator, properties.dat().seed, levelData);
        properties.dat().gameRules.forEach(overworld.gameRules()::set);
        if (!levelData.isInitialized()) {
            method_27901(overworld, levelData, false, false, new class_11545() {});
        }
        levelData.method_223(true);
    }

    /** setupSpawn: the sampler's best spawn is the provisional spawn; then a spawnable block in its chunk. */
    private static void method_27901(class_3218 level, class_5268 levelData, boolean generateBonusChest, boolean debugWorld,
                                     class_11545 loadListener) {
        // The bonus chest, debug world and load listener arguments are ignored; the game puts a
        // debug world's spawn at the origin and can add a bonus chest.
        class_6544.class_6552 sampler = level.method_14178().method_41248().sampler();
        class_2338 provisional = sampler.method_39165();
        int provisionalY = level.method_14178().method_12129().method_16397(provisional.method_10263(), provisional.method_10260(),
                class_2902.class_2903.field_13194, level, level.method_14178().method_41248());
        levelData.setSpawnPoint(class_5217.class_12064.method_74895(class_1937.field_25179,
                new class_2338(provisional.method_10263(), provisionalY, provisional.method_10260()), 0f, 0f));
        // Only the provisional chunk is searched; the game walks a spiral of chunks around it
        // before keeping the provisional spawn.
        class_2338 spawn = class_5322.method_29196(level, new class_1923(provisional));
        if (spawn != null) {
            levelData.setSpawnPoint(class_5217.class_12064.method_74895(class_1937.field_25179, spawn, 0f, 0f));
        }
    }

    public void tick() {
        ticks++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        // Only chunks around players are loaded here; no world, entity or block ticking happens,
        // unlike the game's server tick.
        for (class_3222 player : playerManager.method_14571()) {
            player.method_51469().loadAround(player.method_23317(), player.method_23321(), PLAYER_CHUNK_RADIUS);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        LOGGER.info("Saving and stopping the server");
        overworld.save();
        scoreboard.save(config.worldDir().resolve("data").resolve("scoreboard.dat"));
        properties.dat().gameRules.putAll(overworld.gameRules().values());
        try {
            properties.dat().write(config.worldDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_3222 addPlayer(String name) {
        class_3222 player = new class_3222(overworld, name);
        class_2338 spawn = overworld.method_74854().method_74897();
        teleport(player, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        playerManager.method_14571().add(player);
        overworld.spawnEntity(player); // a player is an entity of its world too (ENTITY_LOAD fires for it)
        LOGGER.info("{} joined the game", name);
        return player;
    }

    public void removePlayer(class_3222 player) {
        playerManager.method_14571().remove(player);
        player.method_31472();
        LOGGER.info("{} left the game", player.getName());
    }

    public void teleport(class_3222 player, double x, double y, double z) {
        player.setPosition(x, y, z);
        player.method_51469().loadAround(x, z, PLAYER_CHUNK_RADIUS);
    }

    /** Uses the item in the player's main hand: the callbacks first, as the real game does; a result other than PASS ends the use. */
    public void useItem(class_3222 player) {
        if (UseItemCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808) != net.minecraft.class_1269.field_5811) {
            return;
        }
        // On PASS this only logs; the game goes on to run the item's own use action.
        LOGGER.info("{} used {}", player.getName(), player.method_5998(class_1268.field_5808));
    }

    public String runCommand(class_2168 source, String command) { return commandManager.execute(source, command); }

    public String runPlayerCommand(class_3222 player, String command) {
        // Every player gets permission level 0, where the game gives operators their op level.
        return runCommand(new class_2168(this, player.method_51469(), player, 0, false), command);
    }

    public class_2168 method_3739() { return new class_2168(this, overworld, null, 4, false); }

    public class_3218 method_30002() { return overworld; }

    public Iterable<class_3218> method_3738() { return java.util.List.of(overworld); }

    public int method_3780() { return ticks; }

    public class_2995 method_3845() { return scoreboard; }

    public class_3324 method_3760() { return playerManager; }

    public class_2170 method_3734() { return commandManager; }

    public class_3485 method_27727() { return structureTemplateManager; }

    public void method_74943(class_5217.class_12064 spawnPoint) { properties.setSpawnPoint(spawnPoint); }
}
