// Stand-in for Minecraft's SignBlockEntity (class_2625): the front text is kept; not the real game.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 front = new class_8242();

    public class_2625(class_2338 pos) { super(pos); }

    public class_8242 method_49853() { return front; }

    public boolean method_49840(class_8242 text, boolean isFront) {
        // With isFront false the given text is dropped, so only the front side is ever kept; the
        // game stores the back side as well.
        if (isFront) {
            front = text;
        }
        method_5431();
        return true;
    }

    @Override
    public String save() { return String.join("\n", front.lines()); }

    @Override
    public void load(String data) {
        String[] lines = data.split("\n", -1);
        class_8242 text = new class_8242();
        for (int i = 0; i < Math.min(4, lines.length); i++) {
            text = text.method_49857(i, class_2561.method_43470(lines[i]));
        }
        front = text;
    }
}
