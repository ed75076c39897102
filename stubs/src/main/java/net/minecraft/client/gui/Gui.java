// Stand-in for Minecraft 1.12.2's Gui, for building and running the mod here.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.client.Minecraft;

/** Drawing paints the local client's screen image with Java2D. */
public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        Graphics2D graphics = Minecraft.func_71410_x().image.createGraphics();
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left), Math.abs(bottom - top));
        graphics.dispose();
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_78276_b(text, x - font.func_78256_a(text) / 2, y, color);
    }
}
