// Stand-in for Forge 1.12.2's ForgeChunkManager, for building and running the mod here.
package net.minecraftforge.common;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;

/**
 * Forced chunk tickets per world. A world's tickets are saved with it; when it loads, each mod gets
 * its own tickets back through its callback, with their chunks listed but not forced.
 */
public class ForgeChunkManager {
    /**
     * Fixed here, while Forge reads both limits per mod from its config; 200 tickets and 25 chunks
     * per ticket are its defaults.
     */
    private static final int MAX_TICKETS = 200;
    private static final int MAX_DEPTH = 25;
    private static final Map<String, LoadingCallback> CALLBACKS = new HashMap<>();
    private static final Map<World, List<Ticket>> TICKETS = new HashMap<>();
    private static final Map<World, SetMultimap<ChunkPos, Ticket>> FORCED = new HashMap<>();

    public enum Type { NORMAL, ENTITY }

    public interface LoadingCallback {
        void ticketsLoaded(List<Ticket> tickets, World world);
    }

    public static class Ticket {
        private final String modId;
        private final Type type;
        private final World world;
        private final String player;
        private final int maxDepth = MAX_DEPTH;
        private final Set<ChunkPos> chunks = new LinkedHashSet<>();
        private NBTTagCompound modData = new NBTTagCompound();

        Ticket(String modId, Type type, World world, String player) {
            this.modId = modId;
            this.type = type;
            this.world = world;
            this.player = player;
        }

        public String getModId() { return modId; }
        public Type getType() { return type; }
        public ImmutableSet<ChunkPos> getChunkList() { return ImmutableSet.copyOf(chunks); }
        public int getMaxChunkListDepth() { return maxDepth; }
        public NBTTagCompound getModData() { return modData; }
        /** The player of a player ticket; null for a mod ticket. */
        public String getPlayerName() { return player; }
    }

    /** The mod's id from its @Mod annotation; the console stands in for other mods by their id alone. */
    private static String modId(Object mod) {
        // Forge looks the object up among the loaded mod containers and returns no ticket for
        // anything else; this stub also takes a plain String as a mod id, and reads the @Mod
        // annotation of any other object directly.
        return mod instanceof String ? (String) mod : mod.getClass().getAnnotation(Mod.class).modid();
    }

    public static void setForcedChunkLoadingCallback(Object mod, LoadingCallback callback) {
        CALLBACKS.put(modId(mod), callback);
    }

    public static Ticket requestTicket(Object mod, World world, Type type) { return request(modId(mod), null, world, type); }

    public static Ticket requestPlayerTicket(Object mod, String player, World world, Type type) {
        return request(modId(mod), player, world, type);
    }

    /** Null for a mod without a callback, or one that already holds 200 tickets in that world. */
    private static Ticket request(String modId, String player, World world, Type type) {
        if (!CALLBACKS.containsKey(modId)) {
            LogManager.getLogger("forge").error("The mod {} has not registered a forced chunk loading callback", modId);
            return null;
        }
        List<Ticket> tickets = TICKETS.computeIfAbsent(world, ignored -> new ArrayList<>());
        if (tickets.stream().filter(ticket -> ticket.modId.equals(modId)).count() >= MAX_TICKETS) return null;
        Ticket ticket = new Ticket(modId, type, world, player);
        tickets.add(ticket);
        return ticket;
    }

    public static void releaseTicket(Ticket ticket) {
        List<Ticket> tickets = TICKETS.get(ticket.world);
        if (tickets == null || !tickets.remove(ticket)) return;
        forced(ticket.world).values().removeIf(held -> held == ticket);
        ticket.chunks.clear();
    }

