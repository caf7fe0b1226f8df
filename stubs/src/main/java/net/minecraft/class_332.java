// Stand-in for Minecraft's DrawContext (class_332): drawing onto a Java2D image.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Paints fills and text onto a Java2D image rather than the game's renderer.
 */
public class class_332 {
    private final Graphics2D graphics;

    public class_332(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return textRenderer.draw(graphics, text.getString(), x, y, color, shadow);
    }

    public void dispose() {
        graphics.dispose();
    }
}
