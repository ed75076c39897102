/*
 * Ties logical chunk leases, held per dimension by owner keys in a ChunkLeaseBook, to Forge
 * chunk-loading tickets that physically force those chunks. The book says who holds what;
 * ticketByChunk and tickets track which of this service's tickets forces each chunk, and after
 * each change the dimension's leases are handed to ChunkMigrationState as carryovers. When Forge
 * returns saved tickets, ticketsLoaded re-forces their chunks with a grace deadline and replays
 * persisted carryovers through replace; serverTick later unforces recovered chunks no lease
 * claims. auditLoadedTickets cross-checks Forge tickets, the book and the saved registry and
 * fingerprints the result. Every instance entry point synchronizes on the single INSTANCE.
 */
package org.cymeza.kozemcore.chunk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.cymeza.kozemcore.KozemCore;

/**
 * Registered as a Forge LoadingCallback, so Forge hands this service's saved tickets to
 * ticketsLoaded when a world loads.
 */
public final class KozemChunkLeaseService implements ForgeChunkManager.LoadingCallback {
    public static final KozemChunkLeaseService INSTANCE = new KozemChunkLeaseService();
    /**
     * Key written into each ticket's mod data by ticketWithCapacity; ticketsLoaded keeps only
     * tickets that carry it and releases the rest.
     */
    private static final String CORE_TICKET = "kozemCoreTicket";
    /**
     * Counted in serverTick units, which advance once per END phase: a chunk recovered at tick 50
     * becomes eligible for unforcing from tick 250 on.
     */
    private static final int RECOVERY_GRACE_TICKS = 200;

    private final ChunkLeaseBook book = new ChunkLeaseBook();
    /**
     * Per-dimension pool of this service's tickets; ticketWithCapacity reuses them until full, and
     * unforcePhysical drops a ticket once its chunk list is empty.
     */
    private final Map<Integer, List<ForgeChunkManager.Ticket>> tickets = new LinkedHashMap<>();
    /**
     * A chunk present here is treated as physically forced; the mapped ticket is the one that
     * unforcePhysical later unforces it from.
     */
    private final Map<PhysicalChunk, ForgeChunkManager.Ticket> ticketByChunk = new LinkedHashMap<>();
    /**
     * Deadline tick for chunks re-forced from saved tickets; ensurePhysical removes the entry when
     * a lease claims the chunk, so serverTick no longer considers it.
     */
    private final Map<PhysicalChunk, Long> recoveredUntil = new LinkedHashMap<>();
    /**
     * Dimensions whose carryovers were already replayed, so neither ticketsLoaded nor serverTick
     * replays them twice; worldUnload and clearRuntimeState reset it.
     */
    private final Set<Integer> restoredCarryoverDimensions = new LinkedHashSet<>();
    /**
     * While true, persistLeaseBook returns early, so replay writes nothing until restoreCarryovers
     * persists once at the end.
     */
    private boolean restoringPersistedLeases;
    /**
     * Set by beginShutdown and cleared only by clearRuntimeState; while set, no lease change is
     * persisted.
     */
    private boolean serverStopping;
    private long serverTick;

    private KozemChunkLeaseService() {}

    /** Stops persisting the lease book while the server shuts down. */
    public synchronized void beginShutdown() { serverStopping = true; }

