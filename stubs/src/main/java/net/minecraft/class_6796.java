// Stand-in for Minecraft's PlacedFeature (class_6796): a configured feature with no placement modifiers.
package net.minecraft;

public record class_6796(class_3031<Object> feature, Object config) {
    public boolean generate(class_5281 world, class_2338 origin) {
        return feature.method_13151(new class_5821<>(world, origin, config));
    }
}
