/*
 * Answers typed entity-in-box queries for a world, either sending them straight to the world or
 * serving them from a per-world SpatialQueryCache. Queries go straight to the world when no
 * migration is active for that world. Cached results are keyed by entity type plus exact box
 * bounds, and an entry is reused while it is no more than maxAgeTicks older than the value of
 * world.func_82737_E(), which is passed as the current tick. Both public methods lock the class,
 * so creating and dropping a world's cache cannot interleave.
 */
package org.cymeza.kozemcore.spatial;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;

import org.cymeza.kozemcore.migration.RuntimeMigrationState;

/** Tick-bounded entity query cache, kept per world while a migration is active. */
public final class KozemSpatialQueries {
    /**
     * WeakHashMap keys let a World that is otherwise unreachable lose its entry to the garbage
     * collector, so the cache map does not hold worlds alive by itself.
     */
    private static final Map<World, SpatialQueryCache> WORLD_CACHES = new WeakHashMap<World, SpatialQueryCache>();

    private KozemSpatialQueries() {
    }

    public static synchronized <T extends Entity> List<T> entities(final World world,
                                                                   final Class<T> type,
                                                                   final AxisAlignedBB box,
                                                                   final long maxAgeTicks) {
        // With no active migration, no cache is created or consulted, and every call queries the
        // world afresh.
        if (!RuntimeMigrationState.isActive(world)) {
            return world.func_72872_a(type, box);
        }

        SpatialQueryCache cache = WORLD_CACHES.get(world);

        if (cache == null) {
            cache = new SpatialQueryCache();
            WORLD_CACHES.put(world, cache);
        }

        // A new key is built per call. Equal class and bit-identical bounds land on the same
        // entry, so a box that differs by any amount is a separate entry.
        final QueryKey key = new QueryKey(type, box);

        // The loader lambda runs only on a miss or a stale entry. A hit returns the same list
        // instance to every caller, which is why cached lists must not be mutated.
        return cache.get(key, world.func_82737_E(), maxAgeTicks,
                         () -> world.func_72872_a(type, box));
    }

    public static synchronized void clear(final World world) {
        WORLD_CACHES.remove(world);
    }

    private static final class QueryKey {
        private final Class<?> type;
        private final long[] bounds;

        QueryKey(final Class<?> type, final AxisAlignedBB box) {
            this.type = type;
            // Raw bit patterns are compared rather than double values, so 0.0 and -0.0 make
            // different keys, while NaN bounds still equal each other and hash consistently.
            this.bounds = new long[] {
                    Double.doubleToLongBits(box.field_72340_a),
                    Double.doubleToLongBits(box.field_72338_b),
                    Double.doubleToLongBits(box.field_72339_c),
                    Double.doubleToLongBits(box.field_72336_d),
                    Double.doubleToLongBits(box.field_72337_e),
                    Double.doubleToLongBits(box.field_72334_f)
            };
        }

        @Override
        public boolean equals(final Object other) {
            // Types are compared by identity, so a query for a subclass never shares an entry with
            // one for its superclass.
            return other instanceof QueryKey
                    && this.type == ((QueryKey) other).type
                    && Arrays.equals(this.bounds, ((QueryKey) other).bounds);
        }

        @Override
        public int hashCode() {
            return 31 * this.type.hashCode() + Arrays.hashCode(this.bounds);
        }
    }
}
