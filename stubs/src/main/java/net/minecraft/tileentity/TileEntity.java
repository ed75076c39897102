// Stand-in for Minecraft 1.12.2's TileEntity, for building and running the mod here.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class TileEntity {
    public World field_145850_b;
    public BlockPos field_174879_c = new BlockPos(0, 0, 0);
    private final String id;

    protected TileEntity(String id) { this.id = id; }

    public BlockPos func_174877_v() { return field_174879_c; }

    public NBTTagCompound func_189515_b(NBTTagCompound nbt) {
        // Minecraft looks the id up by class, throwing when none is registered.
        nbt.func_74778_a("id", id);
        nbt.func_74768_a("x", field_174879_c.func_177958_n());
        nbt.func_74768_a("y", field_174879_c.func_177956_o());
        nbt.func_74768_a("z", field_174879_c.func_177952_p());
        return nbt;
    }
}
