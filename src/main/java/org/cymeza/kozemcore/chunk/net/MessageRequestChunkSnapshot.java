/*
 * Answers a client's empty request by building that player's chunk map on the server and sending
 * it back as a MessageChunkSnapshot. collect gathers entries from four sources in order: FTB
 * Utilities claims, KozemChunkLeaseService leases, Forge persistent tickets, and ChickenChunks or
 * Mekanism loader tiles. Unless the viewer is an administrator, each source is filtered through
 * ChunkOwnership.canView or, for claims, by team. add merges entries for the same chunk and owner,
 * and the label helpers turn mod ids, reasons and class names into readable sources tagged with
 * the owner's name or 'You'.
 */
package org.cymeza.kozemcore.chunk.net;

import codechicken.chunkloader.api.IChickenChunkLoader;

import com.feed_the_beast.ftblib.lib.data.ForgePlayer;
import com.feed_the_beast.ftblib.lib.data.Universe;
import com.feed_the_beast.ftbutilities.data.ClaimedChunk;
import com.feed_the_beast.ftbutilities.data.ClaimedChunks;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import mekanism.common.chunkloading.IChunkLoader;
import mekanism.common.security.ISecurityTile;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import org.cymeza.kozemcore.KozemCore;
import org.cymeza.kozemcore.chunk.ChunkLeaseKey;
import org.cymeza.kozemcore.chunk.ChunkMapEntry;
import org.cymeza.kozemcore.chunk.ChunkOwnership;
import org.cymeza.kozemcore.chunk.KozemChunkLeaseService;

public final class MessageRequestChunkSnapshot implements IMessage {
    @Override public void toBytes(ByteBuf buf) {}
    @Override public void fromBytes(ByteBuf buf) {}

    public static final class Handler implements IMessageHandler<MessageRequestChunkSnapshot, IMessage> {
        @Override public IMessage onMessage(MessageRequestChunkSnapshot message, MessageContext context) {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // Collection runs as a task on the player's world rather than on the network thread,
            // and the result goes only to the requester, along with its admin flag and name.
            player.func_71121_q().func_152344_a(() -> {
                boolean admin = isAdmin(player);
                KozemCore.NETWORK.sendTo(new MessageChunkSnapshot(collect(player), admin, player.func_70005_c_()), player);
            });
            return null;
        }
    }

