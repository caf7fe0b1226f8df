// Stand-in for Minecraft: BlockIgnoreStructureProcessor, drops the template's blocks of the given kinds.
package net.minecraft;

import java.util.List;

public class class_3793 extends class_3491 {
    private final List<class_2248> blocks;

    public class_3793(List<class_2248> blocks) {
        this.blocks = List.copyOf(blocks);
    }

    @Override
    public class_2680 process(class_2338 pos, class_2680 state) {
        return blocks.contains(state.method_26204()) ? null : state;
    }
}
