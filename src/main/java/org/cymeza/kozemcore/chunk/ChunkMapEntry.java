/*
 * One row of the chunk map, either a claimed or a loaded chunk, with null source and owner stored
 * as empty strings.
 */
package org.cymeza.kozemcore.chunk;

public final class ChunkMapEntry {
    public enum Kind { CLAIMED, LOADED }

    public final int dimension;
    public final int chunkX;
    public final int chunkZ;
    public final Kind kind;
    public final String source;
    public final String owner;

    public ChunkMapEntry(int dimension, int chunkX, int chunkZ, Kind kind,
                         String source, String owner) {
        this.dimension = dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.kind = kind;
        this.source = source == null ? "" : source;
        this.owner = owner == null ? "" : owner;
    }

    /**
     * KozemChunkClientState compares snapshots through this string; a colon inside source or owner
     * can make two different entries produce the same key.
     */
    public String key() {
        return dimension + ":" + chunkX + ":" + chunkZ + ":" + kind + ":" + source + ":" + owner;
    }
}
