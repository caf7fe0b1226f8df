// Stand-in for Minecraft's Feature (class_3031): not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;

public abstract class class_3031<FC> {
    private final Codec<FC> configCodec;

    public class_3031(Codec<FC> configCodec) { this.configCodec = configCodec; }

    public Codec<FC> configCodec() { return configCodec; }

    public abstract boolean method_13151(class_5821<FC> context);
}
