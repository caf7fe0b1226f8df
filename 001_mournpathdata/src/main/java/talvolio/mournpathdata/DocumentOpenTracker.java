/*
 * Records on a scoreboard that a server-side player has used an item stack carrying the
 * talvolio_documents custom-data flag. register hooks onUseItem into Fabric's UseItemCallback, and
 * each use passes the held stack to isSealedDocuments. A match calls markOpened, which raises the
 * player's mp_documents_opened score to at least 1. The callback returns the same result whether
 * or not anything was recorded.
 */
package talvolio.mournpathdata;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_3222;
import net.minecraft.class_9014;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class DocumentOpenTracker {

    public static final String DOCUMENTS_FLAG = "talvolio_documents";
    public static final String OPENED_OBJECTIVE = "mp_documents_opened";

    private DocumentOpenTracker() {
    }

    public static void register() {
        // Call once during initialisation; each extra registration would run onUseItem again per
        // use, which still leaves the score at 1.
        UseItemCallback.EVENT.register(DocumentOpenTracker::onUseItem);
    }

    private static class_1269 onUseItem(class_1657 player, class_1937 world, class_1268 hand) {
        // Only server-side players are tracked.
        if (player instanceof class_3222 serverPlayer) {
            class_1799 stack = player.method_5998(hand);
            if (isSealedDocuments(stack)) {
                markOpened(serverPlayer);
            }
        }
        // Never intercept: the item keeps its normal use behaviour.
        return class_1269.field_5811;
    }

    public static boolean isSealedDocuments(class_1799 stack) {
        // The item type must match class_1802.field_8360 first; then the custom data must hold
        // true under DOCUMENTS_FLAG, and a missing component or absent key gives false.
        if (!stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        return customData != null && customData.method_57461().method_10577(DOCUMENTS_FLAG).orElse(false);
    }

    private static void markOpened(class_3222 player) {
        // Nothing is written without a scoreboard or without an objective named
        // mp_documents_opened, so the objective must already exist.
        class_269 scoreboard = player.method_51469().method_8503().method_3845();
        if (scoreboard == null) {
            return;
        }

        class_266 objective = scoreboard.method_1170(OPENED_OBJECTIVE);
        if (objective == null) {
            return;
        }

        class_9014 score = scoreboard.method_1180(player, objective);
        // Only a score below 1 is changed: 0 or a negative becomes 1, while 1 or 5 stays as is, so
        // repeated uses do not count up.
        if (score.method_55409() < 1) {
            score.method_55410(1);
        }
    }
}
