/*
 * Carries the chunk map snapshot from server to client: an admin flag, the viewer's name and a
 * list of chunk entries. The fields are written and read in the same order, and on arrival the
 * entries are applied to the client state on the world thread.
 */
package org.cymeza.kozemcore.chunk.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import org.cymeza.kozemcore.chunk.ChunkMapEntry;
import org.cymeza.kozemcore.chunk.KozemChunkClientState;

public final class MessageChunkSnapshot implements IMessage {
    private List<ChunkMapEntry> entries = new ArrayList<>();
    private boolean admin;
    private String viewer = "";

    public MessageChunkSnapshot() {}
    public MessageChunkSnapshot(List<ChunkMapEntry> entries, boolean admin, String viewer) {
        this.entries = entries; this.admin = admin; this.viewer = viewer;
    }
    /**
     * Wire layout: boolean admin, UTF-8 viewer, int count, then for each entry its dimension,
     * chunkX, chunkZ, kind ordinal as one byte, source and owner. fromBytes must read in exactly
     * this order.
     */
    @Override public void toBytes(ByteBuf buf) {
        buf.writeBoolean(admin); ByteBufUtils.writeUTF8String(buf, viewer); buf.writeInt(entries.size());
        for (ChunkMapEntry entry : entries) {
            buf.writeInt(entry.dimension); buf.writeInt(entry.chunkX); buf.writeInt(entry.chunkZ);
            buf.writeByte(entry.kind.ordinal()); ByteBufUtils.writeUTF8String(buf, entry.source); ByteBufUtils.writeUTF8String(buf, entry.owner);
        }
    }
    @Override public void fromBytes(ByteBuf buf) {
        admin = buf.readBoolean(); viewer = ByteBufUtils.readUTF8String(buf);
        // The count is clamped to 0..100000 before allocation, so -5 is read as 0 and 250000 as
        // 100000.
        int count = Math.max(0, Math.min(buf.readInt(), 100_000)); entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) entries.add(new ChunkMapEntry(buf.readInt(), buf.readInt(), buf.readInt(),
                ChunkMapEntry.Kind.values()[buf.readUnsignedByte()], ByteBufUtils.readUTF8String(buf), ByteBufUtils.readUTF8String(buf)));
    }
    public static final class Handler implements IMessageHandler<MessageChunkSnapshot, IMessage> {
        @Override public IMessage onMessage(MessageChunkSnapshot message, MessageContext context) {
            // Client state is updated by a task handed to the connection's world thread instead of
            // on the network thread; returning null sends no reply.
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(() ->
                    KozemChunkClientState.apply(message.entries, message.admin, message.viewer));
            return null;
        }
    }
}
