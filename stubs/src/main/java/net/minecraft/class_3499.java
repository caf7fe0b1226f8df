// Stand-in for Minecraft: StructureTemplate. Stand-in NBT form: size: [x,y,z] (ints), palette: [{Name: "ns:path"}],
// blocks: [{pos: [x,y,z], state: <palette index>}]. Each palette entry is the block's default state.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    private final class_2382 size;
    private final List<Placed> blocks;

    private record Placed(int x, int y, int z, class_2680 state) {
    }

    private class_3499(class_2382 size, List<Placed> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    /** Reads a template; an unknown block name, a bad palette index or a missing field is an error. */
    public static class_3499 read(class_2487 nbt) {
        int[] size = ints(nbt.get("size"));
        List<class_2680> palette = new ArrayList<>();
        for (class_2520 entry : nbt.getList("palette").orElseThrow(() -> new IllegalArgumentException("No palette"))) {
            String name = entry instanceof class_2487 compound ? compound.getString("Name", "") : "";
            class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(name));
            if (block == null) {
                throw new IllegalArgumentException("Unknown block " + name);
            }
            palette.add(block.method_9564());
        }
        List<Placed> blocks = new ArrayList<>();
        for (class_2520 entry : nbt.getList("blocks").orElseThrow(() -> new IllegalArgumentException("No blocks"))) {
            class_2487 block = (class_2487) entry;
            int[] pos = ints(block.get("pos"));
            blocks.add(new Placed(pos[0], pos[1], pos[2], palette.get(block.method_68083("state", -1))));
        }
        return new class_3499(new class_2382(size[0], size[1], size[2]), List.copyOf(blocks));
    }

    private static int[] ints(class_2520 element) {
        int[] values = element instanceof class_2495 array ? array.value()
                : element instanceof class_2499 list ? list.stream().mapToInt(e -> ((class_2514) e).numberValue().intValue()).toArray()
                : new int[0];
        if (values.length != 3) {
            throw new IllegalArgumentException("Expected three ints, found " + element);
        }
        return values;
    }

    /** getSize */
    public class_2382 method_15160() {
        return size;
    }

    /** place: sets each block at pos + its offset (no rotation, so pivot is unused); false for an empty template. */
    public boolean method_15172(class_5425 world, class_2338 pos, class_2338 pivot, class_3492 placement, class_5819 random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        for (Placed block : blocks) {
            class_2338 target = pos.method_10069(block.x(), block.y(), block.z());
            class_2680 state = block.state();
            for (class_3491 processor : placement.processors()) {
                state = state == null ? null : processor.process(target, state);
            }
            if (state != null) {
                world.method_8652(target, state, flags);
            }
        }
        return true;
    }
}
