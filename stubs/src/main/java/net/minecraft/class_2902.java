// Stand-in for Minecraft's Heightmap (class_2902): the heightmap types and what each counts; not the real game.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        field_13194(s -> !s.method_26215()),
        field_13195(s -> !s.method_26220(null, null).method_1110()),
        field_13200(s -> !s.method_26220(null, null).method_1110()),
        field_13202(s -> !s.method_26215()),
        field_13203(s -> !s.method_26220(null, null).method_1110() || !s.method_26227().method_15769());

        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) { this.counts = counts; }

        public boolean counts(class_2680 state) { return counts.test(state); }
    }
}
