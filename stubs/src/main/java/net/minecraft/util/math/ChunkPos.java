// Stand-in for Minecraft 1.12.2's ChunkPos, for building and running the mod here.
package net.minecraft.util.math;

public class ChunkPos {
    public final int field_77276_a;
    public final int field_77275_b;

    public ChunkPos(int x, int z) {
        this.field_77276_a = x;
        this.field_77275_b = z;
    }

    @Override public boolean equals(Object other) {
        return other instanceof ChunkPos && field_77276_a == ((ChunkPos) other).field_77276_a
                && field_77275_b == ((ChunkPos) other).field_77275_b;
    }

    /**
     * Minecraft hashes differently, so hashed collections may iterate in another order.
     */
    @Override public int hashCode() { return 31 * field_77276_a + field_77275_b; }
    @Override public String toString() { return "[" + field_77276_a + ", " + field_77275_b + "]"; }
}
