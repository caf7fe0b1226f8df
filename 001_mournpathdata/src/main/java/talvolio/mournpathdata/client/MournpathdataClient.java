/*
 * Rebuilds the title screen's buttons each time that screen finishes initializing, unless
 * minecraft.method_1530() returns true. Every existing button is hidden, and the options, mod menu
 * and quit buttons are picked out by their translation keys. New adventure buttons wired to
 * AdventureWorldLauncher are added, and the three kept buttons are shown again in new positions.
 * Whether a Talvolio save exists is checked once per init; it decides both the layout and what the
 * new-adventure button does.
 */
package talvolio.mournpathdata.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_526;

public class MournpathdataClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((minecraft, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_442 titleScreen) || minecraft.method_1530()) {
                return;
            }

            // A full-width row is 220 pixels and a half is 108, so two halves at left and left +
            // 112 leave a 4-pixel gap; with a 480-wide screen, left is (480 - 220) / 2 = 130 and
            // the right half starts at 242.
            int blockWidth = 220;
            int halfWidth = 108;
            int left = (scaledWidth - blockWidth) / 2;
            int top = scaledHeight / 2 - 5;
            // Captured once, so the buttons keep this layout and behavior until the screen is
            // initialized again, even if a save is created in between.
            boolean existingAdventure = AdventureWorldLauncher.worldExists(minecraft);
            class_339 optionsButton = null;
            class_339 modsButton = null;
            class_339 quitButton = null;

            for (class_339 widget : Screens.getButtons(titleScreen)) {
                // Every button starts hidden; only those passed to position below become visible
                // again, so unmatched buttons stay off the screen.
                widget.field_22764 = false;
                String translationKey = translationKey(widget);

                if ("menu.options".equals(translationKey)) {
                    optionsButton = widget;
                } else if ("modmenu.title".equals(translationKey)) {
                    modsButton = widget;
                } else if ("menu.quit".equals(translationKey)) {
                    quitButton = widget;
                }
            }

            if (existingAdventure) {
                Screens.getButtons(titleScreen).add(class_4185
                    .method_46430(
                        class_2561.method_43471("mournpathdata.menu.continue_adventure"),
                        button -> AdventureWorldLauncher.start(minecraft, titleScreen)
                    )
                    .method_46434(left, top, blockWidth, 24)
                    .method_46431());
            }

            Screens.getButtons(titleScreen).add(class_4185
                .method_46430(
                    class_2561.method_43471("mournpathdata.menu.new_adventure"),
                    button -> {
                        // With a save present this makes a numbered extra world and leaves the
                        // base save alone; without one, start creates the base save itself.
                        if (existingAdventure) {
                            AdventureWorldLauncher.startFresh(minecraft, titleScreen);
                        } else {
                            AdventureWorldLauncher.start(minecraft, titleScreen);
                        }
                    }
                )
                .method_46434(left, existingAdventure ? top + 30 : top, existingAdventure ? halfWidth : blockWidth, existingAdventure ? 20 : 24)
                .method_46431());

            Screens.getButtons(titleScreen).add(class_4185
                .method_46430(
                    class_2561.method_43471("mournpathdata.menu.worlds"),
                    button -> minecraft.method_1507(new class_526(titleScreen))
                )
                .method_46434(existingAdventure ? left + 112 : left, top + 30, halfWidth, 20)
                .method_46431());

            // Rows sit at top, top + 30, top + 54 and top + 78. With a save the rows are continue;
            // new and worlds; mods and options; then full-width quit. Without one they are new;
            // worlds and options; then mods and quit.
            if (existingAdventure) {
                position(modsButton, left, top + 54, halfWidth, 20);
                position(optionsButton, left + 112, top + 54, halfWidth, 20);
                position(quitButton, left, top + 78, blockWidth, 20);
            } else {
                position(optionsButton, left + 112, top + 30, halfWidth, 20);
                position(modsButton, left, top + 54, halfWidth, 20);
                position(quitButton, left + 112, top + 54, halfWidth, 20);
            }
        });
    }

    private static String translationKey(class_339 widget) {
        // Only translatable text yields a key; any other label gives the empty string, which
        // matches none of the keys checked above.
        return widget.method_25369().method_10851() instanceof class_2588 contents
            ? contents.method_11022()
            : "";
    }

    private static void position(class_339 widget, int x, int y, int width, int height) {
        // A button that was not found, such as the mod menu when no widget has that key, stays
        // hidden instead of causing an error.
        if (widget == null) {
            return;
        }

        widget.field_22764 = true;
        widget.method_48229(x, y);
        widget.method_55445(width, height);
    }
}