    /** Lists and forces the chunk, up to the ticket's depth. */
    public static void forceChunk(Ticket ticket, ChunkPos chunk) {
        // Forge also throws when an ENTITY ticket forces a chunk before an entity is bound to it;
        // this stub has no entity binding and skips that check.
        if (!TICKETS.getOrDefault(ticket.world, new ArrayList<>()).contains(ticket)) return;
        // A chunk past the depth is refused here; Forge instead adds it and unforces the oldest
        // chunk of the ticket, keeping the list at its depth.
        if (!ticket.chunks.contains(chunk) && ticket.chunks.size() >= ticket.maxDepth) return;
        ticket.chunks.add(chunk);
        forced(ticket.world).put(chunk, ticket);
    }

    public static void unforceChunk(Ticket ticket, ChunkPos chunk) {
        ticket.chunks.remove(chunk);
        forced(ticket.world).remove(chunk, ticket);
    }

    public static ImmutableSetMultimap<ChunkPos, Ticket> getPersistentChunksFor(World world) {
        return ImmutableSetMultimap.copyOf(forced(world));
    }

    private static SetMultimap<ChunkPos, Ticket> forced(World world) {
        return FORCED.computeIfAbsent(world, ignored -> LinkedHashMultimap.create());
    }

    private static File file(World world) { return new File(((WorldServer) world).directory, "forcedchunks.dat"); }

    public static void saveWorld(World world) {
        NBTTagList list = new NBTTagList();
        for (Ticket ticket : TICKETS.getOrDefault(world, new ArrayList<>())) {
            NBTTagCompound saved = new NBTTagCompound();
            saved.func_74778_a("ModId", ticket.modId);
            saved.func_74778_a("Type", ticket.type.name());
            if (ticket.player != null) saved.func_74778_a("Player", ticket.player);
            saved.func_74782_a("ModData", ticket.modData);
            NBTTagList chunks = new NBTTagList();
            for (ChunkPos chunk : ticket.chunks) {
                NBTTagCompound pos = new NBTTagCompound();
                pos.func_74768_a("x", chunk.field_77276_a);
                pos.func_74768_a("z", chunk.field_77275_b);
                chunks.func_74742_a(pos);
            }
            saved.func_74782_a("Chunks", chunks);
            list.func_74742_a(saved);
        }
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("Tickets", list);
        try {
            CompressedStreamTools.write(root, file(world));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Reads the world's saved tickets and hands each mod with a callback its own; the others are dropped. */
    public static void loadWorld(World world) {
        NBTTagCompound root;
        try {
            root = CompressedStreamTools.read(file(world));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (root == null) return;
        Map<String, List<Ticket>> byMod = new LinkedHashMap<>();
        NBTTagList list = root.func_150295_c("Tickets", 10);
        for (int index = 0; index < list.func_74745_c(); index++) {
            NBTTagCompound saved = list.func_150305_b(index);
            String modId = saved.func_74779_i("ModId");
            if (!CALLBACKS.containsKey(modId)) {
                LogManager.getLogger("forge").warn("The mod {} has persistent chunks but no callback; its tickets are dropped", modId);
                continue;
            }
            Ticket ticket = new Ticket(modId, Type.valueOf(saved.func_74779_i("Type")), world,
                    saved.func_150297_b("Player", 8) ? saved.func_74779_i("Player") : null);
            ticket.modData = saved.func_74775_l("ModData");
            NBTTagList chunks = saved.func_150295_c("Chunks", 10);
            for (int chunk = 0; chunk < chunks.func_74745_c(); chunk++) {
                ticket.chunks.add(new ChunkPos(chunks.func_150305_b(chunk).func_74762_e("x"), chunks.func_150305_b(chunk).func_74762_e("z")));
            }
            TICKETS.computeIfAbsent(world, ignored -> new ArrayList<>()).add(ticket);
            byMod.computeIfAbsent(modId, ignored -> new ArrayList<>()).add(ticket);
        }
        for (Map.Entry<String, List<Ticket>> tickets : byMod.entrySet()) {
            CALLBACKS.get(tickets.getKey()).ticketsLoaded(new ArrayList<>(tickets.getValue()), world);
        }
    }

    public static void unloadWorld(World world) {
        TICKETS.remove(world);
        FORCED.remove(world);
    }
}
