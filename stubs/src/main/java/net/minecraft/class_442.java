// Stand-in for Minecraft's TitleScreen (class_442): the vanilla buttons, labelled by translation key.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    public String name() {
        return "TitleScreen";
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int top = height / 4 + 48;
        addButton("menu.singleplayer", cx - 100, top, 200, 20, () -> client.method_1507(new class_526(this)));
        // These only print a line, where the game opens the multiplayer, online, language, options
        // and accessibility screens.
        addButton("menu.multiplayer", cx - 100, top + 24, 200, 20, () -> unavailable("menu.multiplayer"));
        addButton("menu.online", cx - 100, top + 48, 200, 20, () -> unavailable("menu.online"));
        addButton("options.language", cx - 124, top + 84, 20, 20, () -> unavailable("options.language"));
        addButton("menu.options", cx - 100, top + 84, 98, 20, () -> unavailable("menu.options"));
        addButton("menu.quit", cx + 2, top + 84, 98, 20, () -> client.scheduleStop());
        addButton("options.accessibility", cx + 104, top + 84, 20, 20, () -> unavailable("options.accessibility"));
    }

    private static void unavailable(String key) {
        System.out.println("Not available in the stand-in: " + class_2588.translate(key));
    }
}
