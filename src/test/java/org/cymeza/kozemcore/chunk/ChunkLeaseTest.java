/*
 * Drives the chunk lease service on a fresh server per test, through console commands and direct
 * calls, and checks what the audit prints and which chunks stay forced. The tests cover audits of
 * KozemCore and foreign tickets, recovery after a restart with a grace period for orphan chunks,
 * splitting across tickets and releasing them, atomic replacement, the lifecycle probe and the
 * reference counts of the lease book. State is built with "lease", "unlease" and "forceload". It
 * is read back from the text of "kozem chunks audit" and from Forge's persistent-chunk map of the
 * overworld.
 */
package org.cymeza.kozemcore.chunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.ForgeChunkManager;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.cymeza.kozemcore.KozemCore;
import org.junit.jupiter.api.Test;

class ChunkLeaseTest extends ConsoleTestBase {
    private static final KozemChunkLeaseService SERVICE = KozemChunkLeaseService.INSTANCE;

    /**
     * Reads the arguments as x,z pairs, so chunks(0, 0, 0, 1) gives (0,0) then (0,1); the linked
     * set keeps that order and drops repeats, and an odd count fails on the missing z.
     */
    private static Set<ChunkPos> chunks(int... xz) {
        Set<ChunkPos> result = new LinkedHashSet<>();
        for (int index = 0; index < xz.length; index += 2) result.add(new ChunkPos(xz[index], xz[index + 1]));
        return result;
    }

    /**
     * Returns the first 64-character lowercase hex value printed after "STATE "; if there is none,
     * the assertion fails and shows the whole audit, so later equality checks always compare two
     * real hashes.
     */
    private static String state(String audit) {
        Matcher matcher = Pattern.compile("STATE ([0-9a-f]{64})").matcher(audit);
        assertTrue(matcher.find(), audit);
        return matcher.group(1);
    }

    /**
     * A chunk counts as forced when any ticket in the overworld holds it, whichever mod asked for
     * that ticket.
     */
    private static boolean forced(int x, int z) {
        return ForgeChunkManager.getPersistentChunksFor(overworld()).containsKey(new ChunkPos(x, z));
    }

    /**
     * Fills rows of six in dimension 0: index 0 to 5 go to x 10 to 15 at z 10, index 6 starts z
     * 11, and so 30 leases cover x 10-15 by z 10-14 with no repeats.
     */
    private void leaseMany(String owner, int count) {
        for (int index = 0; index < count; index++) {
            console.run("lease mekanism " + owner + " mekanism-TileEntityDigitalMiner 0 " + (10 + index % 6) + " " + (10 + index / 6));
        }
    }

    @Test
    void auditIsCleanForLeasesAndFailsOnAnotherModsTicket() {
        console.run("lease simplequarry q1 quarry 0 3 4 bob");
        leaseMany("miner1", 30);
        // 31 chunk references need two tickets, because the splitting test below shows that 26
        // references need two tickets and 25 fit in one.
        assertInOrder(console.run("kozem chunks audit"), "chunk audit [ACTIVE]: 2 KozemCore ticket(s) covering 31 chunk reference(s), "
                + "31 logical chunk(s), 0 unexpected", "LEASE mekanism: 1 logical owner(s), 30 chunk membership(s)",
                "LEASE simplequarry: 1 logical owner(s), 1 chunk membership(s)", "AUDIT CLEAN");
        // A ticket held by another mod turns the same audit into a failure that names the mod, the
        // ticket type and the dimension.
        console.run("forceload othermod 0 9 9");
        assertInOrder(console.run("kozem chunks audit"), "1 unexpected external Forge ticket(s)",
                "UNEXPECTED othermod [normal]: 1 ticket(s), 1 chunk reference(s)",
                "BLOCKED unexpected external Forge ticket othermod [normal] in dimension 0 covering 1 chunk(s)", "AUDIT FAILED");
    }

