// Stand-in for Minecraft 1.12.2's MapStorage, for building and running the mod here.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/** Saved data of a world, kept in its data folder as one file per name. */
public class MapStorage {
    private final File dataFolder;
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<>();

    public MapStorage(File dataFolder) { this.dataFolder = dataFolder; }

    /** Loads the named data on first ask through the class's (String) constructor; null when never saved. */
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> type, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null) return data;
        try {
            NBTTagCompound saved = CompressedStreamTools.read(new File(dataFolder, name + ".dat"));
            if (saved == null) return null;
            data = type.getConstructor(String.class).newInstance(name);
            data.func_76184_a(saved.func_74775_l("data"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load saved data " + name, exception);
        }
        loaded.put(name, data);
        return data;
    }

    public void func_75745_a(String name, WorldSavedData data) { loaded.put(name, data); }

    /** Writes every dirty entry. */
    public void func_75744_a() {
        for (WorldSavedData data : loaded.values()) {
            if (!data.func_76188_b()) continue;
            NBTTagCompound file = new NBTTagCompound();
            file.func_74782_a("data", data.func_189551_b(new NBTTagCompound()));
            try {
                CompressedStreamTools.write(file, new File(dataFolder, data.field_76190_i + ".dat"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.func_76186_a(false);
        }
    }
}
