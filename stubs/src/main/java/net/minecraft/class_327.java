// Stand-in for Minecraft's TextRenderer (class_327): a fixed 6 px per character, drawn with Java2D.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    public int method_27525(class_5348 text) {
        String s = text.getString();
        return s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    /** Draws the string with its top left at (x, y); returns the end x. */
    public int draw(Graphics2D g, String s, int x, int y, int color, boolean shadow) {
        if (shadow) {
            int c = color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
            drawChars(g, s, x + 1, y + 1, c);
        }
        drawChars(g, s, x, y, color);
        return x + s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    private static void drawChars(Graphics2D g, String s, int x, int y, int color) {
        g.setFont(FONT);
        g.setColor(new Color(color, true));
        int[] cps = s.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) {
            g.drawString(Character.toString(cps[i]), x + i * CHAR_WIDTH, y + 8);
        }
    }
}
