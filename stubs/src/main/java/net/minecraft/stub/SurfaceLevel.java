// Stand-in for Minecraft's preliminary surface level (part of the stand-in host): the terrain's ground height.
package net.minecraft.stub;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_6910;
import net.minecraft.class_7138;
import net.minecraft.class_7243;

public record SurfaceLevel(class_7138 config) implements class_6910 {
    @Override
    public double method_40464(class_6912 pos) { return config.groundY(pos.comp_371(), pos.comp_373()); }

    @Override
    public void method_40470(double[] densities, class_6911 applier) { applier.method_40478(densities, this); }

    @Override
    public class_6910 method_40469(class_6915 visitor) { return visitor.apply(this); }

    @Override
    public double comp_377() { return -64; }

    @Override
    public double comp_378() { return 319; }

    @Override
    public class_7243<SurfaceLevel> method_41062() { return class_7243.method_42116(MapCodec.unit(this)); }
}
