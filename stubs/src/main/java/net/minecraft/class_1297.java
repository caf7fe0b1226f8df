// Stand-in for Minecraft's Entity (class_1297): a position in a world; not the real game.
package net.minecraft;

public abstract class class_1297 {
    class_3218 world;
    private double x, y, z;
    private boolean removed;

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_3218 getWorld() { return world; }

    public boolean isRemoved() { return removed; }

    public void method_31472() {
        removed = true;
        if (world != null) {
            world.removeEntity(this);
        }
    }

    public abstract String getName();
}
