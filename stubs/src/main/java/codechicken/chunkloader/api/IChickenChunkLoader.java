// Stand-in for ChickenChunks' IChickenChunkLoader, for building and running the mod here.
package codechicken.chunkloader.api;

import java.util.Collection;

import net.minecraft.util.math.ChunkPos;

public interface IChickenChunkLoader {
    String getOwner();
    Collection<ChunkPos> getChunks();
}
