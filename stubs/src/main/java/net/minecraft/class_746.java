// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's copy of its player's position.
package net.minecraft;

public class class_746 {
    private double x;
    private double y;
    private double z;

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
