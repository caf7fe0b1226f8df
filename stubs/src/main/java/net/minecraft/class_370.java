// Stand-in for Minecraft's SystemToast (class_370): a titled message box in the top right corner.
package net.minecraft;

/**
 * Draws a fixed 160 by 32 dark box, red left stripe, yellow title and white description.
 */
public class class_370 {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 32;
    private final class_2561 title;
    private final class_2561 description;

    public class_370(class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    public static void method_27023(class_310 client, String worldName) {
        client.addToast(new class_370(class_2561.method_43471("selectWorld.access_failure"), class_2561.method_43470(worldName)));
    }

    public void render(class_332 context, class_327 textRenderer, int x, int y) {
        context.method_25294(x, y, x + WIDTH, y + HEIGHT, 0xFF202020);
        context.method_25294(x, y, x + 2, y + HEIGHT, 0xFFFF5555);
        context.method_51439(textRenderer, title, x + 8, y + 7, 0xFFFFFF00, false);
        context.method_51439(textRenderer, description, x + 8, y + 18, 0xFFFFFFFF, false);
    }

    @Override
    public String toString() {
        return title.getString() + " " + description.getString();
    }
}
