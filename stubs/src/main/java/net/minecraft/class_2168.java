// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, how loudly; not the real game.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer server, class_3218 world, class_3222 player, int level, boolean silent) {
    public class_2168 method_9217() { return new class_2168(server, world, player, level, true); }

    public class_2168 method_9206(class_12096 permission) { return new class_2168(server, world, player, permission.level(), silent); }

    public class_2168 method_9227(class_3218 newWorld) { return new class_2168(server, newWorld, player, level, silent); }
}
