// Stand-in for Minecraft's PlayerEntity (class_1657): a named score holder; not the real game.
package net.minecraft;

public abstract class class_1657 extends class_1309 implements class_9015 {
    private final String name;

    protected class_1657(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public String getNameForScoreboard() { return name; }
}
