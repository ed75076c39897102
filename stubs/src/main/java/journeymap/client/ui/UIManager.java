// Stand-in for JourneyMap's UIManager, for building and running the mod here: the full-screen map
// is printed from the client's chunk state.
package journeymap.client.ui;

import org.cymeza.kozemcore.chunk.ChunkMapEntry;
import org.cymeza.kozemcore.chunk.KozemChunkClientState;

public enum UIManager {
    INSTANCE;

    public void getOrOpenFullscreenMap() {
        System.out.println("[JourneyMap] revision " + KozemChunkClientState.revision() + ", viewer "
                + KozemChunkClientState.viewer() + ", admin " + KozemChunkClientState.isAdmin() + ", owners "
                + KozemChunkClientState.owners());
        for (ChunkMapEntry entry : KozemChunkClientState.entries()) {
            System.out.println("[JourneyMap]   dim " + entry.dimension + " chunk " + entry.chunkX + "," + entry.chunkZ
                    + " " + entry.kind + " " + entry.source);
        }
    }
}
