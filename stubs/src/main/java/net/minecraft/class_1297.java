// Stand-in for Minecraft's Entity (class_1297): a position in a world; not the real game.
package net.minecraft;

public abstract class class_1297 {
    class_3218 world;
    private double x, z;

    public double method_23317() { return x; }

    public double method_23321() { return z; }

    /** Nothing reads the height, so only x and z are kept. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.z = z;
    }

    public void method_31472() {
        if (world != null) {
            world.removeEntity(this);
        }
    }

    public abstract String getName();
}
