// Stand-in for Minecraft's Screen (class_437): a title and a live list of buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 title;
    protected class_310 client;
    public int width;
    public int height;
    private final List<class_339> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is opened: clears the buttons and rebuilds them. */
    public final void init(class_310 client, int width, int height) {
        this.client = client;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected void addButton(String key, int x, int y, int width, int height, Runnable action) {
        addButton(class_2561.method_43471(key), x, y, width, height, action);
    }

    protected void addButton(class_2561 label, int x, int y, int width, int height, Runnable action) {
        buttons.add(class_4185.method_46430(label, b -> action.run()).method_46434(x, y, width, height).method_46431());
    }

    public List<class_339> getButtons() {
        return buttons;
    }

    /** The name the console prints for this screen. */
    public String name() {
        return getClass().getSimpleName();
    }

    public void render(class_332 context, class_327 textRenderer) {
        context.method_25294(0, 0, width, height, 0xFF1E2433);
        context.method_51439(textRenderer, title, (width - textRenderer.method_27525(title)) / 2, 15, 0xFFFFFFFF, true);
        for (class_339 button : List.copyOf(buttons)) {
            if (button.field_22764) {
                button.render(context, textRenderer);
            }
        }
    }
}
