// Stand-in for Minecraft's Hand (class_1268): not the real game.
package net.minecraft;

public enum class_1268 {
    field_5808
}
