// Stand-in for ChickenChunks' TileChunkLoader, for building and running the mod here: a loader
// covering the square of chunks within its radius of its own chunk.
package codechicken.chunkloader.tile;

import codechicken.chunkloader.api.IChickenChunkLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.ChunkPos;

public class TileChunkLoader extends TileEntity implements IChickenChunkLoader {
    private final String owner;
    private final int radius;

    /**
     * Real tiles are built with no arguments and restore owner and radius from saved NBT; this
     * stub takes both here and keeps them final.
     */
    public TileChunkLoader(String owner, int radius) {
        super("chickenchunks:chunk_loader");
        this.owner = owner;
        this.radius = radius;
    }

    @Override public String getOwner() { return owner; }

    @Override public Collection<ChunkPos> getChunks() {
        List<ChunkPos> chunks = new ArrayList<>();
        int x = field_174879_c.func_177958_n() >> 4;
        int z = field_174879_c.func_177952_p() >> 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) chunks.add(new ChunkPos(x + dx, z + dz));
        }
        return chunks;
    }

    @Override public NBTTagCompound func_189515_b(NBTTagCompound nbt) {
        super.func_189515_b(nbt);
        nbt.func_74778_a("owner", owner);
        nbt.func_74768_a("radius", radius);
        return nbt;
    }
}
