// Stand-in for Minecraft 1.12.2's ItemStack, for building and running the mod here.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack(Item.AIR, 0, 0);

    private final Item item;
    private final int meta;
    private int count;
    private NBTTagCompound tag;

    public ItemStack(Item item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = meta;
    }

    public boolean func_190926_b() { return item == Item.AIR || count <= 0; }
    public Item func_77973_b() { return item; }
    public int func_77960_j() { return meta; }
    public int func_190916_E() { return count; }
    public void func_190920_e(int count) { this.count = count; }
    public NBTTagCompound func_77978_p() { return tag; }
    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, count, meta);
        // The copy shares this tag object, so changing the tag of one stack changes the other's;
        // Minecraft's copy gets its own copy of the tag.
        copy.tag = tag;
        return copy;
    }

    /** Same item and metadata; never true for an empty stack unless both are the same object. */
    public static boolean func_179545_c(ItemStack left, ItemStack right) {
        return left == right || !left.func_190926_b() && !right.func_190926_b()
                && left.item == right.item && left.meta == right.meta;
    }

    public static boolean func_77970_a(ItemStack left, ItemStack right) {
        if (left.func_190926_b() || right.func_190926_b()) return left.func_190926_b() && right.func_190926_b();
        return left.tag == null ? right.tag == null : left.tag.equals(right.tag);
    }

    @Override public String toString() { return count + "x" + item.getRegistryName() + "@" + meta; }
}
