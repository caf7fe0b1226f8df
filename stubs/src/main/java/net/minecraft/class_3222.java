// Stand-in for Minecraft's ServerPlayerEntity (class_3222): not the real game.
package net.minecraft;

public class class_3222 extends class_1657 {
    /** The client connection, or null for a player joined from the server console (no client mod). */
    public net.minecraft.stub.PlayerConnection connection;

    public class_3222(class_3218 world, String name) {
        super(name);
        this.world = world;
    }

    public class_3218 method_51469() { return world; }
}
