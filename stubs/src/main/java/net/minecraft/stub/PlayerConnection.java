// Stand-in part of Minecraft: what the server sees of a client connected to a player (class_3222.connection).
package net.minecraft.stub;

import net.minecraft.class_8710;

public interface PlayerConnection {
    boolean canReceive(class_8710.class_9154<?> id);

    void receive(class_8710 payload);
}
