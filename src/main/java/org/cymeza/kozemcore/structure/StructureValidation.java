/*
 * An immutable snapshot of one validation run, holding how many positions were checked and copies
 * of the missing and wrong position lists. valid is true only when both lists are empty, so a run
 * where every position is missing reports checked 0 and invalid.
 */
package org.cymeza.kozemcore.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.math.BlockPos;

/** Deterministic missing/wrong-position result. */
public final class StructureValidation {
    public final int checked;
    public final List<BlockPos> missing;
    public final List<BlockPos> wrong;

    /**
     * Package-private, so only code in this package, such as the validator, creates results.
     */
    StructureValidation(final int checked, final List<BlockPos> missing, final List<BlockPos> wrong) {
        this.checked = checked;
        this.missing = Collections.unmodifiableList(new ArrayList<BlockPos>(missing));
        this.wrong = Collections.unmodifiableList(new ArrayList<BlockPos>(wrong));
    }

    public boolean valid() { return this.missing.isEmpty() && this.wrong.isEmpty(); }
}