    /**
     * Three paths: if the owner already holds the chunk, only physical forcing is re-checked and
     * the book is left alone; if the book call returns false and a ticket already forces the
     * chunk, nothing else is needed; otherwise a ticket is found and the chunk forced. When
     * forcing fails, the book entry just added is released again and false is returned.
     */
    public synchronized boolean acquire(WorldServer world, ChunkPos chunk, ChunkLeaseKey owner) {
        int dim = world.field_73011_w.getDimension();
        // A repeated acquire by the same owner takes this branch, so it never adds a second book
        // entry; probeLifecycle relies on this.
        if (book.chunksFor(dim, owner).contains(chunk)) {
            boolean ok = ticketByChunk.containsKey(new PhysicalChunk(dim, chunk))
                || ensurePhysical(world, chunk);
            if (ok) persistLeaseBook(world);
            return ok;
        }
        boolean firstLease = book.acquire(dim, chunk, owner);
        if (!firstLease && ticketByChunk.containsKey(new PhysicalChunk(dim, chunk))) {
            persistLeaseBook(world);
            return true;
        }
        // Fails only when ensurePhysical finds no ticket, i.e. ticketWithCapacity could not get
        // one from Forge.
        if (!ensurePhysical(world, chunk)) {
            book.release(dim, chunk, owner);
            persistLeaseBook(world);
            KozemCore.logger.error("Unable to acquire chunk lease {} for {} in dimension {}", chunk, owner, dim);
            return false;
        }
        persistLeaseBook(world);
        return true;
    }

    /**
     * Reuses the ticket already mapped to the chunk, otherwise asks for one with spare capacity.
     * Clearing recoveredUntil first turns a recovered chunk into a leased one, so serverTick's
     * grace expiry will not unforce it.
     */
    private boolean ensurePhysical(WorldServer world, ChunkPos chunk) {
        int dim = world.field_73011_w.getDimension();
        PhysicalChunk physical = new PhysicalChunk(dim, chunk);
        recoveredUntil.remove(physical);
        ForgeChunkManager.Ticket ticket = ticketByChunk.get(physical);
        if (ticket == null) ticket = ticketWithCapacity(world);
        if (ticket == null) return false;
        ForgeChunkManager.forceChunk(ticket, chunk);
        ticketByChunk.put(physical, ticket);
        return true;
    }

    /**
     * The book is persisted before unforcing, and the chunk is unforced only when the book reports
     * its last lease gone, so other owners keep it loaded.
     */
    public synchronized void release(WorldServer world, ChunkPos chunk, ChunkLeaseKey owner) {
        int dim = world.field_73011_w.getDimension();
        boolean removedLastLease = book.release(dim, chunk, owner);
        persistLeaseBook(world);
        if (removedLastLease) unforcePhysical(new PhysicalChunk(dim, chunk));
    }

    /** Moves the owner's logical lease to the destination set, rolling back new acquisitions on failure. */
    public synchronized boolean replace(WorldServer world, ChunkLeaseKey owner, Set<ChunkPos> destination) {
        int dim = world.field_73011_w.getDimension();
        Set<ChunkPos> old = new LinkedHashSet<>(book.chunksFor(dim, owner));
        Set<ChunkPos> added = new LinkedHashSet<>(destination);
        added.removeAll(old);
        List<ChunkPos> acquired = new ArrayList<>();
        for (ChunkPos chunk : added) {
            if (!acquire(world, chunk, owner)) {
                // Undoes only chunks acquired by this call; the chunk whose acquire failed was
                // already removed from the book by acquire itself. Old leases stay as they were.
                for (ChunkPos rollback : acquired) release(world, rollback, owner);
                return false;
            }
            acquired.add(chunk);
        }
        Set<ChunkPos> removed = new LinkedHashSet<>(old);
        removed.removeAll(destination);
        for (ChunkPos chunk : removed) release(world, chunk, owner);
        return true;
    }

    public synchronized void releaseAll(WorldServer world, ChunkLeaseKey owner) {
        // Iterates a copy taken before any release changes the owner's entries in the book.
        for (ChunkPos chunk : new LinkedHashSet<>(book.chunksFor(world.field_73011_w.getDimension(), owner))) {
            release(world, chunk, owner);
        }
    }

    public synchronized boolean isLeased(int dim, ChunkPos chunk) {
        return book.isLeased(dim, chunk);
    }

    public synchronized Set<ChunkPos> chunksFor(int dim, ChunkLeaseKey owner) {
        return book.chunksFor(dim, owner);
    }

    public synchronized Map<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> snapshot() {
        return book.snapshot();
    }

