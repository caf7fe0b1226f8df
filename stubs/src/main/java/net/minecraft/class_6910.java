// Stand-in for Minecraft's DensityFunction (class_6910): not the real game.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_6910 {
    /** A number, a reference to a named function, or an object dispatched on "type". */
    Codec<class_6910> field_37059 = net.minecraft.stub.DensityFunctions.FUNCTION_CODEC;

    double method_40464(class_6912 pos);

    void method_40470(double[] densities, class_6911 applier);

    class_6910 method_40469(class_6915 visitor);

    double comp_377();

    double comp_378();

    class_7243<? extends class_6910> method_41062();

    interface class_6912 {
        int comp_371();
        int comp_372();
        int comp_373();
    }

    record class_6914(int comp_371, int comp_372, int comp_373) implements class_6912 {
    }

    interface class_6911 {
        class_6912 at(int index);

        void method_40478(double[] densities, class_6910 function);
    }

    interface class_6915 {
        class_6910 apply(class_6910 function);
    }
}
