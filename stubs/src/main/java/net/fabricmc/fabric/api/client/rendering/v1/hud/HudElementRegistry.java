// Stand-in for Fabric API's HudElementRegistry: the HUD layers in drawing order (the vanilla chat
// layer draws nothing in the stand-in).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private record Entry(class_2960 id, HudElement element) {
    }

    private static final List<Entry> ELEMENTS = new ArrayList<>(List.of(new Entry(VanillaHudElements.CHAT, (c, t) -> { })));

    private HudElementRegistry() {
    }

    public static void attachElementBefore(class_2960 beforeThis, class_2960 id, HudElement element) {
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(beforeThis)) {
                ELEMENTS.add(i, new Entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + beforeThis);
    }

    /** Draws every HUD element in order (called by the client each frame while in a world). */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (Entry entry : List.copyOf(ELEMENTS)) {
            entry.element().render(context, tickCounter);
        }
    }
}