    /**
     * Key metadata appears in every dimension's carryovers, so each loaded world is re-persisted;
     * with no server instance the book is updated but nothing is written.
     */
    public synchronized void refreshKeyMetadata(ChunkLeaseKey owner) {
        book.refreshKeyMetadata(owner);
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        for (WorldServer world : server.field_71305_c) if (world != null) persistLeaseBook(world);
    }

    /**
     * passed() needs all four flags, at least one newly added chunk and an empty failure list.
     */
    public static final class LeaseLifecycleProbe {
        public boolean initialAcquired;
        public boolean destinationAcquired;
        public boolean physicalChecked;
        public boolean released;
        public int newChunksAdded;
        public final List<String> failures = new ArrayList<>();
        public boolean passed() {
            return initialAcquired && destinationAcquired && physicalChecked && released
                && newChunksAdded > 0 && failures.isEmpty();
        }
    }

    /** Exercises real Kozem ticket APIs for a caller-owned temporary key. */
    public synchronized LeaseLifecycleProbe probeLifecycle(WorldServer world, ChunkLeaseKey probeOwner,
                                                          Set<ChunkPos> initial, Set<ChunkPos> destination) {
        LeaseLifecycleProbe result = new LeaseLifecycleProbe();
        if (world == null || probeOwner == null || initial == null || initial.isEmpty()
            || destination == null || destination.isEmpty()) {
            result.failures.add("invalid probe input");
            return result;
        }
        int dim = world.field_73011_w.getDimension();
        if (!book.chunksFor(dim, probeOwner).isEmpty()) {
            result.failures.add("probe owner already had a lease");
            return result;
        }
        Set<ChunkPos> added = new LinkedHashSet<>(destination);
        added.removeAll(initial);
        // The probe still runs; the recorded failure alone makes passed() false.
        if (added.isEmpty()) result.failures.add("transition does not add a new chunk");
        try {
            result.initialAcquired = replace(world, probeOwner, new LinkedHashSet<>(initial));
            if (!book.chunksFor(dim, probeOwner).equals(initial)) {
                result.failures.add("initial logical lease differs from request");
            }
            // Acquire a chunk the transition removes a second time before replacing the lease.
            Set<ChunkPos> old = new LinkedHashSet<>(initial);
            old.removeAll(destination);
            // Takes the first chunk, in initial's iteration order, that the destination drops.
            // This exercises acquire's same-owner branch, and the following replace must still
            // release that chunk.
            if (!old.isEmpty() && !acquire(world, old.iterator().next(), probeOwner)) {
                result.failures.add("duplicate startup acquisition failed");
            }
            result.destinationAcquired = replace(world, probeOwner, new LinkedHashSet<>(destination));
            if (!book.chunksFor(dim, probeOwner).equals(destination)) {
                result.failures.add("destination logical lease differs from request");
            }
            result.newChunksAdded = added.size();
            result.physicalChecked = true;
            for (ChunkPos chunk : destination) {
                // Checks one chunk at a time so each uncovered chunk is reported by name.
                if (!hasCompletePhysicalCoverage(dim, Collections.singleton(chunk))) {
                    result.failures.add("destination lacks Kozem physical ticket: " + chunk);
                }
            }
        } finally {
            // Runs even when a step throws, so the temporary key never keeps leases; released
            // confirms the book is empty for it afterwards.
            releaseAll(world, probeOwner);
            result.released = book.chunksFor(dim, probeOwner).isEmpty();
            if (!result.released) result.failures.add("probe lease remained after release");
        }
        return result;
    }

