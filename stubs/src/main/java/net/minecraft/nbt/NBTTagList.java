// Stand-in for Minecraft 1.12.2's NBTTagList, for building and running the mod here.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    final List<NBTBase> tags = new ArrayList<>();

    @Override public byte func_74732_a() { return 9; }

    /**
     * Any tag is added; Minecraft skips, with a warning, a tag whose type differs from the list's.
     */
    public void func_74742_a(NBTBase tag) { tags.add(tag); }
    public int func_74745_c() { return tags.size(); }
    public int func_150303_d() { return tags.isEmpty() ? 0 : tags.get(0).func_74732_a(); }

    public NBTTagCompound func_150305_b(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof NBTTagCompound
                ? (NBTTagCompound) tags.get(index) : new NBTTagCompound();
    }

    @Override public boolean equals(Object other) {
        return other instanceof NBTTagList && tags.equals(((NBTTagList) other).tags);
    }

    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
