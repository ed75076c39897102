// Stand-in for Minecraft 1.12.2's NBTTagCompound, for building and running the mod here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override public byte func_74732_a() { return 10; }

    public void func_74757_a(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void func_74768_a(String key, int value) { values.put(key, value); }
    public void func_74778_a(String key, String value) { values.put(key, value); }
    public void func_74782_a(String key, NBTBase value) { values.put(key, value); }

    public boolean func_150297_b(String key, int type) {
        // Type 99, which Minecraft treats as any numeric tag, matches nothing here.
        return values.containsKey(key) && typeOf(values.get(key)) == type;
    }

    public boolean func_74767_n(String key) { return func_150297_b(key, 1) && (Byte) values.get(key) != 0; }
    /**
     * Only a value stored as an int is read, so a stored byte gives 0; Minecraft reads any numeric
     * tag.
     */
    public int func_74762_e(String key) { return func_150297_b(key, 3) ? (Integer) values.get(key) : 0; }
    public String func_74779_i(String key) { return func_150297_b(key, 8) ? (String) values.get(key) : ""; }

    public NBTTagCompound func_74775_l(String key) {
        return func_150297_b(key, 10) ? (NBTTagCompound) values.get(key) : new NBTTagCompound();
    }

    /** The list under key when its elements are of the given type, else an empty list. */
    public NBTTagList func_150295_c(String key, int type) {
        if (func_150297_b(key, 9)) {
            NBTTagList list = (NBTTagList) values.get(key);
            if (list.func_74745_c() == 0 || list.func_150303_d() == type) return list;
        }
        return new NBTTagList();
    }

    @Override public boolean equals(Object other) {
        return other instanceof NBTTagCompound && values.equals(((NBTTagCompound) other).values);
    }

    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
