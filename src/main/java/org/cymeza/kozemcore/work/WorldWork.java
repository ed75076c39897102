package org.cymeza.kozemcore.work;

import net.minecraft.world.WorldServer;

/** Re-entrant bounded work, run in slices by the scheduler while it stays valid. */
public interface WorldWork {
    /**
     * Must be unique within its dimension, or a submit is ignored.
     */
    String id();
    int dimension();
    WorkResult run(WorldServer world, int operationBudget);
    /**
     * Checked before every slice; false drops the work.
     */
    boolean isValid(WorldServer world);
}
