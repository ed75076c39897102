package org.cymeza.kozemcore.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.cymeza.kozemcore.chunk.KozemChunkLeaseService;

/**
 * Audits, activates and rolls back the runtime migration. The machines are the tile entities of
 * the loaded worlds; activation is refused when switching the mode changes any machine's NBT.
 */
public final class RuntimeSafetyAudit {
    private RuntimeSafetyAudit() {}

    public static final class Report {
        public final RuntimeMigrationState.Mode mode;
        public final String fingerprint;
        /** Machine to reason, in the order found. */
        public final Map<String, String> changes;
        public final boolean automaticallyRolledBack;
        private final String action;
        private final int machines;

        private Report(String action, RuntimeMigrationState.Mode mode, Map<String, NBTTagCompound> machines,
                Map<String, String> changes, boolean automaticallyRolledBack) {
            this.action = action;
            this.mode = mode;
            this.machines = machines.size();
            this.changes = Collections.unmodifiableMap(changes);
            this.automaticallyRolledBack = automaticallyRolledBack;
            List<String> entries = new ArrayList<>();
            entries.add("mode|" + mode);
            for (Map.Entry<String, NBTTagCompound> machine : machines.entrySet()) {
                entries.add("machine|" + machine.getKey() + "|" + machine.getValue());
            }
            this.fingerprint = KozemChunkLeaseService.canonicalFingerprint(entries);
        }

        public String summary() {
            return "runtime " + action + " [" + mode + "]: " + machines + " machine(s), " + changes.size()
                + " changed machine(s)";
        }
    }

    /** Reports the mode and the machines; changes nothing. */
    public static Report audit(MinecraftServer server) {
        WorldServer overworld = overworld(server);
        return new Report("audit", RuntimeMigrationState.get(overworld), machines(server),
            new LinkedHashMap<>(), false);
    }

    /**
     * Writes every machine, switches to ACTIVE and writes them again at once. A machine whose NBT
     * differs, or that came or went, is listed and the mode returns to LEGACY.
     */
    public static Report activate(MinecraftServer server) {
        WorldServer overworld = overworld(server);
        Map<String, NBTTagCompound> before = machines(server);
        RuntimeMigrationState.set(overworld, RuntimeMigrationState.Mode.ACTIVE);
        Map<String, NBTTagCompound> after = machines(server);
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, NBTTagCompound> machine : before.entrySet()) {
            NBTTagCompound now = after.get(machine.getKey());
            if (now == null) changes.put(machine.getKey(), "machine disappeared on activation");
            else if (!now.equals(machine.getValue())) changes.put(machine.getKey(), "NBT changed on activation");
        }
        for (String machine : after.keySet()) {
            if (!before.containsKey(machine)) changes.put(machine, "machine appeared on activation");
        }
        if (changes.isEmpty()) return new Report("activate", RuntimeMigrationState.Mode.ACTIVE, after, changes, false);
        RuntimeMigrationState.set(overworld, RuntimeMigrationState.Mode.LEGACY);
        return new Report("activate", RuntimeMigrationState.Mode.LEGACY, machines(server), changes, true);
    }

    /** Returns to LEGACY; no machine is rewritten. */
    public static Report rollback(MinecraftServer server) {
        WorldServer overworld = overworld(server);
        RuntimeMigrationState.set(overworld, RuntimeMigrationState.Mode.LEGACY);
        return new Report("rollback", RuntimeMigrationState.Mode.LEGACY, machines(server), new LinkedHashMap<>(), false);
    }

    private static WorldServer overworld(MinecraftServer server) {
        WorldServer overworld = server.func_71218_a(0);
        if (overworld == null) throw new IllegalStateException("Overworld is unavailable");
        return overworld;
    }

    /** Each tile entity of a loaded world, keyed by dimension and position, with its NBT. */
    private static Map<String, NBTTagCompound> machines(MinecraftServer server) {
        Map<String, NBTTagCompound> machines = new LinkedHashMap<>();
        for (WorldServer world : server.field_71305_c) {
            if (world == null) continue;
            for (TileEntity tile : new ArrayList<>(world.field_147482_g)) {
                BlockPos pos = tile.func_174877_v();
                machines.put(world.field_73011_w.getDimension() + ":" + pos.func_177958_n() + ":" + pos.func_177956_o()
                    + ":" + pos.func_177952_p(), tile.func_189515_b(new NBTTagCompound()));
            }
        }
        return machines;
    }
}