    @Test
    void restartRecoversLeasesAndUnforcesWhatNobodyLeasesAfterTheGrace() {
        console.run("lease simplequarry q1 quarry 0 3 4 bob");
        leaseMany("miner1", 27);
        // Hash of the clean state with 28 leased chunks (the quarry plus 27 miner chunks),
        // compared with the state after recovery at the end.
        String before = state(console.run("kozem chunks audit"));
        console.run("forceload othermod 0 9 9");
        console.run("forceload kozemcore 0 20 20");
        // Chunk (12,14) is the 27th miner lease (index 26 gives x 10+2, z 10+4), so this takes a
        // KozemCore lease ticket; forcing (40,40) on it adds a chunk that no lease owns.
        ForgeChunkManager.Ticket core = ForgeChunkManager.getPersistentChunksFor(overworld()).get(new ChunkPos(12, 14)).iterator().next();
        ForgeChunkManager.forceChunk(core, new ChunkPos(40, 40));
        console.run("restart");
        // After the restart, the other mod's ticket and the plain forceload at (20,20) are gone,
        // while the extra chunk on the lease ticket stays forced alongside the leases.
        assertFalse(forced(9, 9) || forced(20, 20));
        assertTrue(forced(40, 40) && forced(3, 4));
        // 29 references against 28 logical chunks: the orphan sits on a ticket but belongs to no
        // lease, so the audit fails.
        assertInOrder(console.run("kozem chunks audit"), "2 KozemCore ticket(s) covering 29 chunk reference(s), 28 logical chunk(s)",
                "ORPHAN 0:40:40", "AUDIT FAILED");
        // The orphan is still forced after 199 ticks and is unforced on the 200th, which pins the
        // grace period to exactly 200 ticks.
        console.run("tick 199");
        assertTrue(forced(40, 40));
        console.run("tick 1");
        assertFalse(forced(40, 40));
        String after = console.run("kozem chunks audit");
        assertTrue(after.contains("AUDIT CLEAN"), after);
        // Once the orphan is gone, the hash equals the one taken before the restart, so recovery
        // rebuilt the same set of leases.
        assertEquals(before, state(after));
    }

    @Test
    void aFullTicketGetsASecondOneAndAnEmptiedOneIsReleased() {
        leaseMany("miner1", 26);
        assertTrue(console.run("kozem chunks audit").contains("2 KozemCore ticket(s) covering 26 chunk reference(s)"));
        // (11,14) is the 26th lease (index 25); dropping it leaves 25 references, and the audit
        // then shows one ticket, because the emptied ticket is released.
        console.run("unlease mekanism miner1 mekanism-TileEntityDigitalMiner 0 11 14");
        assertTrue(console.run("kozem chunks audit").contains("1 KozemCore ticket(s) covering 25 chunk reference(s)"));
    }

    @Test
    void replaceKeepsSharedChunksLoadedAndRollsBackWithoutATicket() {
        WorldServer world = overworld();
        ChunkLeaseKey owner = new ChunkLeaseKey("test", "machine", "work");
        assertTrue(SERVICE.replace(world, owner, chunks(0, 0, 0, 1)));
        // The owner's 2 chunks plus 23 filler chunks make 25, which is what one ticket holds
        // according to the splitting test.
        leaseMany("filler", 23);
        for (int ticket = 1; ticket < 200; ticket++) ForgeChunkManager.requestTicket(KozemCore.instance, world, ForgeChunkManager.Type.NORMAL);
        // With 199 more tickets taken for the mod, this set would bring the total to 26 chunks and
        // need a second ticket, which it does not get. The call returns false, the old set stays,
        // and (5,5) is never forced.
        assertFalse(SERVICE.replace(world, owner, chunks(0, 1, 5, 5, 6, 6)));
        assertEquals(chunks(0, 0, 0, 1), SERVICE.chunksFor(0, owner));
        assertFalse(forced(5, 5));
        console.run("unlease mekanism filler mekanism-TileEntityDigitalMiner 0 10 10");
        // With one filler gone there are 24 chunks; swapping (0,0) for (5,5) keeps that count, so
        // the change fits the existing ticket. (0,1), which is in both sets, is still forced
        // afterwards.
        assertTrue(SERVICE.replace(world, owner, chunks(0, 1, 5, 5)));
        assertEquals(chunks(0, 1, 5, 5), SERVICE.chunksFor(0, owner));
        assertTrue(forced(0, 1) && forced(5, 5) && !forced(0, 0));
        UUID player = UUID.randomUUID();
        // A key that differs only by carrying a player UUID updates the saved carryovers of owner
        // "machine" with that player, and the audit still finds no saved/runtime mismatch.
        SERVICE.refreshKeyMetadata(new ChunkLeaseKey("test", "machine", "work", player));
        assertInOrder(console.run("kozem chunks audit"), "0 saved/runtime mismatch(es)", "AUDIT CLEAN");
        assertTrue(ChunkMigrationState.carryovers(world, 0).stream().filter(saved -> "machine".equals(saved.ownerId))
                .allMatch(saved -> player.equals(saved.playerOwner)));
        SERVICE.releaseAll(world, owner);
        assertFalse(SERVICE.isLeased(0, new ChunkPos(0, 1)) || forced(0, 1));
    }

