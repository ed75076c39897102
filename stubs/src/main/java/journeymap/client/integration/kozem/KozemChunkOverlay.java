// Stand-in for JourneyMap's Kozem chunk overlay, for building and running the mod here.
package journeymap.client.integration.kozem;

import org.cymeza.kozemcore.KozemCore;
import org.cymeza.kozemcore.chunk.net.MessageRequestChunkSnapshot;

public class KozemChunkOverlay {
    /** Asks the server for the chunk snapshot that the overlay shows. */
    public static void showOwnChunks() { KozemCore.NETWORK.sendToServer(new MessageRequestChunkSnapshot()); }
}