    static List<ChunkMapEntry> collect(EntityPlayerMP player) {
        // Keyed by dimension, chunk and owner name; insertion order is kept, so the returned list
        // follows the order of the sources below.
        Map<String, ChunkMapEntry> result = new LinkedHashMap<>();
        boolean admin = isAdmin(player);
        // FTB claims and force-loaded chunks. Ordinary players see only their own team's claims.
        if (ClaimedChunks.isActive()) {
            ForgePlayer forgePlayer = Universe.get().getPlayer(player);
            // Admins get every claimed chunk; other players get only their own team's chunks.
            Collection<ClaimedChunk> claims = admin ? ClaimedChunks.instance.getAllChunks() : ClaimedChunks.instance.getTeamChunks(forgePlayer.team, OptionalInt.empty(), true);
            for (ClaimedChunk claim : claims) {
                // A team with no owner is labelled by its team id instead of a player name.
                String claimOwner = claim.getTeam().owner == null ? claim.getTeam().getId() : claim.getTeam().owner.getProfile().getName();
                add(result, new ChunkMapEntry(claim.getPos().dim, claim.getPos().posX, claim.getPos().posZ,
                        claim.isLoaded() ? ChunkMapEntry.Kind.LOADED : ChunkMapEntry.Kind.CLAIMED,
                        owned(claim.isLoaded() ? "FTB Force-Loaded" : "Claimed", claimOwner, admin), claimOwner));
            }
        }
        // Kozem's logical leases, attributed to the player who owns each lease.
        UUID owner = player.func_110124_au();
        for (Map.Entry<Integer, Map<ChunkPos, Set<ChunkLeaseKey>>> dimension
                : KozemChunkLeaseService.INSTANCE.snapshot().entrySet()) {
            for (Map.Entry<ChunkPos, Set<ChunkLeaseKey>> chunk : dimension.getValue().entrySet()) {
                for (ChunkLeaseKey key : chunk.getValue()) {
                    // Lease visibility is checked by UUID, whereas the ticket and ChickenChunks
                    // checks below compare player names.
                    if (!ChunkOwnership.canView(owner, admin, key.getPlayerOwner())) continue;
                    String keyOwner = playerName(player, key.getPlayerOwner());
                    add(result, new ChunkMapEntry(dimension.getKey(), chunk.getKey().field_77276_a,
                            chunk.getKey().field_77275_b, ChunkMapEntry.Kind.LOADED,
                            owned(friendlyLoaderName(key.getOwnerMod(), key.getReason()), keyOwner, admin), keyOwner));
                }
            }
        }
        for (WorldServer world : player.func_184102_h().field_71305_c) {
            // Forge persistent tickets are labelled with their humanized mod id and attributed to
            // the ticket's player name.
            for (Map.Entry<ChunkPos, ForgeChunkManager.Ticket> forced : ForgeChunkManager.getPersistentChunksFor(world).entries()) {
                ForgeChunkManager.Ticket ticket = forced.getValue();
                String ticketOwner = ticket.getPlayerName();
                if (!ChunkOwnership.canView(player.func_70005_c_(), admin, ticketOwner)) continue;
                add(result, new ChunkMapEntry(world.field_73011_w.getDimension(), forced.getKey().field_77276_a,
                        forced.getKey().field_77275_b, ChunkMapEntry.Kind.LOADED,
                        owned(humanize(ticket.getModId()), ticketOwner, admin), ticketOwner));
            }
            // Iterates over a copy of the world's tile list rather than the live list.
            for (TileEntity tile : new ArrayList<>(world.field_147482_g)) {
                if (tile instanceof IChickenChunkLoader) {
                    IChickenChunkLoader loader = (IChickenChunkLoader) tile; String loaderOwner = loader.getOwner();
                    if (!ChunkOwnership.canView(player.func_70005_c_(), admin, loaderOwner)) continue;
                    for (ChunkPos pos : loader.getChunks()) add(result, new ChunkMapEntry(world.field_73011_w.getDimension(),
                            pos.field_77276_a, pos.field_77275_b, ChunkMapEntry.Kind.LOADED, owned("Chunk Loader", loaderOwner, admin), loaderOwner));
                } else if (tile instanceof IChunkLoader && tile instanceof ISecurityTile && ChunkOwnership.canView(owner, admin, ((ISecurityTile) tile).getSecurity().getOwnerUUID())) {
                    UUID tileOwner = ((ISecurityTile) tile).getSecurity().getOwnerUUID();
                    String tileOwnerName = playerName(player, tileOwner);
                    for (ChunkPos pos : ((IChunkLoader) tile).getChunkSet()) add(result, new ChunkMapEntry(world.field_73011_w.getDimension(),
                            pos.field_77276_a, pos.field_77275_b, ChunkMapEntry.Kind.LOADED, owned(humanize(tile.getClass().getSimpleName().replace("TileEntity", "")), tileOwnerName, admin), tileOwnerName));
                }
            }
        }
        return new ArrayList<>(result.values());
    }
    private static void add(Map<String, ChunkMapEntry> map, ChunkMapEntry entry) {
        // Entries are keyed per owner, so overlapping owners of the same chunk
        // stay separate entries.
        String physical = entry.dimension + ":" + entry.chunkX + ":" + entry.chunkZ + ":" + entry.owner;
        ChunkMapEntry previous = map.get(physical);
        if (previous == null) {
            map.put(physical, entry);
            return;
        }
        // One owner can contribute several sources for one chunk: LOADED wins
        // over CLAIMED, and the distinct sources are joined with " + ".
        ChunkMapEntry.Kind kind = previous.kind != ChunkMapEntry.Kind.LOADED
                && entry.kind != ChunkMapEntry.Kind.LOADED
                        ? ChunkMapEntry.Kind.CLAIMED : ChunkMapEntry.Kind.LOADED;
        // Sources are split on ' + ' and deduplicated in first-seen order: merging 'Claimed · You'
        // with 'Fuel Quarry · You' gives 'Claimed · You + Fuel Quarry · You', and merging 'Claimed
        // · You' into that again leaves it unchanged.
        LinkedHashSet<String> sources = new LinkedHashSet<>();
        sources.addAll(Arrays.asList(previous.source.split(" \\+ ")));
        sources.addAll(Arrays.asList(entry.source.split(" \\+ ")));
        map.put(physical, new ChunkMapEntry(entry.dimension, entry.chunkX, entry.chunkZ,
                kind, String.join(" + ", sources), entry.owner));
    }
    private static boolean isAdmin(EntityPlayerMP player) {
        MinecraftServer server = player.func_184102_h();
        // The second and third server values passed on feed the singlePlayer and integratedOwner
        // parameters.
        boolean operator = server.func_184103_al().func_152596_g(player.func_146103_bH());
        return isAdministrativeViewer(operator, server.func_71264_H(),
                server.func_71214_G(), player.func_70005_c_());
    }

