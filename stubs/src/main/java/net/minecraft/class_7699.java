// Stand-in for Minecraft's FeatureSet (class_7699): a set of enabled feature flag names.
package net.minecraft;

import java.util.Set;

public record class_7699(Set<String> flags) {
    public static class_7699 of(String... flags) {
        return new class_7699(Set.of(flags));
    }
}
