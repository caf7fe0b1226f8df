// Stand-in for Minecraft's TextContent (class_7417): what a text shows, resolved to a string.
package net.minecraft;

public interface class_7417 {
    String resolve();

    /** Literal (untranslated) content. */
    record Literal(String text) implements class_7417 {
        @Override
        public String resolve() {
            return text;
        }
    }
}
