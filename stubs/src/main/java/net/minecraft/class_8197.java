// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (class_8197): not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;

public record class_8197(class_6544.class_6547<class_6880<class_1959>> method_49507) {
    public static final Codec<class_6880<class_8197>> field_42987 = net.minecraft.stub.Worldgen.PARAMETER_LISTS.getEntryCodec();
}
