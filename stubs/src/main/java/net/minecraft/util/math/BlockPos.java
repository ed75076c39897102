// Stand-in for Minecraft 1.12.2's BlockPos, for building and running the mod here.
package net.minecraft.util.math;

import net.minecraft.util.EnumFacing;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(double x, double y, double z) {
        this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos func_177971_a(Vec3i offset) {
        return new BlockPos(func_177958_n() + offset.func_177958_n(), func_177956_o() + offset.func_177956_o(),
                func_177952_p() + offset.func_177952_p());
    }

    public BlockPos func_177972_a(EnumFacing facing) {
        return new BlockPos(func_177958_n() + facing.func_82601_c(), func_177956_o() + facing.func_96559_d(),
                func_177952_p() + facing.func_82599_e());
    }

    public BlockPos func_177984_a() { return func_177972_a(EnumFacing.UP); }
    public BlockPos func_177977_b() { return func_177972_a(EnumFacing.DOWN); }
    public BlockPos func_185334_h() { return this; }

    @Override public String toString() {
        return "BlockPos{x=" + func_177958_n() + ", y=" + func_177956_o() + ", z=" + func_177952_p() + "}";
    }
}
