// Stand-in for Minecraft 1.12.2's GuiButton, for building and running the mod here.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public final int field_146127_k;
    public int field_146128_h;
    public int field_146129_i;
    public int field_146120_f;
    public int field_146121_g;
    public String field_146126_j;

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = text;
    }

    public boolean func_146116_c(Minecraft minecraft, int mouseX, int mouseY) {
        // There is no enabled or visible check, unlike Minecraft, which counts a press only on an
        // enabled, visible button.
        return mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f
                && mouseY < field_146129_i + field_146121_g;
    }

    public void func_191745_a(Minecraft minecraft, int mouseX, int mouseY, float partialTicks) {
        boolean hovered = func_146116_c(minecraft, mouseX, mouseY);
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g,
                hovered ? 0xFF7A7A9A : 0xFF5A5A5A);
        func_73732_a(minecraft.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2,
                field_146129_i + (field_146121_g - 8) / 2, 0xFFE0E0E0);
    }
}
