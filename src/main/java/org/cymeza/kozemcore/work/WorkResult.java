/*
 * The outcome of one work slice, holding the operations it used (never negative), whether it
 * finished and whether it advanced. The three factories cover the allowed mixes, and complete
 * always implies progress.
 */
package org.cymeza.kozemcore.work;

/** Result of one bounded world-work slice. */
public final class WorkResult {
    public final int operationsUsed;
    public final boolean complete;
    public final boolean madeProgress;

    private WorkResult(final int operationsUsed, final boolean complete, final boolean madeProgress) {
        if (operationsUsed < 0) throw new IllegalArgumentException("operationsUsed cannot be negative");
        this.operationsUsed = operationsUsed;
        this.complete = complete;
        this.madeProgress = madeProgress;
    }

    public static WorkResult progress(final int used) { return new WorkResult(used, false, true); }
    /**
     * Not complete and no progress, yet the scheduler still requeues such work for its next turn.
     */
    public static WorkResult waiting(final int used) { return new WorkResult(used, false, false); }
    public static WorkResult complete(final int used) { return new WorkResult(used, true, true); }
}
