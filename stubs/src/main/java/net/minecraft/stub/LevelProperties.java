// Stand-in for Minecraft's level properties (part of the stand-in host), kept in level.dat.
package net.minecraft.stub;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5217;
import net.minecraft.class_5268;

public final class LevelProperties implements class_5268 {
    final LevelDat dat;

    public LevelProperties(LevelDat dat) { this.dat = dat; }

    public LevelDat dat() { return dat; }

    @Override
    public void method_223(boolean initialized) { dat.initialized = initialized; }

    @Override
    public boolean isInitialized() { return dat.initialized; }

    @Override
    public class_5217.class_12064 getSpawnPoint() {
        // Only the position is stored, so both angles read back as 0, unlike Minecraft, which
        // saves them.
        return class_5217.class_12064.method_74895(class_1937.field_25179, new class_2338(dat.spawnX, dat.spawnY, dat.spawnZ), 0f, 0f);
    }

    @Override
    public void setSpawnPoint(class_5217.class_12064 spawnPoint) {
        dat.spawnX = spawnPoint.method_74897().method_10263();
        dat.spawnY = spawnPoint.method_74897().method_10264();
        dat.spawnZ = spawnPoint.method_74897().method_10260();
    }
}
