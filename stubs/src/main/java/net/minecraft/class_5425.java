// Stand-in for Minecraft's ServerWorldAccess (class_5425): not the real game.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_5425 extends class_1922 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    class_3218 method_8410();

    class_5819 method_8409();

    MinecraftServer method_8503();

    class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos);

    int method_8624(class_2902.class_2903 heightmap, int x, int z);

    int method_8615();

    boolean method_8393(int chunkX, int chunkZ);
}
