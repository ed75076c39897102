// Stand-in for Minecraft 1.12.2's FontRenderer, for building and running the mod here.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import net.minecraft.client.Minecraft;

/** A plain font, 6 pixels a character; formatting codes are dropped. */
public class FontRenderer {
    private static final int CHARACTER_WIDTH = 6;

    private static String plain(String text) { return text.replaceAll("\u00a7.", ""); }

    public int func_78256_a(String text) { return plain(text).length() * CHARACTER_WIDTH; }

    public String func_78269_a(String text, int width) {
        String plain = plain(text);
        return plain.substring(0, Math.min(plain.length(), Math.max(0, width / CHARACTER_WIDTH)));
    }

    /** Draws the text with its top left at x, y and returns the x after it. A color without alpha is opaque. */
    public int func_78276_b(String text, int x, int y, int color) {
        Graphics2D graphics = Minecraft.func_71410_x().image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
        graphics.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(plain(text), x, y + 8);
        graphics.dispose();
        return x + func_78256_a(text);
    }
}
