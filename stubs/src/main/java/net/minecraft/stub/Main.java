// Stand-in for Minecraft's main classes (part of the stand-in host): the dedicated server with its console, or the
// client. Started by the Fabric Loader stand-in after the mods' entrypoints.
package net.minecraft.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The server advances only when a tick line asks for it, not at Minecraft's steady 20 ticks a
 * second. World, seed and level type come from --options instead of server.properties. The join,
 * leave and use lines stand in for real clients connecting and acting.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("client")) {
            ClientMain.run(args);
            return;
        }
        Map<String, String> options = options(args);
        Path world = Path.of(options.getOrDefault("--world", "world"));
        long seed = options.containsKey("--seed") ? Long.parseLong(options.get("--seed")) : new java.util.Random().nextLong();
        MinecraftServer server = new MinecraftServer(new ServerConfig(world, seed,
                options.getOrDefault("--level-type", "minecraft:normal"), world.getFileName().toString(), true));
        server.start();
        Map<String, class_3222> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] words = line.split("\\s+", 2);
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            switch (words[0]) {
                case "stop" -> {
                    server.stop();
                    return;
                }
                case "join" -> players.put(words[1], server.addPlayer(words[1]));
                case "leave" -> {
                    class_3222 player = players.remove(words[1]);
                    if (player != null) {
                        server.removePlayer(player);
                    }
                }
                case "use" -> {
                    class_3222 player = players.get(words[1]);
                    if (player == null) {
                        System.out.println("No player was found: " + words[1]);
                    } else {
                        server.useItem(player);
                    }
                }
                case "entities" -> { // stand-in only: the entities of the Overworld, players included
                    java.util.List<String> names = new java.util.ArrayList<>();
                    server.method_30002().method_27909().forEach(entity -> names.add(entity.getName()));
                    System.out.println(names.size() + " entities: " + String.join(", ", names));
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        server.tick();
                    }
                }
                default -> server.runCommand(server.method_3739(), line);
            }
        }
        server.stop();
    }

    public static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                options.put(args[i], i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : "true");
            }
        }
        return options;
    }
}
