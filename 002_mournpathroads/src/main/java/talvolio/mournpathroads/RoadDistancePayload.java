/*
 * Carries one double, a road distance, from server to client during play, under the mod's
 * road_distance id.
 */
package talvolio.mournpathroads;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RoadDistancePayload(double distance) implements class_8710 {
    public static final class_8710.class_9154<RoadDistancePayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655(Mournpathroads.MOD_ID, "road_distance"));

    /**
     * Writes and reads the single distance field with class_9135.field_48553, and rebuilds the
     * record through its constructor.
     */
    public static final class_9139<class_9129, RoadDistancePayload> CODEC =
        class_9139.method_56434(
            class_9135.field_48553, RoadDistancePayload::distance,
            RoadDistancePayload::new
        );

    public static void register() {
        // Registers the payload for server-to-client play packets; this must run before the
        // payload is sent.
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
