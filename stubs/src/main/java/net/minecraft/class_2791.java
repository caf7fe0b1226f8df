// Stand-in for Minecraft's Chunk (class_2791): 16x384x16 block states in sections, block entities, and the
// changes made since generation (what is saved); not the real game.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2791 implements class_1922 {
    protected final class_1923 pos;
    private final class_2680[][] sections = new class_2680[24][];
    final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Block index -> state, for every change made after the terrain was generated. */
    final Map<Integer, class_2680> changes = new LinkedHashMap<>();
    boolean recordChanges;

    public class_2791(class_1923 pos) { this.pos = pos; }

    public class_1923 getPos() { return pos; }

    static int index(int x, int y, int z) { return ((y + 64) << 8) | ((z & 15) << 4) | (x & 15); }

    @Override
    public class_2680 method_8320(class_2338 pos) { return get(pos.method_10263(), pos.method_10264(), pos.method_10260()); }

    public class_2680 get(int x, int y, int z) {
        if (y < -64 || y > 319) {
            return class_2246.field_10124.method_9564();
        }
        class_2680[] section = sections[(y + 64) >> 4];
        return section == null ? class_2246.field_10124.method_9564() : section[index(x, y, z) & 4095];
    }

    /** Sets a state; returns the previous one. */
    public class_2680 set(int x, int y, int z, class_2680 state) {
        // The previous state is returned even when it equals the new one; the game's chunk returns
        // null in that case.
        int sectionIndex = (y + 64) >> 4;
        class_2680[] section = sections[sectionIndex];
        if (section == null) {
            if (state.method_26215()) {
                return state;
            }
            section = sections[sectionIndex] = new class_2680[4096];
            java.util.Arrays.fill(section, class_2246.field_10124.method_9564());
        }
        int index = index(x, y, z);
        class_2680 previous = section[index & 4095];
        section[index & 4095] = state;
        if (recordChanges) {
            changes.put(index, state);
        }
        if (previous.method_26204() != state.method_26204() && (previous.method_31709() || state.method_31709())) {
            class_2338 at = new class_2338(x, y, z);
            blockEntities.remove(at);
            if (state.method_31709()) {
                // Only signs get a sign entity; any other block with a block entity gets a bare
                // class_2586, not its own entity type as in the game.
                blockEntities.put(at, state.method_27852(class_2246.field_10187) ? new class_2625(at) : new class_2586(at));
            }
        }
        return previous;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /** The y of the highest block the type counts in this column, or bottomY - 1. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        for (int sectionIndex = 23; sectionIndex >= 0; sectionIndex--) {
            if (sections[sectionIndex] == null) {
                continue;
            }
            for (int y = sectionIndex * 16 + 15 - 64; y >= sectionIndex * 16 - 64; y--) {
                if (type.counts(get(x, y, z))) {
                    return y;
                }
            }
        }
        return method_31607() - 1;
    }

    public Map<Integer, class_2680> changes() { return changes; }

    public java.util.Collection<class_2586> blockEntities() { return blockEntities.values(); }

    /**
     * Fixed values: every heightmap type reports present, and no structure starts or references
     * are ever held, so structure lookups in this chunk always miss.
     */
    public boolean method_39295(class_2902.class_2903 type) { return true; }

    public Map<class_3195, class_3449> method_12016() { return Map.of(); }

    public Map<class_3195, LongSet> method_12179() { return Map.of(); }

    public class_3449 method_12181(class_3195 structure) { return null; }
}