    /**
     * isClean ignores logicalOwners and unexpectedOwners, but every foreign ticket also raises
     * skippedTickets and adds an uncoveredChunks line, so foreign tickets still make the report
     * unclean.
     */
    public static final class ChunkAuditReport {
        public int coreTickets;
        public int coreChunkReferences;
        public int skippedTickets;
        public final List<String> uncoveredChunks = new ArrayList<>();
        public final List<String> orphanCoreChunks = new ArrayList<>();
        public final List<String> missingCoreChunks = new ArrayList<>();
        public final List<String> persistenceMismatches = new ArrayList<>();
        public final Map<String, OwnerTicketSummary> unexpectedOwners = new LinkedHashMap<>();
        public final Map<String, LogicalOwnerSummary> logicalOwners = new LinkedHashMap<>();
        public int logicalPhysicalChunks;
        public final List<String> canonicalStateEntries = new ArrayList<>();
        public String stateFingerprint = "";

        /**
         * Groups foreign tickets by mod id and lower-cased type: a ticket with a null mod id and
         * type NORMAL is counted under "unknown:normal", adding its chunk list size to chunks.
         */
        private void recordLegacyOwner(ForgeChunkManager.Ticket ticket) {
            String owner = ticket.getModId() == null ? "unknown" : ticket.getModId();
            String key = owner + ":" + ticket.getType().name().toLowerCase(Locale.ROOT);
            OwnerTicketSummary summary = unexpectedOwners.computeIfAbsent(key,
                ignored -> new OwnerTicketSummary(owner, ticket.getType()));
            summary.tickets++;
            summary.chunks += ticket.getChunkList().size();
        }

        public boolean isClean() {
            return skippedTickets == 0 && uncoveredChunks.isEmpty() && orphanCoreChunks.isEmpty()
                && missingCoreChunks.isEmpty() && persistenceMismatches.isEmpty();
        }

        public String summary() {
            return "chunk audit [ACTIVE]: " + coreTickets + " KozemCore ticket(s) covering "
                + coreChunkReferences + " chunk reference(s), " + logicalPhysicalChunks + " logical chunk(s), "
                + skippedTickets + " unexpected external Forge ticket(s), " + orphanCoreChunks.size() + " orphan physical chunk(s), "
                + missingCoreChunks.size() + " missing physical chunk(s), "
                + persistenceMismatches.size() + " saved/runtime mismatch(es)";
        }
    }

    /**
     * Grouped by owner mod: two distinct keys of one mod holding 3 chunks and 1 chunk give 2
     * logical owners and 4 chunk memberships.
     */
    public static final class LogicalOwnerSummary {
        public final String modId;
        private final Set<ChunkLeaseKey> keys = new LinkedHashSet<>();
        public int chunkMemberships;
        private LogicalOwnerSummary(String modId) { this.modId = modId; }
        public int logicalOwners() { return keys.size(); }
        public String summary() {
            return modId + ": " + logicalOwners() + " logical owner(s), "
                + chunkMemberships + " chunk membership(s)";
        }
    }

    public static final class OwnerTicketSummary {
        public final String modId;
        public final ForgeChunkManager.Type type;
        public int tickets;
        public int chunks;
        private OwnerTicketSummary(String modId, ForgeChunkManager.Type type) {
            this.modId = modId;
            this.type = type;
        }
        public String summary() {
            return modId + " [" + type.name().toLowerCase(Locale.ROOT) + "]: "
                + tickets + " ticket(s), " + chunks + " chunk reference(s)";
        }
    }

