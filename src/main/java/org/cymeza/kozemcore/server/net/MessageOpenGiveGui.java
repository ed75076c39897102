/*
 * Carries a list of player names to the client and passes it to the openGive hook there, queued
 * through the world thread for the receiving handler.
 */
package org.cymeza.kozemcore.server.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class MessageOpenGiveGui implements IMessage {
    private List<String> players = new ArrayList<>();

    public MessageOpenGiveGui() { }
    public MessageOpenGiveGui(List<String> players) { this.players = new ArrayList<>(players); }

    @Override public void toBytes(ByteBuf out) { out.writeInt(players.size()); for (String player : players) ByteBufUtils.writeUTF8String(out, player); }
    /**
     * Reading clamps the count to 0..100, so a negative count yields an empty list. Each name is
     * read as a UTF-8 string in the order toBytes wrote it.
     */
    @Override public void fromBytes(ByteBuf in) { int count = Math.max(0, Math.min(100, in.readInt())); players = new ArrayList<>(count); for (int i = 0; i < count; i++) players.add(ByteBufUtils.readUTF8String(in)); }

    public static final class Handler implements IMessageHandler<MessageOpenGiveGui, IMessage> {
        @Override
        public IMessage onMessage(MessageOpenGiveGui message, MessageContext context) {
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(() -> {
                // The hook is found by name through reflection, and openGive must take exactly a
                // List parameter; otherwise getMethod throws and the task fails with
                // IllegalStateException.
                try { Class.forName("org.cymeza.kozemcore.client.ClientHooks").getMethod("openGive", List.class).invoke(null, message.players); }
                catch (ReflectiveOperationException exception) { throw new IllegalStateException("Could not open Kozem item delivery screen", exception); }
            });
            return null;
        }
    }
}
