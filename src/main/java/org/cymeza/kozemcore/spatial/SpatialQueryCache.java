/*
 * Memoizes loader results per key, stamping each result with the tick it was loaded at and
 * reloading once the stamp is too old. Entries are only replaced or removed wholesale by clear,
 * never evicted one at a time.
 */
package org.cymeza.kozemcore.spatial;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Tick-bounded result cache. Callers must not mutate a cached list. */
public final class SpatialQueryCache {
    private final Map<Object, Entry<?>> entries = new LinkedHashMap<Object, Entry<?>>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(final Object key,
                                   final long currentTick,
                                   final long maxAgeTicks,
                                   final Supplier<T> loader) {
        final Entry<?> existing = this.entries.get(key);
        // Worked example: an entry loaded at tick 100 with maxAgeTicks 0 is reused only at tick
        // 100, and at tick 101 the check is 1 > 0, so it reloads. A negative maxAgeTicks always
        // reloads, and the unchecked cast relies on callers using one result type per key.
        if (existing != null && currentTick - existing.tick <= maxAgeTicks) return (T) existing.value;
        final T value = loader.get();
        // Overwrites a stale entry in place. Re-putting an existing key keeps its original
        // LinkedHashMap position.
        this.entries.put(key, new Entry<T>(currentTick, value));
        return value;
    }

    public synchronized void clear() {
        this.entries.clear();
    }

    private static final class Entry<T> {
        final long tick;
        final T value;

        Entry(final long tick, final T value) {
            this.tick = tick;
            this.value = value;
        }
    }
}