    /**
     * Audits the loaded Forge tickets of every world against the logical lease
     * book and the saved lease registry. Tickets of other mods are reported as
     * unexpected external owners.
     */
    public synchronized ChunkAuditReport auditLoadedTickets(MinecraftServer server) {
        WorldServer control = server.func_71218_a(0);
        if (control == null) throw new IllegalStateException("Overworld is unavailable");
        ChunkAuditReport report = new ChunkAuditReport();
        report.canonicalStateEntries.add("mode|ACTIVE");
        Set<ForgeChunkManager.Ticket> observed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (WorldServer world : server.field_71305_c) {
            if (world == null) continue;
            int dimension = world.field_73011_w.getDimension();
            // Iterates a copy of the map's values.
            for (ForgeChunkManager.Ticket ticket : new ArrayList<>(ForgeChunkManager.getPersistentChunksFor(world).values())) {
                if (!observed.add(ticket)) continue;
                // Ownership here is decided by mod id "kozemcore", not by the CORE_TICKET mark
                // that ticketsLoaded checks.
                if (!"kozemcore".equals(ticket.getModId())) {
                    report.skippedTickets++;
                    report.recordLegacyOwner(ticket);
                    report.uncoveredChunks.add("unexpected external Forge ticket " + ticket.getModId()
                        + " [" + ticket.getType().name().toLowerCase(Locale.ROOT)
                        + "] in dimension " + dimension + " covering " + ticket.getChunkList().size() + " chunk(s)");
                    for (ChunkPos chunk : ticket.getChunkList()) {
                        report.canonicalStateEntries.add("foreign|" + ticket.getModId() + "|" + dimension
                            + "|" + chunk.field_77276_a + "|" + chunk.field_77275_b);
                    }
                    continue;
                }
                report.coreTickets++;
                for (ChunkPos chunk : ticket.getChunkList()) {
                    report.coreChunkReferences++;
                    report.canonicalStateEntries.add("physical|" + dimension + "|" + chunk.field_77276_a + "|" + chunk.field_77275_b);
                    // A recovered chunk still inside its grace period with no lease shows up here
                    // as an orphan.
                    if (!book.isLeased(dimension, chunk)) {
                        report.orphanCoreChunks.add(dimension + ":" + chunk.field_77276_a + ":" + chunk.field_77275_b);
                    }
                }
            }
        }
        populateLogicalLeaseSummary(report);
        validatePersistedLeaseRegistry(control, report);
        // Fingerprints physical, foreign, logical and saved entries together, so a change on any
        // side changes the digest.
        report.stateFingerprint = canonicalFingerprint(report.canonicalStateEntries);
        return report;
    }

    /**
     * Flattens the book into one carryover per dimension, chunk and key; a chunk held by two keys
     * yields two entries.
     */
    private List<ChunkMigrationState.Carryover> collectCarryovers() {
        List<ChunkMigrationState.Carryover> result = new ArrayList<>();
        for (Map.Entry<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> world : book.snapshot().entrySet()) {
            for (Map.Entry<ChunkPos, Set<ChunkLeaseKey>> chunk : world.getValue().entrySet()) {
                for (ChunkLeaseKey key : chunk.getValue()) {
                    result.add(new ChunkMigrationState.Carryover(world.getKey(), chunk.getKey().field_77276_a,
                        chunk.getKey().field_77275_b, key.getOwnerMod(), key.getOwnerId(), key.getReason(),
                        key.getPlayerOwner()));
                }
            }
        }
        return result;
    }

    /**
     * Collects carryovers for every dimension and keeps only this world's, so each call rewrites
     * exactly one dimension's entries.
     */
    private void persistLeaseBook(WorldServer world) {
        if (restoringPersistedLeases || serverStopping || world == null) return;
        int dimension = world.field_73011_w.getDimension();
        List<ChunkMigrationState.Carryover> entries = new ArrayList<>();
        for (ChunkMigrationState.Carryover entry : collectCarryovers()) if (entry.dimension == dimension) entries.add(entry);
        ChunkMigrationState.replaceDimensionCarryovers(world, dimension, entries);
    }

