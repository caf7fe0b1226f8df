// Stand-in for Minecraft's Items (class_1802): the items the mods and the give command use; not the real game.
package net.minecraft;

public final class class_1802 {
    public static final class_2378<class_1792> ITEMS = new class_2378<>(class_5321.ofRegistry(class_2960.method_60655("minecraft", "item")));
    public static final class_1792 field_8360 = item("written_book");
    public static final class_1792 field_8674 = item("writable_book");

    private class_1802() {}

    private static class_1792 item(String name) {
        return class_2378.method_10230(ITEMS, class_2960.method_60655("minecraft", name), new class_1792());
    }
}
