// Stand-in for Minecraft's StructureStart (class_3449): not the real game.
package net.minecraft;

public class class_3449 {
    private final class_3341 box;

    public class_3449(class_3341 box) { this.box = box; }

    public boolean method_16657() { return box != null; }

    public class_3341 method_14969() { return box; }
}
