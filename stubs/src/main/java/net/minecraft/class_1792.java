// Stand-in for Minecraft's Item (class_1792): not the real game.
package net.minecraft;

public class class_1792 {
    @Override
    public String toString() { return String.valueOf(class_1802.ITEMS.method_10221(this)); }
}
