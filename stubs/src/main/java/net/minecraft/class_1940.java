// Stand-in for Minecraft's LevelInfo (class_1940): the settings a new world is created with. The
// stand-in server takes the name; a new world is always survival on normal difficulty.
package net.minecraft;

public final class class_1940 {
    private final String levelName;

    public class_1940(String levelName, class_1934 gameMode, boolean hardcore, class_1267 difficulty,
                      boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
