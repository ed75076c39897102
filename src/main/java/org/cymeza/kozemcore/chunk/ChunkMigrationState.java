/*
 * Persists chunk lease carryovers as world saved data, one record per save that holds entries for
 * every dimension. The static helpers resolve the overworld's map storage when the server exposes
 * it, so every dimension reads and writes the same record. func_76184_a rebuilds the list from NBT
 * with defaults for older entries, func_189551_b writes it back, and replaceDimensionCarryovers
 * swaps one dimension's entries and marks the record dirty.
 */
package org.cymeza.kozemcore.chunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;

/** World saved data holding chunk lease carryovers, stored in the overworld's storage. */
public final class ChunkMigrationState extends WorldSavedData {
    public static final String DATA_NAME = "kozemcore_chunk_migration";

    public enum Mode { ACTIVE }

    /**
     * Fills gaps on construction: a null mod becomes "unknown", a null or empty id becomes
     * "legacy:" plus the coordinates (dimension -1, x 3, z -7 gives "legacy:-1:3:-7"), and a null
     * or empty reason becomes "persistent-lease".
     */
    public static final class Carryover {
        public final int dimension;
        public final int x;
        public final int z;
        public final String ownerMod;
        public final String ownerId;
        public final String reason;
        public final UUID playerOwner;

        public Carryover(int dimension, int x, int z, String ownerMod,
                         String ownerId, String reason, UUID playerOwner) {
            this.dimension = dimension;
            this.x = x;
            this.z = z;
            this.ownerMod = ownerMod == null ? "unknown" : ownerMod;
            this.ownerId = ownerId == null || ownerId.isEmpty()
                    ? "legacy:" + dimension + ':' + x + ':' + z : ownerId;
            this.reason = reason == null || reason.isEmpty() ? "persistent-lease" : reason;
            this.playerOwner = playerOwner;
        }
    }

    private final List<Carryover> carryovers = new ArrayList<>();

    public ChunkMigrationState() {
        super(DATA_NAME);
    }

    /**
     * MapStorage creates saved data through a String constructor when it loads the record from
     * disk.
     */
    public ChunkMigrationState(String name) {
        super(name);
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Cleared first so that reading into an existing instance replaces the list instead of
        // appending duplicates.
        carryovers.clear();
        // Tag type 10 selects compound entries; other entry types are skipped by the list read.
        NBTTagList list = nbt.func_150295_c("carryovers", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            // NBT getString yields "" for a missing key, so an absent ownerMod arrives here as ""
            // and stays "" rather than becoming "unknown".
            String ownerMod = entry.func_74779_i("ownerMod");
            // Type 8 is the string tag; an entry without a string ownerId gets the
            // coordinate-based legacy id. A missing reason becomes "legacy-rftools-carryover",
            // while a present but empty one falls through to the constructor's "persistent-lease".
            String ownerId = entry.func_150297_b("ownerId", 8)
                    ? entry.func_74779_i("ownerId")
                    : "legacy:" + entry.func_74762_e("dimension") + ':'
                    + entry.func_74762_e("x") + ':' + entry.func_74762_e("z");
            String reason = entry.func_150297_b("reason", 8)
                    ? entry.func_74779_i("reason") : "legacy-rftools-carryover";
            UUID playerOwner = null;
            if (entry.func_150297_b("playerOwner", 8)) {
                // A malformed UUID string is dropped and the carryover is kept with no player
                // owner.
                try { playerOwner = UUID.fromString(entry.func_74779_i("playerOwner")); }
                catch (IllegalArgumentException ignored) { playerOwner = null; }
            }
            carryovers.add(new Carryover(
                    entry.func_74762_e("dimension"), entry.func_74762_e("x"),
                    entry.func_74762_e("z"), ownerMod, ownerId, reason, playerOwner));
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74778_a("mode", Mode.ACTIVE.name());
        NBTTagList list = new NBTTagList();
        for (Carryover carryover : carryovers) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74768_a("dimension", carryover.dimension);
            entry.func_74768_a("x", carryover.x);
            entry.func_74768_a("z", carryover.z);
            entry.func_74778_a("ownerMod", carryover.ownerMod);
            entry.func_74778_a("ownerId", carryover.ownerId);
            entry.func_74778_a("reason", carryover.reason);
            // Omitted when null; the reader treats a missing key as no player owner.
            if (carryover.playerOwner != null) {
                entry.func_74778_a("playerOwner", carryover.playerOwner.toString());
            }
            list.func_74742_a(entry);
        }
        nbt.func_74782_a("carryovers", list);
        return nbt;
    }

    public static Mode get(WorldServer world) { return Mode.ACTIVE; }

    public static List<Carryover> carryovers(WorldServer world, int dimension) {
        List<Carryover> result = new ArrayList<>();
        for (Carryover carryover : carryovers(world)) {
            if (carryover.dimension == dimension) result.add(carryover);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns a detached copy, so changes must go through replaceDimensionCarryovers; with no
     * storage or no saved record the result is empty.
     */
    public static List<Carryover> carryovers(WorldServer world) {
        MapStorage storage = storage(world);
        if (storage == null) return Collections.emptyList();
        ChunkMigrationState data = (ChunkMigrationState) storage.func_75742_a(
                ChunkMigrationState.class, DATA_NAME);
        if (data == null) return Collections.emptyList();
        return Collections.unmodifiableList(new ArrayList<>(data.carryovers));
    }

    public static void replaceDimensionCarryovers(WorldServer world, int dimension,
                                                  Collection<Carryover> carryovers) {
        MapStorage storage = storage(world);
        if (storage == null) return;
        ChunkMigrationState data = (ChunkMigrationState) storage.func_75742_a(
                ChunkMigrationState.class, DATA_NAME);
        // On first write the record is created and registered with the storage so the next world
        // save includes it.
        if (data == null) {
            data = new ChunkMigrationState(DATA_NAME);
            storage.func_75745_a(DATA_NAME, data);
        }
        // Replaces every stored entry for this dimension; entries in the argument for other
        // dimensions are ignored, and an empty collection clears the dimension.
        data.carryovers.removeIf(existing -> existing.dimension == dimension);
        for (Carryover entry : carryovers) {
            if (entry.dimension == dimension) data.carryovers.add(entry);
        }
        // Marks the record dirty so MapStorage writes it on the next save.
        data.func_76185_a();
    }

    public static MapStorage storage(WorldServer world) {
        if (world == null) return null;
        // Uses dimension 0 when the server can supply it and falls back to the given world's own
        // storage when the server is null or the overworld is not loaded.
        WorldServer overworld = world.func_73046_m() == null
                ? null : world.func_73046_m().func_71218_a(0);
        return (overworld == null ? world : overworld).func_175693_T();
    }
}
