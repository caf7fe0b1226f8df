// Stand-in for Minecraft's BlockEntity (class_2586): not the real game.
package net.minecraft;

public class class_2586 {
    protected final class_2338 pos;
    boolean dirty;

    public class_2586(class_2338 pos) { this.pos = pos; }

    public class_2338 getPos() { return pos; }

    public void method_5431() { dirty = true; }

    /** Extra data kept with the chunk; none by default. */
    public String save() { return ""; }

    public void load(String data) {}
}
