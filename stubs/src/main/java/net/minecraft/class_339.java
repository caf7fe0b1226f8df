// Stand-in for Minecraft's ClickableWidget (class_339): a labelled box that can be pressed.
package net.minecraft;

/**
 * A labelled box drawn as a black-bordered grey rectangle with centred shadowed text, instead of
 * the game's textured widget sprites.
 */
public abstract class class_339 {
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void method_55445(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void onPress();

    public void render(class_332 context, class_327 textRenderer) {
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6F6F6F);
        int textX = x + (width - textRenderer.method_27525(message)) / 2;
        context.method_51439(textRenderer, message, textX, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    public String toString() {
        return message.getString() + " " + x + "," + y + " " + width + "x" + height;
    }
}
