// Stand-in for Mekanism's IChunkLoader, for building and running the mod here.
package mekanism.common.chunkloading;

import java.util.Set;

import net.minecraft.util.math.ChunkPos;

public interface IChunkLoader {
    Set<ChunkPos> getChunkSet();
}
