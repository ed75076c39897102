/*
 * Reference-counts chunk leases in nested maps of dimension to chunk to owner key to count.
 * acquire and release return true only at the zero-to-one and one-to-zero transitions, and callers
 * use that to toggle physical forced loading. release prunes emptied owner and chunk maps, so a
 * chunk is leased exactly when its key is present. Insertion-ordered maps keep snapshot and
 * chunksFor results in the order leases were first taken.
 */
package org.cymeza.kozemcore.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.math.ChunkPos;

/**
 * In-memory reference table of which owners currently lease each chunk, with a
 * reference count per owner.
 *
 * <p>Physical forced loading only toggles at zero-to-one and one-to-zero.</p>
 */
public final class ChunkLeaseBook {
    /**
     * Invariant: no chunk map or owner map is left empty, because acquire always inserts an owner
     * and release prunes what it empties.
     */
    private final Map<Integer, Map<ChunkPos, Map<ChunkLeaseKey, Integer>>> dimensions = new LinkedHashMap<>();

    /** Returns true when this is the first lease on the chunk. */
    public boolean acquire(int dimension, ChunkPos chunk, ChunkLeaseKey owner) {
        Map<ChunkPos, Map<ChunkLeaseKey, Integer>> byChunk = dimensions.computeIfAbsent(
                dimension, ignored -> new LinkedHashMap<>());
        Map<ChunkLeaseKey, Integer> owners = byChunk.computeIfAbsent(
                chunk, ignored -> new LinkedHashMap<>());
        // Checked before the put so only the very first owner reports true; for example A
        // acquiring twice returns true then false, and a later B acquire returns false.
        boolean firstPhysicalLease = owners.isEmpty();
        // A repeated acquire by the same owner raises its count, so that owner needs the same
        // number of releases before the chunk frees.
        owners.put(owner, owners.getOrDefault(owner, 0) + 1);
        return firstPhysicalLease;
    }

    /** Returns true when the last lease on the chunk was released. */
    public boolean release(int dimension, ChunkPos chunk, ChunkLeaseKey owner) {
        Map<ChunkPos, Map<ChunkLeaseKey, Integer>> byChunk = dimensions.get(dimension);
        // Releasing a dimension, chunk or owner that holds no lease is a no-op returning false, so
        // extra releases cannot drive a count below zero.
        if (byChunk == null) return false;
        Map<ChunkLeaseKey, Integer> owners = byChunk.get(chunk);
        if (owners == null) return false;
        Integer count = owners.get(owner);
        if (count == null) return false;
        // For example a count of 2 becomes 1 and the method returns false; a count of 1 removes
        // the owner and returns true only if no other owner remains.
        if (count > 1) owners.put(owner, count - 1); else owners.remove(owner);
        boolean lastPhysicalLease = owners.isEmpty();
        if (lastPhysicalLease) byChunk.remove(chunk);
        if (byChunk.isEmpty()) dimensions.remove(dimension);
        return lastPhysicalLease;
    }

    /**
     * Acquires the newly added chunks before releasing the removed ones.  Chunks
     * present in both sets are left untouched.
     */
    public Transition transfer(int dimension, Set<ChunkPos> source, Set<ChunkPos> destination, ChunkLeaseKey owner) {
        // Set differences by chunk: source {a,b} and destination {b,c} gives added {c} and removed
        // {a}, leaving b's count unchanged. The acquire and release results are discarded, so the
        // Transition lists every added or removed chunk, including ones that another owner keeps
        // leased; callers must check isLeased before toggling loading.
        Set<ChunkPos> added = new LinkedHashSet<>(destination);
        added.removeAll(source);
        Set<ChunkPos> removed = new LinkedHashSet<>(source);
        removed.removeAll(destination);
        for (ChunkPos chunk : added) acquire(dimension, chunk, owner);
        for (ChunkPos chunk : removed) release(dimension, chunk, owner);
        return new Transition(added, removed);
    }

    public boolean isLeased(int dimension, ChunkPos chunk) {
        Map<ChunkPos, Map<ChunkLeaseKey, Integer>> byChunk = dimensions.get(dimension);
        return byChunk != null && byChunk.containsKey(chunk);
    }

    /**
     * Returns 0 when the dimension, chunk or owner has no entry.
     */
    public int ownerReferences(int dimension, ChunkPos chunk, ChunkLeaseKey owner) {
        Map<ChunkPos, Map<ChunkLeaseKey, Integer>> byChunk = dimensions.get(dimension);
        if (byChunk == null || !byChunk.containsKey(chunk)) return 0;
        return byChunk.get(chunk).getOrDefault(owner, 0);
    }

    /**
     * Scans only the given dimension and returns an unmodifiable copy, so later lease changes do
     * not show up in it.
     */
    public Set<ChunkPos> chunksFor(int dimension, ChunkLeaseKey owner) {
        Map<ChunkPos, Map<ChunkLeaseKey, Integer>> byChunk = dimensions.get(dimension);
        if (byChunk == null) return Collections.emptySet();
        Set<ChunkPos> result = new LinkedHashSet<>();
        for (Map.Entry<ChunkPos, Map<ChunkLeaseKey, Integer>> entry : byChunk.entrySet()) {
            if (entry.getValue().containsKey(owner)) result.add(entry.getKey());
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Reference counts are dropped; the copies are detached, so callers can read them while the
     * book keeps changing.
     */
    public Map<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> snapshot() {
        Map<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> result = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<ChunkPos, Map<ChunkLeaseKey, Integer>>> dimension : dimensions.entrySet()) {
            Map<ChunkPos, Set<ChunkLeaseKey>> chunks = new LinkedHashMap<>();
            for (Map.Entry<ChunkPos, Map<ChunkLeaseKey, Integer>> entry : dimension.getValue().entrySet()) {
                chunks.put(entry.getKey(), new LinkedHashSet<>(entry.getValue().keySet()));
            }
            result.put(dimension.getKey(), chunks);
        }
        return result;
    }

    /**
     * Updates the metadata stored for an existing identity without changing its
     * reference count.
     */
    public void refreshKeyMetadata(ChunkLeaseKey updated) {
        // Owner equality ignores the player owner, so remove(updated) finds the stored key with
        // the old metadata, and the put stores the new key object with the old count. A plain put
        // would keep the old key object; the re-insert also moves the owner to the end of the
        // chunk's iteration order.
        for (Map<ChunkPos, Map<ChunkLeaseKey, Integer>> chunks : dimensions.values()) {
            for (Map<ChunkLeaseKey, Integer> owners : chunks.values()) {
                Integer references = owners.remove(updated);
                if (references != null) {
                    owners.put(updated, references);
                }
            }
        }
    }

    public void clear() {
        dimensions.clear();
    }

    /**
     * Drops every count in the dimension at once without reporting which chunks lost their last
     * lease.
     */
    public void clearDimension(int dimension) {
        dimensions.remove(dimension);
    }

    /**
     * Immutable record of the chunks a transfer added and removed for one owner.
     */
    public static final class Transition {
        public final Set<ChunkPos> acquiredBeforeRelease;
        public final Set<ChunkPos> releasedAfterAcquire;

        Transition(Set<ChunkPos> acquired, Set<ChunkPos> released) {
            this.acquiredBeforeRelease = Collections.unmodifiableSet(acquired);
            this.releasedAfterAcquire = Collections.unmodifiableSet(released);
        }
    }
}
