// Stand-in for Minecraft's GameRule (class_12279): a typed rule key with its command name; not the real game.
package net.minecraft;

public record class_12279<T>(String method_76144, T defaultValue) {
}
