/*
 * Shows the server-sent distance to a road as a one-line HUD readout on the client. A global
 * receiver stores each payload's distance in a shared static field, and a disconnect listener
 * resets it to -1. The HUD callback, attached before the chat layer, reads that field every frame
 * and draws nothing while it is negative or no player exists.
 */
package talvolio.mournpathroads.client;

import java.util.Locale;

import talvolio.mournpathroads.Mournpathroads;
import talvolio.mournpathroads.RoadDistancePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class MournpathroadsClient implements ClientModInitializer {

    private static final class_2960 HUD_ID = class_2960.method_60655(Mournpathroads.MOD_ID, "road_distance");

    private static final int HUD_X = 8;
    private static final int HUD_Y = 8;

    /** Текущее расстояние до дороги, -1 = не известно */
    private static double roadDistance = -1.0;

    @Override
    public void onInitializeClient() {

        // Принимаем пакет дистанции с сервера
        ClientPlayNetworking.registerGlobalReceiver(
                RoadDistancePayload.TYPE,
                (payload, context) -> roadDistance = payload.distance()
        );

        // Сбрасываем при дисконнекте
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing here hides the readout until the next server sends a new distance.
            roadDistance = -1.0;
        });

        // Регистрируем HUD элемент
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                HUD_ID,
                MournpathroadsClient::renderHud
        );
    }

    private static void renderHud(class_332 graphics, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // Only negative values mean unknown, so a distance of exactly 0 is still drawn.
        if (roadDistance < 0) return; // данных ещё нет

        // Locale.ROOT keeps a dot separator whatever the system locale, so 12.34 is shown as 12.3.
        String text = String.format(Locale.ROOT, "До дороги: %.1f блоков", roadDistance);
        class_2561 component = class_2561.method_43470(text);

        // The measured width sizes the background, which extends 4 pixels past the text on each
        // side: width 100 spans x 4 to 112.
        int textWidth = client.field_1772.method_27525(component);
        int color = distanceColor(roadDistance);

        // Полупрозрачный фон
        graphics.method_25294(
                HUD_X - 4,
                HUD_Y - 4,
                HUD_X + textWidth + 4,
                HUD_Y + 9 + 4,
                0x90000000
        );

        graphics.method_51439(client.field_1772, component, HUD_X, HUD_Y, color, true);
    }

    /**
     * Returns opaque ARGB colours by band, checking the higher threshold first: 63.9 falls in the
     * middle band and 64.0 in the top band.
     */
    private static int distanceColor(double dist) {
        if (dist >= 64) return 0xFFFF5555;
        if (dist >= 32) return 0xFFFFAA00;
        return 0xFFFFFFFF;
    }

}
