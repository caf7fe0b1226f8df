// Stand-in for Minecraft's mobs (part of the stand-in host): a living non-player entity of a type.
package net.minecraft.stub;

import net.minecraft.class_1309;

public final class Mob extends class_1309 {
    private final String type;

    public Mob(String type) { this.type = type; }

    @Override
    public String getName() { return type; }
}
