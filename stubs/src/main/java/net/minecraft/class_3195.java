// Stand-in for Minecraft's Structure (class_3195): the stand-in world has no structures; not the real game.
package net.minecraft;

public abstract class class_3195 {
}
