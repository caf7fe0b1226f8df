// Stand-in for Minecraft's BlockEntity (class_2586): not the real game.
package net.minecraft;

public class class_2586 {
    protected final class_2338 pos;

    public class_2586(class_2338 pos) { this.pos = pos; }

    public class_2338 getPos() { return pos; }

    /** markDirty: nothing in the stand-in reads the flag. */
    public void method_5431() {}

    /** Extra data kept with the chunk; none by default. */
    public String save() { return ""; }

    public void load(String data) {}
}
