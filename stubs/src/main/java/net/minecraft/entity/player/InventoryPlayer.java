// Stand-in for Minecraft 1.12.2's InventoryPlayer, for building and running the mod here.
package net.minecraft.entity.player;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public class InventoryPlayer {
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];
    public int field_70461_c;

    public InventoryPlayer() { Arrays.fill(slots, ItemStack.field_190927_a); }

    public int func_70302_i_() { return slots.length; }
    public ItemStack func_70301_a(int index) { return slots[index]; }
    public void func_70299_a(int index, ItemStack stack) { slots[index] = stack; }
    public ItemStack func_70448_g() { return slots[field_70461_c]; }

    /**
     * Merges into matching stacks, then fills empty slots. What does not fit stays in the given
     * stack; false when anything is left.
     */
    public boolean func_70441_a(ItemStack stack) {
        for (ItemStack slot : slots) {
            if (ItemStack.func_179545_c(slot, stack) && ItemStack.func_77970_a(slot, stack)) move(stack, slot);
        }
        for (int index = 0; index < slots.length && !stack.func_190926_b(); index++) {
            if (slots[index].func_190926_b()) {
                slots[index] = stack.func_77946_l();
                slots[index].func_190920_e(0);
                move(stack, slots[index]);
            }
        }
        return stack.func_190926_b();
    }

    private static void move(ItemStack from, ItemStack into) {
        int moved = Math.min(from.func_190916_E(), MAX_STACK - into.func_190916_E());
        into.func_190920_e(into.func_190916_E() + moved);
        from.func_190920_e(from.func_190916_E() - moved);
    }
}
