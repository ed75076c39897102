// Stand-in for Minecraft 1.12.2's WorldServer, for building and running the mod here.
package net.minecraft.world;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IThreadListener;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.ForgeChunkManager;

public class WorldServer extends World implements IThreadListener {
    private final MinecraftServer server;
    /** The folder the world saves into. */
    public final File directory;
    private final MapStorage storage;

    public WorldServer(MinecraftServer server, int dimension, File directory) {
        super(new WorldProvider(dimension), new WorldInfo("world"), false);
        this.server = server;
        this.directory = directory;
        this.storage = new MapStorage(new File(directory, "data"));
    }

    public MinecraftServer func_73046_m() { return server; }

    @Override public MapStorage func_175693_T() { return storage; }

    @Override public ListenableFuture<Object> func_152344_a(Runnable task) { return server.func_152344_a(task); }

    /** Loaded: within 8 chunks of the overworld's spawn chunk, within 4 of a player's chunk, or forced by a ticket. */
    @Override protected boolean func_175680_a(int chunkX, int chunkZ, boolean allowEmpty) {
        // Worked out afresh on each call from spawn, player positions and tickets, so a chunk
        // stops counting as loaded once no player is near; Minecraft asks its chunk provider which
        // chunks it holds.
        if (field_73011_w.getDimension() == 0) {
            BlockPos spawn = func_175694_M();
            if (Math.abs((spawn.func_177958_n() >> 4) - chunkX) <= 8 && Math.abs((spawn.func_177952_p() >> 4) - chunkZ) <= 8) {
                return true;
            }
        }
        for (Entity entity : field_72996_f) {
            if (entity instanceof EntityPlayer && Math.abs(((int) Math.floor(entity.field_70165_t) >> 4) - chunkX) <= 4
                    && Math.abs(((int) Math.floor(entity.field_70161_v) >> 4) - chunkZ) <= 4) {
                return true;
            }
        }
        return ForgeChunkManager.getPersistentChunksFor(this).containsKey(new ChunkPos(chunkX, chunkZ));
    }
}
