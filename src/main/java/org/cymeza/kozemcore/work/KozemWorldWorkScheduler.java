/*
 * Keeps a FIFO queue of WorldWork per dimension and, at the end of each server tick, runs the
 * queues of worlds with an active migration within a per-dimension operation budget. Work is
 * deduplicated by id within a dimension. runDimension gives each queued work at most one slice per
 * call in round-robin order, requeuing unfinished work at the back and dropping work that is no
 * longer valid. Queue state is touched only in synchronized methods.
 */
package org.cymeza.kozemcore.work;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.cymeza.kozemcore.migration.RuntimeMigrationState;

/** Per-dimension bounded world-work queue. */
public final class KozemWorldWorkScheduler {
    public static final KozemWorldWorkScheduler INSTANCE = new KozemWorldWorkScheduler();

    private final Map<Integer, Deque<WorldWork>> queues = new LinkedHashMap<Integer, Deque<WorldWork>>();
    /**
     * The per-dimension budget handed to runDimension on every server tick, 256 by default.
     */
    private int operationsPerDimensionTick = 256;

    private KozemWorldWorkScheduler() {
    }

    public synchronized void submit(final WorldWork work) {
        final Deque<WorldWork> queue = this.queues.computeIfAbsent(work.dimension(),
                ignored -> new ArrayDeque<WorldWork>());
        // A second submission with an id already queued in that dimension is ignored and the first
        // is kept.
        for (final WorldWork queued : queue) if (queued.id().equals(work.id())) return;
        queue.addLast(work);
    }

    public synchronized boolean cancel(final int dimension, final String id) {
        final Deque<WorldWork> queue = this.queues.get(dimension);
        // Removes every queued entry with that id and returns true if any was removed.
        return queue != null && queue.removeIf(work -> work.id().equals(id));
    }

    public synchronized int queued(final int dimension) {
        final Deque<WorldWork> queue = this.queues.get(dimension);
        return queue == null ? 0 : queue.size();
    }

    public synchronized int runDimension(final WorldServer world, final int budget) {
        final Deque<WorldWork> queue = this.queues.get(world.field_73011_w.getDimension());
        if (queue == null || queue.isEmpty() || budget <= 0) return 0;
        int usedTotal = 0;
        // visits is a snapshot of the queue size, so work requeued at the back is not run twice in
        // one call. Example: budget 256 with queue [A, B]: A uses 200 and is requeued, B gets 56,
        // and the loop ends.
        for (int visits = queue.size(); visits-- > 0 && usedTotal < budget && !queue.isEmpty();) {
            final WorldWork work = queue.removeFirst();
            // Invalid work is dropped without running and without using budget.
            if (!work.isValid(world)) continue;
            final WorkResult result = work.run(world, budget - usedTotal);
            // Clamping means work that reports more than it was offered counts only the remaining
            // budget, so usedTotal never exceeds budget.
            usedTotal += Math.min(result.operationsUsed, budget - usedTotal);
            // Both waiting and progress results are requeued, since madeProgress is not consulted
            // here.
            if (!result.complete) queue.addLast(work);
        }
        // Empty queues are removed so queued() returns 0 and the map holds only dimensions with
        // work.
        if (queue.isEmpty()) this.queues.remove(world.field_73011_w.getDimension());
        return usedTotal;
    }

    @SubscribeEvent
    public void serverTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        final MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        // Worlds without an active migration keep their queues untouched until the migration
        // becomes active.
        for (final WorldServer world : server.field_71305_c) if (RuntimeMigrationState.isActive(world))
            runDimension(world, this.operationsPerDimensionTick);
    }

    public synchronized void setOperationsPerDimensionTick(final int budget) {
        if (budget < 1) throw new IllegalArgumentException("budget must be positive");
        this.operationsPerDimensionTick = budget;
    }

    public synchronized void clear() {
        this.queues.clear();
    }
}