    /**
     * Compares the saved lease registry with the runtime lease book and records
     * every lease present on only one side.
     */
    private void validatePersistedLeaseRegistry(WorldServer control, ChunkAuditReport report) {
        Set<String> saved = new LinkedHashSet<>();
        for (ChunkMigrationState.Carryover entry : ChunkMigrationState.carryovers(control)) {
            String record = leaseRecord(entry.dimension, entry.x, entry.z, entry.ownerMod,
                entry.ownerId, entry.reason, entry.playerOwner);
            saved.add(record);
            report.canonicalStateEntries.add("saved|" + record);
        }
        Set<String> runtime = new LinkedHashSet<>();
        for (Map.Entry<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> world : book.snapshot().entrySet()) {
            for (Map.Entry<ChunkPos, Set<ChunkLeaseKey>> chunk : world.getValue().entrySet()) {
                for (ChunkLeaseKey owner : chunk.getValue()) {
                    runtime.add(leaseRecord(world.getKey(), chunk.getKey().field_77276_a, chunk.getKey().field_77275_b,
                        owner.getOwnerMod(), owner.getOwnerId(), owner.getReason(), owner.getPlayerOwner()));
                }
            }
        }
        for (String record : saved) {
            if (!runtime.contains(record)) report.persistenceMismatches.add("saved lease missing at runtime: " + record);
        }
        for (String record : runtime) {
            if (!saved.contains(record)) report.persistenceMismatches.add("runtime lease missing from save: " + record);
        }
    }

    /**
     * Dimension 0, chunk (3,-2) and no player give a record starting "0|3|-2|" and ending "|-".
     */
    private static String leaseRecord(int dimension, int x, int z, String ownerMod, String ownerId,
                                      String reason, UUID playerOwner) {
        return dimension + "|" + x + "|" + z + "|" + ownerMod + "|" + ownerId + "|" + reason
            + "|" + (playerOwner == null ? "-" : playerOwner.toString());
    }

    /**
     * Skips dimensions already restored. Each saved owner's chunk set is replayed through replace
     * with persistence suppressed; the dimension is marked and persisted only after the loop, so a
     * throwing replace leaves it unmarked and serverTick tries again on the next tick.
     */
    private void restoreCarryovers(WorldServer world) {
        if (restoredCarryoverDimensions.contains(world.field_73011_w.getDimension())) return;
        restoringPersistedLeases = true;
        try {
            Map<ChunkLeaseKey, Set<ChunkPos>> restored = groupPersistedLeases(ChunkMigrationState.carryovers(
                world, world.field_73011_w.getDimension()));
            for (Map.Entry<ChunkLeaseKey, Set<ChunkPos>> owner : restored.entrySet()) {
                replace(world, owner.getKey(), owner.getValue());
            }
        } finally {
            restoringPersistedLeases = false;
        }
        restoredCarryoverDimensions.add(world.field_73011_w.getDimension());
        persistLeaseBook(world);
    }

