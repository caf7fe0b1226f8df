// Stand-in for Minecraft's DefaultFeatureConfig (class_3111): an empty config; not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class class_3111 {
    public static final class_3111 INSTANCE = new class_3111();
    public static final Codec<class_3111> field_24893 = MapCodec.unit(INSTANCE).codec();

    private class_3111() {}
}
