/*
 * Checks the chunk-loader map and its messages. It covers which entries each viewer sees in "kozem
 * chunkloaders", forwarding of the guide command to a player's client, and the rules for
 * administrative viewers and loader labels. It also checks the snapshot message's byte round trip
 * and its client handler. Players, leases, claims, forced tickets and loaders are created by
 * console commands, and the printed map is matched in order.
 */
package org.cymeza.kozemcore.chunk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.cymeza.kozemcore.chunk.net.MessageChunkSnapshot;
import org.cymeza.kozemcore.chunk.net.MessageRequestChunkSnapshot;
import org.junit.jupiter.api.Test;

class ChunkMapTest extends ConsoleTestBase {
    @Test
    void playersSeeTheirOwnChunksMergedAndOperatorsSeeEveryone() {
        console.run("join alice op");
        console.run("join bob");
        console.run("join carol");
        console.run("lease simplequarry q1 quarry 0 3 4 bob");
        console.run("claim bob 0 5 5");
        console.run("forceload othermod 0 6 6 bob");
        // Block 100,64,100 lies in chunk 6,6 (100 / 16 rounded down is 6), the same chunk as bob's
        // othermod ticket; bob's miner at 80,64,80 lands in chunk 5,5, where it merges with his
        // claim.
        console.run("loader chickenchunks carol 0 100 64 100");
        console.run("loader mekanism bob 0 80 64 80");
        console.run("client bob");
        // bob is not an administrator: he sees only his own entries, his name is shown as "You",
        // and carol appears nowhere.
        String seenByBob = console.run("as bob kozem chunkloaders");
        assertInOrder(seenByBob, "viewer bob, admin false, owners [bob]",
                "dim 0 chunk 5,5 LOADED Claimed · You + Digital Miner · You", "dim 0 chunk 3,4 LOADED Fuel Quarry · You",
                "dim 0 chunk 6,6 LOADED Othermod · You");
        assertFalse(seenByBob.contains("carol"));
        console.run("client alice");
        // alice is an operator, so she sees every owner by name, including two separate entries
        // for chunk 6,6.
        assertInOrder(console.run("as alice kozem chunkloaders"), "viewer alice, admin true, owners [bob, carol]",
                "chunk 5,5 LOADED Claimed · bob + Digital Miner · bob", "chunk 3,4 LOADED Fuel Quarry · bob",
                "chunk 6,6 LOADED Othermod · bob", "chunk 6,6 LOADED Chunk Loader · carol");
    }

    @Test
    void guideRunsOnThePlayersClientWithTheArguments() {
        console.run("join alice");
        // The words after "guide" are passed to the player's client with their count; with no
        // words the guide just opens.
        assertTrue(console.run("as alice kozem guide capture pages resume")
                .contains("[alice] [Kozem Guide] capture pages resume (3 arguments)"));
        assertTrue(console.run("as alice kozem guide").contains("[alice] [Kozem Guide] open (0 arguments)"));
    }

    @Test
    void singlePlayerHostIsAnAdministratorAndLabelsAreFriendly() {
        // With the second flag set, a name that matches the viewer's name regardless of case
        // ("Alice" against "alice") gives administrator status; clearing the flag or passing a
        // null name does not.
        assertTrue(MessageRequestChunkSnapshot.isAdministrativeViewer(false, true, "Alice", "alice"));
        assertFalse(MessageRequestChunkSnapshot.isAdministrativeViewer(false, false, "alice", "alice"));
        assertFalse(MessageRequestChunkSnapshot.isAdministrativeViewer(false, true, null, "alice"));
        // A known loader id maps to a friendly name, while an unknown one falls back to "mod -
        // reason".
        assertEquals("Digital Miner", MessageRequestChunkSnapshot.friendlyLoaderName("mekanism", "mekanism-TileEntityDigitalMiner"));
        assertEquals("othermod - reason", MessageRequestChunkSnapshot.friendlyLoaderName("othermod", "reason"));
        assertFalse(ChunkOwnership.canView("alice", true, null));
    }

    @Test
    void snapshotCrossesTheWireAndChangesTheClientStateOnce() {
        // Includes negative coordinates and an entry with a null label and owner, which the entry
        // key later shows as empty fields.
        MessageChunkSnapshot sent = new MessageChunkSnapshot(Arrays.asList(
                new ChunkMapEntry(-1, 2, -3, ChunkMapEntry.Kind.CLAIMED, "Claimed · bob", "bob"),
                new ChunkMapEntry(0, 4, 5, ChunkMapEntry.Kind.LOADED, null, null)), true, "alice");
        ByteBuf wire = Unpooled.buffer();
        sent.toBytes(wire);
        byte[] bytes = ByteBufUtil.getBytes(wire);
        MessageChunkSnapshot received = new MessageChunkSnapshot();
        received.fromBytes(wire);
        ByteBuf again = Unpooled.buffer();
        received.toBytes(again);
        // Writing, reading and writing again must give identical bytes, so every field survives
        // the round trip.
        assertArrayEquals(bytes, ByteBufUtil.getBytes(again));
        MessageContext client = new MessageContext(new NetHandlerPlayClient(), Side.CLIENT);
        new MessageChunkSnapshot.Handler().onMessage(received, client);
        long revision = KozemChunkClientState.revision();
        assertEquals("-1:2:-3:CLAIMED:Claimed · bob:bob", KozemChunkClientState.entries().get(0).key());
        assertEquals("0:4:5:LOADED::", KozemChunkClientState.entries().get(1).key());
        assertEquals(Arrays.asList("bob"), KozemChunkClientState.owners());
        // Handling the identical snapshot a second time leaves the revision unchanged, so the
        // client state changes only when the contents differ.
        new MessageChunkSnapshot.Handler().onMessage(received, client);
        assertEquals(revision, KozemChunkClientState.revision());
    }
}
