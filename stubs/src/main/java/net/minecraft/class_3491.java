// Stand-in for Minecraft: StructureProcessor, adjusts or drops each block of a template as it is placed.
package net.minecraft;

public abstract class class_3491 {
    /** The state to place at the world position, or null to place nothing there. */
    public abstract class_2680 process(class_2338 pos, class_2680 state);
}
