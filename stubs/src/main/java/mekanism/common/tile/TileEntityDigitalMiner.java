// Stand-in for Mekanism's TileEntityDigitalMiner, for building and running the mod here: a miner
// that keeps the square of chunks within its radius of its own chunk loaded for its owner.
package mekanism.common.tile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import mekanism.common.chunkloading.IChunkLoader;
import mekanism.common.security.ISecurityTile;
import mekanism.common.tile.component.TileComponentSecurity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.ChunkPos;

public class TileEntityDigitalMiner extends TileEntity implements IChunkLoader, ISecurityTile {
    private final TileComponentSecurity security;
    private final int radius;

    /**
     * Real tiles are built with no arguments and restore the owner and settings from saved NBT;
     * this stub takes both here and keeps them final.
     */
    public TileEntityDigitalMiner(UUID owner, int radius) {
        super("mekanism:digital_miner");
        this.security = new TileComponentSecurity(owner);
        this.radius = radius;
    }

    @Override public TileComponentSecurity getSecurity() { return security; }

    @Override public Set<ChunkPos> getChunkSet() {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        int x = field_174879_c.func_177958_n() >> 4;
        int z = field_174879_c.func_177952_p() >> 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) chunks.add(new ChunkPos(x + dx, z + dz));
        }
        return chunks;
    }

    @Override public NBTTagCompound func_189515_b(NBTTagCompound nbt) {
        super.func_189515_b(nbt);
        nbt.func_74778_a("owner", security.getOwnerUUID().toString());
        nbt.func_74768_a("radius", radius);
        return nbt;
    }
}