    /** Groups persisted carryovers into unmodifiable chunk sets per lease key. */
    public static Map<ChunkLeaseKey, Set<ChunkPos>> groupPersistedLeases(
        Collection<ChunkMigrationState.Carryover> carryovers) {
        Map<ChunkLeaseKey, Set<ChunkPos>> restored = new LinkedHashMap<>();
        for (ChunkMigrationState.Carryover carryover : carryovers) {
            ChunkLeaseKey key = new ChunkLeaseKey(carryover.ownerMod, carryover.ownerId, carryover.reason,
                carryover.playerOwner);
            restored.computeIfAbsent(key, ignored -> new LinkedHashSet<>()).add(new ChunkPos(carryover.x, carryover.z));
        }
        Map<ChunkLeaseKey, Set<ChunkPos>> result = new LinkedHashMap<>();
        for (Map.Entry<ChunkLeaseKey, Set<ChunkPos>> entry : restored.entrySet()) {
            result.put(entry.getKey(), Collections.unmodifiableSet(entry.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns false for an empty collection; each chunk needs a mapped ticket whose own chunk list
     * still contains it, not just a map entry.
     */
    private boolean hasCompletePhysicalCoverage(int dimension, Collection<ChunkPos> chunks) {
        if (chunks.isEmpty()) return false;
        for (ChunkPos chunk : chunks) {
            ForgeChunkManager.Ticket ticket = ticketByChunk.get(new PhysicalChunk(dimension, chunk));
            if (ticket == null || !ticket.getChunkList().contains(chunk)) return false;
        }
        return true;
    }

    /**
     * The first pass counts distinct chunks per dimension and builds per-mod owner summaries.
     */
    private void populateLogicalLeaseSummary(ChunkAuditReport report) {
        Map<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> snapshot = book.snapshot();
        for (Map<ChunkPos, Set<ChunkLeaseKey>> worldLeases : snapshot.values()) {
            report.logicalPhysicalChunks += worldLeases.size();
            for (Set<ChunkLeaseKey> keys : worldLeases.values()) {
                for (ChunkLeaseKey key : keys) {
                    LogicalOwnerSummary summary = report.logicalOwners.computeIfAbsent(key.getOwnerMod(),
                        LogicalOwnerSummary::new);
                    summary.keys.add(key);
                    summary.chunkMemberships++;
                }
            }
        }
        // The second pass reports leased chunks lacking physical coverage as missing and adds one
        // logical entry per chunk and key, with a null player written as "-".
        for (Map.Entry<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> entry : snapshot.entrySet()) {
            for (Map.Entry<ChunkPos, Set<ChunkLeaseKey>> leased : entry.getValue().entrySet()) {
                if (!hasCompletePhysicalCoverage(entry.getKey(), Collections.singleton(leased.getKey()))) {
                    report.missingCoreChunks.add(entry.getKey() + ":" + leased.getKey().field_77276_a + ":"
                        + leased.getKey().field_77275_b);
                }
                for (ChunkLeaseKey owner : leased.getValue()) {
                    report.canonicalStateEntries.add("logical|" + entry.getKey() + "|" + leased.getKey().field_77276_a + "|"
                        + leased.getKey().field_77275_b + "|" + owner.getOwnerMod() + "|" + owner.getOwnerId() + "|"
                        + owner.getReason() + "|" + (owner.getPlayerOwner() == null ? "-" : owner.getPlayerOwner().toString()));
                }
            }
        }
    }

    /** Order-independent SHA-256 digest of the given entries. */
    public static String canonicalFingerprint(Collection<String> entries) {
        try {
            List<String> sorted = new ArrayList<>(entries);
            Collections.sort(sorted);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String entry : sorted) {
                digest.update(entry.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) '\n');
            }
            StringBuilder result = new StringBuilder();
            // Masking with 0xff keeps negative bytes from sign-extending, and %02x pads, so byte
            // 0x0a becomes "0a".
            for (byte value : digest.digest()) result.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    /**
     * Returns the first tracked ticket whose chunk list is below its maximum depth; otherwise
     * requests a new NORMAL ticket, marks it with CORE_TICKET and adds it to the pool. Returns
     * null when Forge grants no ticket.
     */
    private ForgeChunkManager.Ticket ticketWithCapacity(WorldServer world) {
        int dim = world.field_73011_w.getDimension();
        List<ForgeChunkManager.Ticket> worldTickets = tickets.computeIfAbsent(dim, ignored -> new ArrayList<>());
        for (ForgeChunkManager.Ticket ticket : worldTickets) {
            if (ticket.getChunkList().size() < ticket.getMaxChunkListDepth()) return ticket;
        }
        ForgeChunkManager.Ticket ticket = ForgeChunkManager.requestTicket(KozemCore.instance, world,
            ForgeChunkManager.Type.NORMAL);
        if (ticket != null) {
            ticket.getModData().func_74757_a(CORE_TICKET, true);
            worldTickets.add(ticket);
        }
        return ticket;
    }

    /**
     * Both maps are cleared even when no ticket is mapped, in which case nothing is unforced. A
     * ticket left with no chunks is released and dropped from the pool, so the pool holds only
     * tickets that still force something.
     */
    private void unforcePhysical(PhysicalChunk physical) {
        ForgeChunkManager.Ticket ticket = ticketByChunk.remove(physical);
        recoveredUntil.remove(physical);
        if (ticket == null) return;
        ForgeChunkManager.unforceChunk(ticket, physical.chunk);
        if (ticket.getChunkList().isEmpty()) {
            ForgeChunkManager.releaseTicket(ticket);
            List<ForgeChunkManager.Ticket> worldTickets = tickets.get(physical.dimension);
            if (worldTickets != null) worldTickets.remove(ticket);
        }
    }

    @Override
    public synchronized void ticketsLoaded(List<ForgeChunkManager.Ticket> loaded, World world) {
        if (world.field_72995_K) return;
        int dim = world.field_73011_w.getDimension();
        List<ForgeChunkManager.Ticket> accepted = tickets.computeIfAbsent(dim, ignored -> new ArrayList<>());
        for (ForgeChunkManager.Ticket ticket : loaded) {
            NBTTagCompound data = ticket.getModData();
            if (!data.func_74767_n(CORE_TICKET)) {
                // Only tickets marked as Kozem core tickets are kept; all others are released.
                ForgeChunkManager.releaseTicket(ticket);
                continue;
            }
            accepted.add(ticket);
            for (ChunkPos chunk : ticket.getChunkList()) {
                PhysicalChunk physical = new PhysicalChunk(dim, chunk);
                ticketByChunk.put(physical, ticket);
                // The deadline is relative to the current counter: loaded at tick 1000, the chunk
                // can be unforced from tick 1200.
                recoveredUntil.put(physical, serverTick + RECOVERY_GRACE_TICKS);
                ForgeChunkManager.forceChunk(ticket, chunk);
            }
        }
        if (world instanceof WorldServer) restoreCarryovers((WorldServer)world);
    }

    @SubscribeEvent
    public synchronized void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        serverTick++;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server != null) for (WorldServer world : server.field_71305_c) {
            if (world != null && !restoredCarryoverDimensions.contains(world.field_73011_w.getDimension())) {
                restoreCarryovers(world);
            }
        }
        // Recovered chunks are forced only for a grace period; once it expires
        // without a logical lease, the chunk is unforced again.
        List<PhysicalChunk> expired = new ArrayList<>();
        for (Map.Entry<PhysicalChunk, Long> entry : recoveredUntil.entrySet()) {
            // A chunk that is still leased at its deadline keeps its entry and is checked again on
            // every tick.
            if (entry.getValue() <= serverTick && !book.isLeased(entry.getKey().dimension, entry.getKey().chunk)) {
                expired.add(entry.getKey());
            }
        }
        for (PhysicalChunk physical : expired) unforcePhysical(physical);
    }

    @SubscribeEvent
    public synchronized void worldUnload(WorldEvent.Unload event) {
        if (event.getWorld().field_72995_K) return;
        int dim = event.getWorld().field_73011_w.getDimension();
        book.clearDimension(dim);
        tickets.remove(dim);
        ticketByChunk.keySet().removeIf(key -> key.dimension == dim);
        recoveredUntil.keySet().removeIf(key -> key.dimension == dim);
        restoredCarryoverDimensions.remove(dim);
    }

    /**
     * Resets all runtime state, including the shutdown flag and tick counter, without touching
     * Forge tickets or saved carryovers.
     */
    public synchronized void clearRuntimeState() {
        book.clear();
        tickets.clear();
        ticketByChunk.clear();
        recoveredUntil.clear();
        restoredCarryoverDimensions.clear();
        restoringPersistedLeases = false;
        serverStopping = false;
        serverTick = 0;
    }

    /**
     * Map key pairing a dimension with a chunk; equal when both match, hashed as 31 times the
     * dimension plus the chunk's hash.
     */
    private static final class PhysicalChunk {
        final int dimension;
        final ChunkPos chunk;
        PhysicalChunk(int dimension, ChunkPos chunk) { this.dimension = dimension; this.chunk = chunk; }
        @Override public boolean equals(Object other) {
            return other instanceof PhysicalChunk
                && dimension == ((PhysicalChunk)other).dimension && chunk.equals(((PhysicalChunk)other).chunk);
        }
        @Override public int hashCode() { return 31 * dimension + chunk.hashCode(); }
    }
}