    /** Operators, and the single-player host, see every owner's chunks. */
    public static boolean isAdministrativeViewer(boolean operator, boolean singlePlayer,
            String integratedOwner, String viewer) {
        // If the viewer is not an operator, either name being null gives false.
        return operator || (singlePlayer && integratedOwner != null && viewer != null
                && integratedOwner.equalsIgnoreCase(viewer));
    }

    /**
     * Converts logical lease identifiers into the label a player recognizes.
     */
    public static String friendlyLoaderName(String mod, String reason) {
        // Known mod ids map to fixed labels; any other mod falls through to 'mod - reason', for
        // example 'examplemod - warmup'.
        if ("simplequarry".equals(mod)) return "Fuel Quarry";
        if ("compactmachines3".equals(mod)) return "Compact Machine";
        if ("rftools".equals(mod)) return "RFTools Builder";
        if ("chickenchunks".equals(mod)) return "Chunk Loader";
        if ("fluxnetworks".equals(mod)) return "Flux Network";
        if ("mekanism".equals(mod)) {
            // A Mekanism reason loses a leading 'mekanism-' and then 'TileEntity', so
            // 'mekanism-TileEntityDigitalMiner' becomes 'Digital Miner'. A null reason passes
            // through to humanize and becomes 'Chunk Loader'.
            String machine = reason != null && reason.startsWith("mekanism-")
                    ? reason.substring("mekanism-".length()) : reason;
            if (machine != null && machine.startsWith("TileEntity")) {
                machine = machine.substring("TileEntity".length());
            }
            return humanize(machine);
        }
        return mod + " - " + reason;
    }

    private static String humanize(String value) {
        if (value == null || value.isEmpty()) return "Chunk Loader";
        // Underscores become spaces and a space is inserted at each lowercase-to-uppercase
        // boundary, then the first letter is capitalised. So 'fuel_quarry' gives 'Fuel quarry' and
        // 'chunkLoader' gives 'Chunk Loader', while a run of capitals such as 'ABC' is not split.
        String spaced = value.replace('_', ' ').replaceAll("([a-z])([A-Z])", "$1 $2");
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }
    /**
     * Admins see the owner's name after the middle dot; everyone else sees 'You'.
     */
    private static String owned(String source, String owner, boolean admin) { return source + " \u00b7 " + (admin ? owner : "You"); }
    private static String playerName(EntityPlayerMP viewer, UUID owner) {
        GameProfile profile = viewer.func_184102_h().func_152358_ax().func_152652_a(owner);
        // Falls back to the UUID text when the server returns no profile, or a profile without a
        // name, for that UUID.
        return profile != null && profile.getName() != null ? profile.getName() : owner.toString();
    }
}
