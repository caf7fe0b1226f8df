// Stand-in for Minecraft's FeatureFlags (class_7701).
package net.minecraft;

public final class class_7701 {
    public static final class_7699 field_40183 = class_7699.of("minecraft:vanilla");

    private class_7701() {
    }
}
