/*
 * Describes a structure as an id plus a fixed list of StructureBlocks at relative positions,
 * created only through Builder. Builder rejects blank ids, two blocks at one position and empty
 * structures. layers regroups blocks by func_177956_o in a sorted order, and countsForLayer
 * tallies block-and-metadata pairs for one layer. Equality compares the id and the block list in
 * order, so the same blocks added in another order give unequal specs, which the registry's
 * register treats as a conflict.
 */
package org.cymeza.kozemcore.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.math.BlockPos;

/** Immutable, relative structure definition with deterministic layer iteration. */
public final class KozemStructureSpec {
    private final String id;
    private final List<StructureBlock> blocks;

    private KozemStructureSpec(final String id, final List<StructureBlock> blocks) {
        this.id = id;
        // The list is copied and wrapped, so neither the builder nor callers of blocks() can
        // change a built spec.
        this.blocks = Collections.unmodifiableList(new ArrayList<StructureBlock>(blocks));
    }

    public String id() { return this.id; }
    public List<StructureBlock> blocks() { return this.blocks; }

    /**
     * Builds a fresh map on each call from a sorted copy, leaving the stored block order as added.
     */
    public Map<Integer, List<StructureBlock>> layers() {
        final Map<Integer, List<StructureBlock>> result = new LinkedHashMap<Integer, List<StructureBlock>>();
        final List<StructureBlock> ordered = new ArrayList<StructureBlock>(this.blocks);
        // Sorting by func_177956_o, then func_177952_p, then func_177958_n makes the map keys
        // appear in ascending layer order and fixes the order within a layer regardless of
        // insertion order.
        ordered.sort(Comparator.comparingInt((StructureBlock structureBlock) -> structureBlock.relativePosition.func_177956_o())
                .thenComparingInt(structureBlock -> structureBlock.relativePosition.func_177952_p())
                .thenComparingInt(structureBlock -> structureBlock.relativePosition.func_177958_n()));
        for (final StructureBlock block : ordered) result.computeIfAbsent(block.relativePosition.func_177956_o(), ignored -> new ArrayList<StructureBlock>()).add(block);
        return result;
    }

    /**
     * Recomputes all layers and then picks one, returning an empty map for a layer with no blocks.
     * Example: two blocks with metadata 0 and one with metadata 1 of the same id give keys "id@0"
     * -> 2 and "id@1" -> 1, and metadata -1 yields "id@-1".
     */
    public Map<String, Integer> countsForLayer(final int y) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        final List<StructureBlock> layer = layers().get(y);
        if (layer == null) return counts;
        for (final StructureBlock block : layer) {
            final String key = block.block.toString() + '@' + block.metadata;
            counts.put(key, counts.getOrDefault(key, 0) + 1);
        }
        return counts;
    }

    public static Builder builder(final String id) { return new Builder(id); }

    @Override public boolean equals(final Object other) {
        return other instanceof KozemStructureSpec && this.id.equals(((KozemStructureSpec) other).id)
                && this.blocks.equals(((KozemStructureSpec) other).blocks);
    }

    @Override public int hashCode() { return 31 * this.id.hashCode() + this.blocks.hashCode(); }

    public static final class Builder {
        private final String id;
        /**
         * Keyed by relative position so duplicates are caught, while insertion order becomes the
         * spec's block order.
         */
        private final Map<BlockPos, StructureBlock> blocks = new LinkedHashMap<BlockPos, StructureBlock>();

        private Builder(final String id) {
            // Whitespace-only ids are rejected, but the id is stored untrimmed, so " a" and "a"
            // are different ids.
            if (id == null || id.trim().isEmpty()) throw new IllegalArgumentException("id is required");
            this.id = id;
        }

        public Builder add(final StructureBlock block) {
            // Each relative position may hold one block; a second add at it throws and keeps the first.
            if (this.blocks.putIfAbsent(block.relativePosition, block) != null) {
                throw new IllegalArgumentException("duplicate structure position " + block.relativePosition);
            }
            return this;
        }

        public KozemStructureSpec build() {
            if (this.blocks.isEmpty()) throw new IllegalStateException("structure cannot be empty");
            return new KozemStructureSpec(this.id, new ArrayList<StructureBlock>(this.blocks.values()));
        }
    }
}