    @Test
    void recoveryReleasesTicketsThatAreNotMarkedAsKozems() {
        console.run("forceload othermod 0 9 9");
        ForgeChunkManager.Ticket foreign = ForgeChunkManager.getPersistentChunksFor(overworld()).get(new ChunkPos(9, 9)).iterator().next();
        SERVICE.ticketsLoaded(Collections.singletonList(foreign), overworld());
        assertFalse(forced(9, 9));
    }

    @Test
    void auditReportsSavedLeasesMissingAtRuntime() {
        console.run("lease simplequarry q1 quarry 0 3 4");
        // The saved list now includes a lease at (9,9) that the runtime never took; each field is
        // printed joined by "|", and the null fields appear as "legacy:0:9:9", "persistent-lease"
        // and "-".
        ChunkMigrationState.replaceDimensionCarryovers(overworld(), 0, Arrays.asList(
                new ChunkMigrationState.Carryover(0, 3, 4, "simplequarry", "q1", "quarry", null),
                new ChunkMigrationState.Carryover(0, 9, 9, "ghost", null, null, null)));
        assertInOrder(console.run("kozem chunks audit"), "1 saved/runtime mismatch(es)",
                "PERSISTENCE saved lease missing at runtime: 0|9|9|ghost|legacy:0:9:9|persistent-lease|-", "AUDIT FAILED");
    }

    @Test
    void probeRunsTheLifecycleAndRefusesBadInput() {
        WorldServer world = overworld();
        ChunkLeaseKey probe = new ChunkLeaseKey("kozemcore", "probe", "lifecycle", UUID.randomUUID());
        // The probe takes {(1,1),(1,2)}, moves to {(1,2),(1,3)} and then cleans up, so afterwards
        // no chunk it used, (1,2) included, is still leased.
        KozemChunkLeaseService.LeaseLifecycleProbe good = SERVICE.probeLifecycle(world, probe, chunks(1, 1, 1, 2), chunks(1, 2, 1, 3));
        assertTrue(good.passed(), good.failures.toString());
        assertFalse(SERVICE.isLeased(0, new ChunkPos(1, 2)));
        // An empty first set, a transition that adds no chunk, and an owner that already holds a
        // lease are each refused, with one named failure apiece.
        assertEquals(Arrays.asList("invalid probe input"), SERVICE.probeLifecycle(world, probe, chunks(), chunks(1, 1)).failures);
        assertEquals(Arrays.asList("transition does not add a new chunk"),
                SERVICE.probeLifecycle(world, probe, chunks(1, 1, 1, 2), chunks(1, 1)).failures);
        SERVICE.acquire(world, new ChunkPos(7, 7), probe);
        assertEquals(Arrays.asList("probe owner already had a lease"),
                SERVICE.probeLifecycle(world, probe, chunks(1, 1), chunks(1, 2)).failures);
    }

    @Test
    void leaseBookCountsReferencesPerOwner() {
        ChunkLeaseBook book = new ChunkLeaseBook();
        ChunkPos chunk = new ChunkPos(1, 1);
        ChunkLeaseKey a = new ChunkLeaseKey("mod", "a", "r");
        ChunkLeaseKey b = new ChunkLeaseKey("mod", "b", "r");
        // The boolean tells whether the chunk went from free to leased: only the first acquire
        // returns true, while a repeat by a and an acquire by b return false but still add
        // references.
        assertTrue(book.acquire(0, chunk, a));
        assertFalse(book.acquire(0, chunk, a));
        assertFalse(book.acquire(0, chunk, b));
        book.refreshKeyMetadata(new ChunkLeaseKey("mod", "a", "r", UUID.randomUUID()));
        // The key with a player UUID counts as the same owner as a, which raises a to two
        // references.
        assertEquals(2, book.ownerReferences(0, chunk, a));
        // Even the third release by a, beyond its two references, returns false; only b's release,
        // which leaves the chunk with no owner, returns true.
        assertFalse(book.release(0, chunk, a));
        assertFalse(book.release(0, chunk, a));
        assertFalse(book.release(0, chunk, a));
        assertTrue(book.release(0, chunk, b));
        assertFalse(book.isLeased(0, chunk));
        // (1,3) is acquired before (1,1) is released, and the shared (1,2) is touched by neither
        // step.
        ChunkLeaseBook.Transition move = book.transfer(0, chunks(1, 1, 1, 2), chunks(1, 2, 1, 3), a);
        assertEquals(chunks(1, 3), move.acquiredBeforeRelease);
        assertEquals(chunks(1, 1), move.releasedAfterAcquire);
        assertEquals(Collections.singleton(a), book.snapshot().get(0).get(new ChunkPos(1, 3)));
    }
}
