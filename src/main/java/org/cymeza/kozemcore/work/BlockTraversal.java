/*
 * Walks positions outward from a set of starts in budgeted slices, visiting each position at most
 * once and keeping it only if the Acceptor takes it. The frontier deque starts sorted with the
 * highest func_177956_o first. Each accepted position pushes its func_177984_a neighbour to the
 * front, and its four horizontal neighbours and then its func_177977_b neighbour to the back.
 * Frontier and visited set persist across next calls, so each call resumes where the last stopped.
 */
package org.cymeza.kozemcore.work;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3i;

/** Bounded deterministic world traversal. */
public final class BlockTraversal {
    public interface Acceptor {
        boolean accepts(BlockPos position);
    }

    /**
     * A fixed array order keeps the neighbour order, and thus the walk, the same on every run.
     */
    private static final EnumFacing[] HORIZONTAL_ORDER = {
            EnumFacing.NORTH,
            EnumFacing.EAST,
            EnumFacing.WEST,
            EnumFacing.SOUTH
    };

    /**
     * Returns a new array each call, so a caller can reorder it without affecting others. This
     * class does not use it itself.
     */
    public static EnumFacing[] topFirstNeighborOrder() {
        return new EnumFacing[] {
            EnumFacing.NORTH,
            EnumFacing.EAST,
            EnumFacing.WEST,
            EnumFacing.SOUTH,
            EnumFacing.DOWN,
            EnumFacing.UP
        };
    }

    private final Deque<BlockPos> frontier = new ArrayDeque<BlockPos>();
    private final Set<BlockPos> visited = new HashSet<BlockPos>();
    private final Acceptor acceptor;

    public BlockTraversal(final Collection<BlockPos> starts, final Acceptor acceptor) {
        this.acceptor = acceptor;
        final List<BlockPos> ordered = new ArrayList<BlockPos>(starts);
        // reversed() applies only to the first key, so starts run descending on func_177956_o,
        // then ascending on func_177952_p and func_177958_n.
        ordered.sort(Comparator.comparingInt(Vec3i::func_177956_o).reversed()
                .thenComparingInt(Vec3i::func_177952_p)
                .thenComparingInt(Vec3i::func_177958_n));
        this.frontier.addAll(ordered);
    }

    public List<BlockPos> next(int budget) {
        final List<BlockPos> result = new ArrayList<BlockPos>();
        // The budget counts frontier pops, not accepted positions. Example: budget 3 with a
        // frontier of an already-visited position, a rejected one and an accepted one returns just
        // the last.
        while (budget-- > 0 && !this.frontier.isEmpty()) {
            final BlockPos current = this.frontier.removeFirst();
            // Positions are marked visited before the acceptor is asked, so a rejected position is
            // never offered to it again.
            if (!this.visited.add(current) || !this.acceptor.accepts(current)) continue;
            result.add(current);
            this.frontier.addFirst(current.func_177984_a());
            for (final EnumFacing facing : HORIZONTAL_ORDER) this.frontier.addLast(current.func_177972_a(facing));
            this.frontier.addLast(current.func_177977_b());
        }
        return result;
    }

    /**
     * Complete only when the frontier is empty. A frontier holding only already-visited positions
     * still reads incomplete until a next call drains it.
     */
    public boolean isComplete() { return this.frontier.isEmpty(); }
    public int visitedCount() { return this.visited.size(); }
}
