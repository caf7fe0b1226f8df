/*
 * Opens the Talvolio adventure world from the client, either reopening the save in the Talvolio
 * directory or creating a new one. start and startFresh are the entry points. Both share the
 * static starting flag and handle any RuntimeException by logging it and returning to the caller's
 * screen. Both end in createFresh when a new save is needed. worldExists probes a directory,
 * nextFreshSlot uses it to find the lowest unused numbered directory, and normalizeWorldName
 * rewrites the stored name before an existing save is reopened.
 */
package talvolio.mournpathdata.client;

import java.io.IOException;

import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_370;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7701;
import net.minecraft.class_7712;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AdventureWorldLauncher {
    static final String WORLD_DIRECTORY = "Talvolio";
    static final String WORLD_NAME = "Talvolio";

    private static final Logger LOGGER = LoggerFactory.getLogger("mournpathdata/adventure");

    /**
     * Set for the duration of start or startFresh and cleared in their finally blocks, so a call
     * that arrives while one is still running returns without doing anything.
     */
    private static boolean starting;

    private AdventureWorldLauncher() {
    }

    static void start(class_310 minecraft, class_437 returnScreen) {
        if (starting) {
            return;
        }

        starting = true;

        try {
            // An existing save is reopened rather than replaced; only when the base directory is
            // absent does this path create a new world, under the unnumbered directory and name.
            if (worldExists(minecraft)) {
                // Runs before the open call so the stored name is back to WORLD_NAME; a failure
                // here throws IllegalStateException, which the catch below handles, so the world
                // is not opened.
                normalizeWorldName(minecraft);
                minecraft.method_41735().method_57784(
                    WORLD_DIRECTORY,
                    () -> minecraft.method_1507(returnScreen)
                );
                return;
            }

            createFresh(minecraft, returnScreen, WORLD_DIRECTORY, WORLD_NAME);
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to start the Talvolio adventure world", exception);
            class_370.method_27023(minecraft, WORLD_DIRECTORY);
            minecraft.method_1507(returnScreen);
        } finally {
            starting = false;
        }
    }

    static void startFresh(class_310 minecraft, class_437 returnScreen) {
        if (starting) {
            return;
        }

        starting = true;

        try {
            // Unlike start, this never reuses the base directory: with Talvolio and Talvolio-2
            // present, the slot is Talvolio-3 with the name "Talvolio 3".
            FreshSlot slot = nextFreshSlot(minecraft);
            createFresh(minecraft, returnScreen, slot.directory(), slot.name());
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to start a fresh Talvolio adventure world", exception);
            class_370.method_27023(minecraft, WORLD_DIRECTORY);
            minecraft.method_1507(returnScreen);
        } finally {
            starting = false;
        }
    }

    private static void createFresh(
        class_310 minecraft,
        class_437 returnScreen,
        String directory,
        String worldName
    ) {
        // The settings carry the display name, so directory and shown name can differ, as with
        // Talvolio-2 and "Talvolio 2"; every other argument is fixed, so each world created here
        // gets the same settings.
        class_1940 settings = new class_1940(
            worldName,
            class_1934.field_9215,
            false,
            class_1267.field_5802,
            false,
            new class_1928(class_7701.field_40183),
            class_7712.field_40260
        );

        minecraft.method_41735().method_41895(
            directory,
            settings,
            class_5285.method_45541(),
            class_5317::method_41598,
            returnScreen
        );
    }

    static boolean worldExists(class_310 minecraft) {
        return worldExists(minecraft, WORLD_DIRECTORY);
    }

    private static boolean worldExists(class_310 minecraft, String directory) {
        // try-with-resources closes the access on both the normal and the exception path; the
        // IOException becomes an IllegalStateException so start and startFresh can catch it as a
        // RuntimeException.
        try (class_32.class_5143 access = minecraft.method_1586().method_27002(directory)) {
            return access.method_54547();
        } catch (IOException exception) {
            LOGGER.error("Failed to inspect the Talvolio adventure world", exception);
            class_370.method_27023(minecraft, WORLD_DIRECTORY);
            throw new IllegalStateException("Cannot inspect the Talvolio world", exception);
        }
    }

    private static FreshSlot nextFreshSlot(class_310 minecraft) {
        // Numbering starts at 2 because the base directory counts as the first world. The lowest
        // free index wins, so gaps are reused. For example, if Talvolio-2 is free it is used as
        // "Talvolio 2". The search stops after 9999.
        for (int index = 2; index < 10_000; index++) {
            String directory = WORLD_DIRECTORY + "-" + index;

            if (!worldExists(minecraft, directory)) {
                return new FreshSlot(directory, WORLD_NAME + " " + index);
            }
        }

        // Reached only when every directory from Talvolio-2 through Talvolio-9999 already exists,
        // 9998 slots in all.
        throw new IllegalStateException("Cannot allocate a fresh Talvolio world slot");
    }

    private static void normalizeWorldName(class_310 minecraft) {
        try (class_32.class_5143 access = minecraft.method_1586().method_27002(WORLD_DIRECTORY)) {
            access.method_27008(WORLD_NAME);
        } catch (IOException exception) {
            LOGGER.error("Failed to update the Talvolio world name", exception);
            throw new IllegalStateException("Cannot update the Talvolio world name", exception);
        }
    }

    /**
     * Pairs a numbered directory such as Talvolio-5 with its display name "Talvolio 5".
     */
    private record FreshSlot(String directory, String name) {
    }
}
