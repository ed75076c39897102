/*
 * Immutable lease-owner identity whose equality and hash use only mod, id and reason, with the
 * player owner carried as extra metadata. Two keys that differ only in player owner therefore
 * count as one owner in ChunkLeaseBook, which refreshKeyMetadata relies on to swap metadata in
 * place.
 */
package org.cymeza.kozemcore.chunk;

import java.util.Objects;
import java.util.UUID;

/** Identity of a logical chunk lease owner; the player owner is not part of equality. */
public final class ChunkLeaseKey {
    private final String ownerMod;
    private final String ownerId;
    private final String reason;
    private final UUID playerOwner;

    public ChunkLeaseKey(String ownerMod, String ownerId, String reason) {
        this(ownerMod, ownerId, reason, null);
    }

    public ChunkLeaseKey(String ownerMod, String ownerId, String reason, UUID playerOwner) {
        this.ownerMod = required(ownerMod, "ownerMod");
        this.ownerId = required(ownerId, "ownerId");
        this.reason = required(reason, "reason");
        this.playerOwner = playerOwner;
    }

    /**
     * Rejects null, empty and whitespace-only values but stores the value untrimmed, so "a" and "
     * a" are different owners.
     */
    private static String required(String value, String name) {
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException(name + " is required");
        return value;
    }

    public String getOwnerMod() { return ownerMod; }
    public String getOwnerId() { return ownerId; }
    public String getReason() { return reason; }
    public UUID getPlayerOwner() { return playerOwner; }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChunkLeaseKey)) return false;
        ChunkLeaseKey that = (ChunkLeaseKey) other;
        return ownerMod.equals(that.ownerMod)
                && ownerId.equals(that.ownerId)
                && reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ownerMod, ownerId, reason);
    }

    @Override
    public String toString() {
        // Colon-joined for display; parts that contain colons can make two different keys print
        // the same.
        return ownerMod + ':' + ownerId + ':' + reason;
    }
}
