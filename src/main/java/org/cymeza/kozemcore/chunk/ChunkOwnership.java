/*
 * Viewing needs a known owner: a null owner hides the chunk even from admins, admins see every
 * owned chunk, and others see only chunks whose owner exactly equals them, case-sensitively for
 * the string form.
 */
package org.cymeza.kozemcore.chunk;

import java.util.UUID;

public final class ChunkOwnership {
    private ChunkOwnership() {}

    public static boolean canView(UUID viewer, boolean admin, UUID owner) {
        return owner != null && (admin || owner.equals(viewer));
    }

    public static boolean canView(String viewer, boolean admin, String owner) {
        return owner != null && (admin || owner.equals(viewer));
    }
}
