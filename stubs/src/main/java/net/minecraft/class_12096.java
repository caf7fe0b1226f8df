// Stand-in for Minecraft's PermissionLevel (class_12096): not the real game.
package net.minecraft;

public record class_12096(int level) {
    public static final class_12096 field_63208 = new class_12096(2);
}
