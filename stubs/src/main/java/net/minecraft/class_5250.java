// Stand-in for Minecraft's MutableText (class_5250): a text holding one content.
package net.minecraft;

public final class class_5250 implements class_2561 {
    /**
     * Content only: no style or siblings, which the game's text also keeps.
     */
    private final class_7417 content;

    public class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
