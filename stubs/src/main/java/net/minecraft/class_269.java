// Stand-in for Minecraft's Scoreboard (class_269): objectives by name, scores per holder; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    protected final Map<String, class_266> objectives = new LinkedHashMap<>();
    protected final Map<String, Map<String, Integer>> scores = new LinkedHashMap<>();

    public class_266 method_1170(String name) { return objectives.get(name); }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType,
                                 boolean displayAutoUpdate, class_9022 numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        // Only the name, criterion and display name are kept; the render type, auto-update flag
        // and number format passed in are dropped, while the game's objective keeps them.
        class_266 objective = new class_266(name, criterion, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        Map<String, Integer> holderScores = scores.computeIfAbsent(holder.getNameForScoreboard(), k -> new HashMap<>());
        return new class_9014() {
            @Override
            public int method_55409() { return holderScores.getOrDefault(objective.name(), 0); }

            @Override
            public void method_55410(int score) { holderScores.put(objective.name(), score); }
        };
    }

    /** The score, or null when the holder has none for the objective. */
    public Integer peek(String holder, String objective) {
        Map<String, Integer> holderScores = scores.get(holder);
        return holderScores == null ? null : holderScores.get(objective);
    }
}
