// Stand-in for Minecraft's RenderTickCounter (class_9779): the stand-in renders whole ticks only.
package net.minecraft;

public interface class_9779 {
    class_9779 WHOLE_TICK = () -> 1.0F;

    float tickProgress();
}
