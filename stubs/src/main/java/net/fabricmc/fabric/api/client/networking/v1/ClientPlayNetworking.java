// Stand-in for Fabric API's ClientPlayNetworking: receivers of server-to-client payloads by id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasGlobalReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** Hands a received payload to the receiver of its id (none: dropped). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void dispatch(class_8710 payload, Context context) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, context);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Declares no methods in this stub, unlike Fabric API, whose Context gives the client, the
     * player and a response sender.
     */
    public interface Context {
    }
}
