// Stand-in for Minecraft's GameRules (class_1928): the rule keys (1.21.11 names) and one world's values; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1928 {
    public static final class_12279<Boolean> field_19390 = new class_12279<>("spawn_mobs", true);
    public static final class_12279<Boolean> field_62436 = new class_12279<>("spawn_monsters", true);
    public static final class_12279<Boolean> field_21831 = new class_12279<>("spawn_patrols", true);
    public static final class_12279<Boolean> field_20637 = new class_12279<>("spawn_phantoms", true);
    public static final class_12279<Boolean> field_38975 = new class_12279<>("spawn_wardens", true);
    public static final class_12279<Boolean> field_21832 = new class_12279<>("spawn_wandering_traders", true);
    public static final class_12279<Boolean> KEEP_INVENTORY = new class_12279<>("keep_inventory", false);
    static final List<class_12279<Boolean>> RULES =
            List.of(field_19390, field_62436, field_21831, field_20637, field_38975, field_21832, KEEP_INVENTORY);

    private final Map<String, Boolean> values = new LinkedHashMap<>();

    public class_1928(class_7699 features) {
        for (class_12279<Boolean> rule : RULES) {
            values.put(rule.method_76144(), rule.defaultValue());
        }
    }

    /** Every rule's value by name, as level.dat keeps them. */
    public Map<String, Boolean> values() { return values; }

    /** The rule's value, or null for an unknown rule name. */
    public Boolean get(String name) { return values.get(name); }

    public boolean set(String name, boolean value) {
        if (!values.containsKey(name)) {
            return false;
        }
        values.put(name, value);
        return true;
    }
}
