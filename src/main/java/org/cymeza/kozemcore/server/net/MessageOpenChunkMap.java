/*
 * Message with no payload: its arrival alone is the signal to run the client's openChunkMap hook,
 * queued through the world thread for the receiving handler.
 */
package org.cymeza.kozemcore.server.net;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class MessageOpenChunkMap implements IMessage {
    @Override public void toBytes(ByteBuf out) { }
    @Override public void fromBytes(ByteBuf in) { }

    public static final class Handler implements IMessageHandler<MessageOpenChunkMap, IMessage> {
        @Override
        public IMessage onMessage(MessageOpenChunkMap message, MessageContext context) {
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(() -> {
                // The client class is loaded by name through reflection, so this class has no
                // compile-time dependency on it. A lookup or invocation failure surfaces as
                // IllegalStateException inside the queued task.
                try { Class.forName("org.cymeza.kozemcore.client.ClientHooks").getMethod("openChunkMap").invoke(null); }
                catch (ReflectiveOperationException exception) { throw new IllegalStateException("Could not open JourneyMap chunk view", exception); }
            });
            return null;
        }
    }
}
