// Stand-in for Minecraft's WorldPresets (class_5317): the dimensions factory gives the world preset id.
package net.minecraft;

public final class class_5317 {
    public static final String NORMAL = "minecraft:normal";

    private class_5317() {
    }

    /** The default dimensions: those of the normal preset. */
    public static String method_41598(class_5285 options) {
        return NORMAL;
    }
}
