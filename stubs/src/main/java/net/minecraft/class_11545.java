// Stand-in for Minecraft's level-load listener (class_11545), the fifth parameter of setupSpawn; not the real game.
package net.minecraft;

public interface class_11545 {
}
