// Stand-in for Minecraft's ServerWorldProperties (class_5268): not the real game.
package net.minecraft;

public interface class_5268 extends class_5217 {
    void method_223(boolean initialized);

    boolean isInitialized();

    void setSpawnPoint(class_5217.class_12064 spawnPoint);
}
