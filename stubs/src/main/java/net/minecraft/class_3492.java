// Stand-in for Minecraft: StructurePlacementData, the settings of one template placement.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3492 {
    private final List<class_3491> processors = new ArrayList<>();

    /** setUpdateNeighbors: the stand-in never updates neighbours. */
    public class_3492 method_15131(boolean updateNeighbors) {
        return this;
    }

    /** addProcessor */
    public class_3492 method_16184(class_3491 processor) {
        processors.add(processor);
        return this;
    }

    public List<class_3491> processors() {
        return processors;
    }
}
