// Stand-in for Minecraft's Text (class_2561).
package net.minecraft;

public interface class_2561 extends class_5348 {
    class_7417 method_10851();

    @Override
    default String getString() {
        // Resolves only this content, while the game's getString also appends sibling texts.
        return method_10851().resolve();
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key));
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_7417.Literal(text));
    }
}
