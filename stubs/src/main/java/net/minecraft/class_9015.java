// Stand-in for Minecraft's ScoreHolder (class_9015): not the real game.
package net.minecraft;

public interface class_9015 {
    String getNameForScoreboard();
}
