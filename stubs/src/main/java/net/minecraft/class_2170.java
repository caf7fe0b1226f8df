// Stand-in for Minecraft's CommandManager (class_2170): the commands the project's jobs type, run for real:
// gamerule, scoreboard objectives add, scoreboard players set|get, tp, summon, setblock, give (+ stand-in-only `block x y z`,
// `biome x z`, `height x z`). Not the real game.
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private static final Pattern GIVE_ITEM = Pattern.compile("([a-z0-9_:./-]+)(?:\\[custom_data=\\{(.*)}])?");

    private final MinecraftServer server;

    public class_2170(MinecraftServer server) { this.server = server; }

    /** Runs a command (a leading slash is dropped); the feedback is printed unless the source is silent. */
    public void method_44252(class_2168 source, String command) { execute(source, command); }

    public String execute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        String feedback;
        try {
            // Splits on whitespace instead of parsing with Brigadier as the game does, so quoted
            // strings or values containing spaces break apart.
            feedback = run(source, line.trim().split("\\s+"));
        } catch (RuntimeException e) {
            feedback = "Error: " + e.getMessage();
        }
        if (!source.silent()) {
            // Feedback goes to standard output, while the game sends it to the source.
            System.out.println(feedback);
        }
        return feedback;
    }

    private String run(class_2168 source, String[] args) {
        switch (args[0]) {
            case "gamerule" -> {
                class_1928 rules = source.world().gameRules();
                String name = arg(args, 1).replaceFirst("^minecraft:", "");
                Boolean value = rules.get(name);
                if (value == null) {
                    return "Unknown game rule: " + args[1];
                }
                if (args.length == 2) {
                    return "Gamerule " + name + " is currently set to: " + value;
                }
                if (!args[2].equals("true") && !args[2].equals("false")) {
                    return "Invalid boolean, expected 'true' or 'false' but found '" + args[2] + "'";
                }
                rules.set(name, Boolean.parseBoolean(args[2]));
                return "Gamerule " + name + " is now set to: " + rules.get(name);
            }
            case "scoreboard" -> {
                return scoreboard(source, args);
            }
            case "tp", "teleport" -> {
                class_3222 player = player(source, arg(args, 1));
                // Coordinates must be plain numbers: the relative ~ or ^ forms, which the game
                // accepts, fail to parse and come back as an error.
                double x = Double.parseDouble(arg(args, 2)), y = Double.parseDouble(arg(args, 3)), z = Double.parseDouble(arg(args, 4));
                server.teleport(player, x, y, z);
                return "Teleported " + player.getName() + " to " + x + ", " + y + ", " + z;
            }
            case "summon" -> {
                String type = class_2960.method_60654(arg(args, 1)).toString();
                // Only zombies and cows can be summoned; the game accepts any summonable entity
                // type.
                if (!type.equals("minecraft:zombie") && !type.equals("minecraft:cow")) {
                    return "Unknown entity: " + type;
                }
                net.minecraft.stub.Mob mob = new net.minecraft.stub.Mob(type);
                mob.setPosition(Double.parseDouble(arg(args, 2)), Double.parseDouble(arg(args, 3)), Double.parseDouble(arg(args, 4)));
                source.world().spawnEntity(mob);
                return "Summoned new " + type;
            }
            case "block" -> { // stand-in only: prints the block state at x y z
                class_2338 pos = new class_2338(Integer.parseInt(arg(args, 1)), Integer.parseInt(arg(args, 2)), Integer.parseInt(arg(args, 3)));
                return "Block at " + args[1] + " " + args[2] + " " + args[3] + ": " + source.world().method_8320(pos);
            }
            case "biome" -> { // stand-in only: the biome at block column x z
                int x = Integer.parseInt(arg(args, 1)), z = Integer.parseInt(arg(args, 2));
                class_3215 chunks = source.world().method_14178();
                return "Biome at " + x + " " + z + ": " + chunks.method_12129().method_12098()
                        .method_38109(x >> 2, 0, z >> 2, chunks.method_41248().sampler()).comp_349();
            }
            case "height" -> { // stand-in only: the y of the top solid block (under any water) at x z, read from the world
                int x = Integer.parseInt(arg(args, 1)), z = Integer.parseInt(arg(args, 2));
                source.world().method_8497(x >> 4, z >> 4);
                return "Ground at " + x + " " + z + ": y=" + (source.world().method_8624(class_2902.class_2903.field_13200, x, z) - 1);
            }
            case "setblock" -> {
                class_2338 pos = new class_2338(Integer.parseInt(arg(args, 1)), Integer.parseInt(arg(args, 2)), Integer.parseInt(arg(args, 3)));
                class_2680 state = class_2680.parse(arg(args, 4).contains(":") ? args[4] : "minecraft:" + args[4]);
                if (state == null) {
                    return "Unknown block: " + args[4];
                }
                return source.world().method_8652(pos, state, 3) ? "Changed the block at " + args[1] + ", " + args[2] + ", " + args[3] : "Could not set the block";
            }
            case "give" -> {
                class_3222 player = player(source, arg(args, 1));
                Matcher matcher = GIVE_ITEM.matcher(arg(args, 2));
                class_1792 item = matcher.matches() ? class_1802.ITEMS.method_10223(class_2960.method_60654(matcher.group(1))) : null;
                if (item == null) {
                    return "Unknown item: " + args[2];
                }
                class_1799 stack = new class_1799(item);
                if (matcher.group(2) != null) {
                    stack.set(class_9334.field_49628, new class_9279(parseCompound(matcher.group(2))));
                }
                // The stack replaces the main-hand item and is always a single item; the game adds
                // to the inventory and reads an optional count.
                player.setMainHand(stack);
                return "Gave 1 [" + item + "] to " + player.getName();
            }
            default -> {
                return "Unknown command: " + args[0];
            }
        }
    }

    private String scoreboard(class_2168 source, String[] args) {
        class_269 scoreboard = server.method_3845();
        if (arg(args, 1).equals("objectives") && arg(args, 2).equals("add")) {
            String name = arg(args, 3);
            if (scoreboard.method_1170(name) != null) {
                return "An objective already exists by that name";
            }
            scoreboard.method_1168(name, new class_274(arg(args, 4)), class_2561.method_43470(name), class_274.class_275.field_1472, false, null);
            return "Created new objective [" + name + "]";
        }
        if (!arg(args, 1).equals("players")) {
            return "Unknown scoreboard command";
        }
        String target = arg(args, 3).equals("@s") && source.player() != null ? source.player().getName() : arg(args, 3);
        class_266 objective = scoreboard.method_1170(arg(args, 4));
        if (objective == null) {
            return "Unknown scoreboard objective '" + args[4] + "'";
        }
        class_9015 scoreHolder = () -> target;
        switch (arg(args, 2)) {
            case "set" -> {
                int value = Integer.parseInt(arg(args, 5));
                scoreboard.method_1180(scoreHolder, objective).method_55410(value);
                return "Set [" + objective.name() + "] for " + target + " to " + value;
            }
            case "get" -> {
                Integer value = scoreboard.peek(target, objective.name());
                return value == null
                        ? "Can't get value of " + objective.name() + " for " + target + "; none is set"
                        : target + " has " + value + " [" + objective.name() + "]";
            }
            default -> {
                return "Unknown scoreboard command";
            }
        }
    }

    private class_3222 player(class_2168 source, String name) {
        // Only @s and literal names are understood; the game's other selectors are looked up as
        // names here and fail.
        if (name.equals("@s") && source.player() != null) {
            return source.player();
        }
        return server.method_3760().method_14571().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player was found: " + name));
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length) {
            throw new IllegalArgumentException("Incomplete command");
        }
        return args[index];
    }

    /** Reads "key:value,key:value" (true/false, whole numbers or strings). */
    static class_2487 parseCompound(String text) {
        class_2487 compound = new class_2487();
        // Splits on every comma, so unlike the game's SNBT reader, nested compounds, lists and
        // strings containing commas are not read correctly.
        for (String entry : text.split(",")) {
            String[] kv = entry.split(":", 2);
            if (kv.length != 2) {
                continue;
            }
            String key = kv[0].trim(), value = kv[1].trim();
            if (value.equals("true") || value.equals("false")) {
                compound.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                compound.method_10569(key, Integer.parseInt(value));
            } else {
                compound.putString(key, value.replaceAll("^\"|\"$", ""));
            }
        }
        return compound;
    }
}
