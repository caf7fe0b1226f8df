// Stand-in for Minecraft's WorldChunk (class_2818): a chunk loaded into a world; not the real game.
package net.minecraft;

public class class_2818 extends class_2791 {
    final class_3218 world;

    public class_2818(class_3218 world, class_1923 pos) {
        super(pos);
        this.world = world;
    }
}
