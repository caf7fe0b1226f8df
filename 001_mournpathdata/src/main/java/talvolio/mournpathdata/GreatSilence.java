/*
 * Once a listed player's mp_ending score is above zero, the server enters a one-way engaged state:
 * the listed game rules are switched off and non-player living entities are removed.
 * onEndServerTick polls the scoreboard every 20 ticks until engagement. engage sets the flag, runs
 * a gamerule command per rule in each world and discards the matching entities already present.
 * After that, onEntityLoad discards each matching entity as it loads. The flag is held only in
 * memory, per server object, and is set again whenever the poll finds the score above zero.
 */
package talvolio.mournpathdata;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.common.collect.Lists;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_12096;
import net.minecraft.class_12279;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class GreatSilence {

    public static final String ENDING_OBJECTIVE = "mp_ending";
    private static final int CHECK_INTERVAL_TICKS = 20;

    private static final List<class_12279<Boolean>> SPAWN_RULES = List.of(
            class_1928.field_19390,
            class_1928.field_62436,
            class_1928.field_21831,
            class_1928.field_20637,
            class_1928.field_38975,
            class_1928.field_21832
    );

    /**
     * Weak keys let a stopped server object be collected; only true is ever stored, and absence
     * means not engaged.
     */
    private static final Map<MinecraftServer, Boolean> ENGAGED = new WeakHashMap<>();

    private GreatSilence() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(GreatSilence::onEndServerTick);
        ServerEntityEvents.ENTITY_LOAD.register(GreatSilence::onEntityLoad);
    }

    public static boolean isEngaged(MinecraftServer server) {
        Boolean state = ENGAGED.get(server);
        return state != null && state;
    }

    private static void onEndServerTick(MinecraftServer server) {
        // The modulo on the tick counter limits the scan to once per 20 ticks, and an engaged
        // server skips it entirely, so engage runs at most once per server object.
        if (server.method_3780() % CHECK_INTERVAL_TICKS != 0 || isEngaged(server)) {
            return;
        }
        if (endingScore(server) > 0) {
            engage(server);
        }
    }

    private static void onEntityLoad(class_1297 entity, class_3218 world) {
        // Before engagement this does nothing; afterwards, entities that load later are discarded
        // as they arrive.
        if (!isEngaged(world.method_8503())) {
            return;
        }
        // Players and entities that are not class_1309 are left alone.
        if (entity instanceof class_1309 living && !(living instanceof class_1657)) {
            living.method_31472();
        }
    }

    private static int endingScore(MinecraftServer server) {
        class_269 scoreboard = server.method_3845();
        class_266 objective = scoreboard.method_1170(ENDING_OBJECTIVE);
        if (objective == null) {
            return 0;
        }

        // Starting at 0 means an empty player list or only negative scores returns 0, which keeps
        // the poll waiting.
        int highest = 0;
        for (class_1657 player : server.method_3760().method_14571()) {
            highest = Math.max(highest, scoreboard.method_1180(player, objective).method_55409());
        }
        return highest;
    }

    private static void engage(MinecraftServer server) {
        // The flag is set before the per-world work, so entity-load events fired while engage runs
        // already see it.
        ENGAGED.put(server, true);

        // Turn off the listed rules and clear every non-player living entity in each world.
        for (class_3218 world : server.method_3738()) {
            // Each world gets its own command source derived from the server's, and the six
            // gamerule commands are issued as text through it.
            class_2168 source = server.method_3739()
                    .method_9217()
                    .method_9206(class_12096.field_63208)
                    .method_9227(world);

            for (class_12279<Boolean> rule : SPAWN_RULES) {
                server.method_3734().method_44252(source, "gamerule " + rule.method_76144() + " false");
            }

            // A copy, since discarding removes the entity from the live index being walked.
            Lists.newArrayList(world.method_27909()).forEach(entity -> {
                if (entity instanceof class_1309 living && !(living instanceof class_1657)) {
                    living.method_31472();
                }
            });
        }
    }
}
