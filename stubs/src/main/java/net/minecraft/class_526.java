// Stand-in for Minecraft's SelectWorldScreen (class_526): one button per saved world, and Back.
package net.minecraft;

import java.util.List;

public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43471("selectWorld.title"));
        this.parent = parent;
    }

    @Override
    public String name() {
        return "SelectWorldScreen";
    }

    @Override
    protected void init() {
        // One button per world; the game shows a list with create, edit and delete buttons.
        List<class_32.WorldSummary> worlds = client.method_1586().listWorlds();
        for (int i = 0; i < worlds.size(); i++) {
            String directory = worlds.get(i).directory();
            addButton(class_2561.method_43470(worlds.get(i).name()), width / 2 - 100, 32 + 24 * i, 200, 20,
                () -> client.method_41735().method_57784(directory, () -> client.method_1507(this)));
        }
        addButton("gui.back", width / 2 - 100, height - 28, 200, 20, () -> client.method_1507(parent));
    }
}
