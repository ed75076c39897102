// Stand-in for Minecraft 1.12.2's Vec3i, for building and running the mod here.
package net.minecraft.util.math;

public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int func_177958_n() { return x; }
    public int func_177956_o() { return y; }
    public int func_177952_p() { return z; }

    @Override public boolean equals(Object other) {
        return other instanceof Vec3i && x == ((Vec3i) other).x && y == ((Vec3i) other).y && z == ((Vec3i) other).z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
}
