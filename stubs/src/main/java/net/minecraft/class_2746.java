// Stand-in for Minecraft's BooleanProperty (class_2746): not the real game.
package net.minecraft;

import java.util.List;

public final class class_2746 extends class_2769<Boolean> {
    public class_2746(String name) { super(name, List.of(false, true)); }
}
