package org.cymeza.kozemcore.migration;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;

import org.cymeza.kozemcore.chunk.ChunkMigrationState;

/** World saved data holding the runtime migration mode, one record in the overworld's storage. */
public final class RuntimeMigrationState extends WorldSavedData {
    public static final String DATA_NAME = "kozemcore_runtime_migration";

    /** LEGACY until activated; installing the mod activates nothing. */
    public enum Mode { LEGACY, ACTIVE }

    private Mode mode = Mode.LEGACY;

    public RuntimeMigrationState(String name) {
        super(name);
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Anything but a saved ACTIVE reads as LEGACY.
        mode = Mode.ACTIVE.name().equals(nbt.func_74779_i("mode")) ? Mode.ACTIVE : Mode.LEGACY;
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74778_a("mode", mode.name());
        return nbt;
    }

    /** True only for a server world while the saved mode is ACTIVE. */
    public static boolean isActive(World world) {
        return world instanceof WorldServer && !world.field_72995_K && get((WorldServer) world) == Mode.ACTIVE;
    }

    public static Mode get(WorldServer world) {
        RuntimeMigrationState data = load(world);
        return data == null ? Mode.LEGACY : data.mode;
    }

    public static void set(WorldServer world, Mode mode) {
        RuntimeMigrationState data = load(world);
        if (data == null) {
            data = new RuntimeMigrationState(DATA_NAME);
            ChunkMigrationState.storage(world).func_75745_a(DATA_NAME, data);
        }
        data.mode = mode;
        // Without marking dirty, the change is not written on the next save.
        data.func_76185_a();
    }

    private static RuntimeMigrationState load(WorldServer world) {
        MapStorage storage = ChunkMigrationState.storage(world);
        return storage == null ? null : (RuntimeMigrationState) storage.func_75742_a(RuntimeMigrationState.class, DATA_NAME);
    }
}
