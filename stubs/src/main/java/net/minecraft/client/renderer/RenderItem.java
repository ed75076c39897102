// Stand-in for Minecraft 1.12.2's RenderItem, for building and running the mod here.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.item.ItemStack;

/** Items are drawn as a 16 x 16 square coloured from their name, labelled with its first two letters. */
public class RenderItem {
    public void func_180450_b(ItemStack stack, int x, int y) {
        String name = stack.func_77973_b().getRegistryName().func_110623_a();
        Gui.func_73734_a(x, y, x + 16, y + 16, 0xFF000000 | name.hashCode() & 0x7F7F7F);
        Minecraft.func_71410_x().field_71466_p.func_78276_b(name.substring(0, Math.min(2, name.length())), x + 2, y + 4, 0xFFFFFFFF);
    }

    /** The count in the bottom right corner when it is not 1, or the given text. */
    public void func_180453_a(FontRenderer font, ItemStack stack, int x, int y, String text) {
        String label = text != null ? text : stack.func_190916_E() == 1 ? "" : String.valueOf(stack.func_190916_E());
        font.func_78276_b(label, x + 17 - font.func_78256_a(label), y + 9, 0xFFFFFF55);
    }
}
