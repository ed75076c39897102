// Stand-in for Minecraft 1.12.2's NBTBase, for building and running the mod here.
package net.minecraft.nbt;

public abstract class NBTBase {
    /** The tag type: 9 for a list, 10 for a compound. */
    public abstract byte func_74732_a();

    /** Type of a value held in a compound or list: 1 byte, 3 int, 8 string, else the tag's own. */
    static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof String) return 8;
        return ((NBTBase) value).func_74732_a();
    }
}
