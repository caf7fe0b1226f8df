// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client end of its player's
// connection; payloads arrive here and go to the receivers registered with ClientPlayNetworking.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.stub.PlayerConnection;

public class class_634 implements PlayerConnection, ClientPlayNetworking.Context {
    @Override
    public boolean canReceive(class_8710.class_9154<?> id) {
        return ClientPlayNetworking.hasGlobalReceiver(id);
    }

    @Override
    public void receive(class_8710 payload) {
        ClientPlayNetworking.dispatch(payload, this);
    }
}
