// Stand-in for Minecraft's WorldGenerationProgressListener (class_3949): not the real game.
package net.minecraft;

public interface class_3949 {
}
