/*
 * Holds at most one KozemStructureSpec per id in a single shared instance, iterated in
 * first-registration order. register returns the stored spec when an equal one is already present
 * and throws when a differing one is, while replace overwrites without any check. Every method
 * locks the instance.
 */
package org.cymeza.kozemcore.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Structure definition registry keyed by structure id; conflicting registrations are rejected. */
public final class KozemStructureRegistry {
    public static final KozemStructureRegistry INSTANCE = new KozemStructureRegistry();

    private final Map<String, KozemStructureSpec> structures = new LinkedHashMap<String, KozemStructureSpec>();

    private KozemStructureRegistry() {
    }

    public synchronized KozemStructureSpec register(final KozemStructureSpec structure) {
        if (structure == null) throw new IllegalArgumentException("structure is required");
        // putIfAbsent leaves the stored spec untouched. An equal re-registration therefore returns
        // the earlier instance, so all callers share one object.
        final KozemStructureSpec previous = this.structures.putIfAbsent(structure.id(), structure);
        if (previous != null && !previous.equals(structure)) throw new IllegalStateException("conflicting structure definition for " + structure.id());
        return previous == null ? structure : previous;
    }

    public synchronized KozemStructureSpec replace(final KozemStructureSpec structure) {
        if (structure == null) throw new IllegalArgumentException("structure is required");
        // Replacing an existing id keeps that id's original position in iteration order.
        this.structures.put(structure.id(), structure);
        return structure;
    }

    public synchronized KozemStructureSpec get(final String id) {
        return this.structures.get(id);
    }

    public synchronized Collection<KozemStructureSpec> all() {
        // Returns a snapshot, so later registrations or clears do not show up in a collection
        // already handed out.
        return Collections.unmodifiableList(new ArrayList<KozemStructureSpec>(this.structures.values()));
    }

    public synchronized void clear() {
        this.structures.clear();
    }
}
