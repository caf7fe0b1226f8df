// Stand-in for Minecraft's Random (class_5819): passed along only, nothing draws from it; not the real game.
package net.minecraft;

public class class_5819 {
}
