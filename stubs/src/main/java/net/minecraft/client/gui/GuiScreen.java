// Stand-in for Minecraft 1.12.2's GuiScreen, for building and running the mod here.
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Mouse;

import standin.Console;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    protected RenderItem field_146296_j;
    public int field_146294_l;
    public int field_146295_m;
    protected List<GuiButton> field_146292_n = new ArrayList<>();
    protected FontRenderer field_146289_q;

    public void func_146280_a(Minecraft minecraft, int width, int height) {
        field_146297_k = minecraft;
        field_146296_j = minecraft.func_175599_af();
        field_146289_q = minecraft.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    /** Lays out the screen; a plain screen has nothing to lay out. */
    public void func_73866_w_() {
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : field_146292_n) button.func_191745_a(field_146297_k, mouseX, mouseY, partialTicks);
    }

    /** A left click presses the button under the point. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) return;
        for (GuiButton button : new ArrayList<>(field_146292_n)) {
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                func_146284_a(button);
                return;
            }
        }
    }

    /** Reacts to a pressed button; a plain screen has none. */
    protected void func_146284_a(GuiButton button) throws IOException {
    }

    /** Reads the current mouse event; a pressed button clicks at its point (the event's y counts from the bottom). */
    public void func_146274_d() throws IOException {
        if (Mouse.getEventButtonState()) {
            func_73864_a(Mouse.getEventX(), field_146295_m - Mouse.getEventY() - 1, Mouse.getEventButton());
        }
    }

    public void func_146276_q_() { func_73734_a(0, 0, field_146294_l, field_146295_m, 0xC0101010); }

    protected void func_146285_a(ItemStack stack, int x, int y) {
        String text = stack.func_77973_b().getRegistryName().toString();
        func_73734_a(x + 8, y - 16, x + 16 + field_146289_q.func_78256_a(text), y - 2, 0xF0100010);
        field_146289_q.func_78276_b(text, x + 12, y - 13, 0xFFFFFFFF);
    }

    public static boolean func_146272_n() { return Console.shiftDown; }

    public boolean func_73868_f() { return true; }
}
