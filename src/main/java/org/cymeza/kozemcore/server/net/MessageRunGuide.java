/*
 * Sends up to four string arguments and, on receipt, runs executeFromUnified on the client's guide
 * command class with them, queued through the world thread for the receiving handler.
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

public final class MessageRunGuide implements IMessage {
    private List<String> args = new ArrayList<>();

    public MessageRunGuide() { }
    public MessageRunGuide(List<String> args) { this.args = new ArrayList<>(args); }

    @Override
    public void toBytes(ByteBuf out) {
        out.writeInt(args.size());
        for (String arg : args) ByteBufUtils.writeUTF8String(out, arg);
    }

    @Override
    public void fromBytes(ByteBuf in) {
        // At most four arguments are read: a larger count stops after four, and a negative count
        // gives none.
        int count = Math.max(0, Math.min(4, in.readInt()));
        args = new ArrayList<>(count);
        for (int i = 0; i < count; i++) args.add(ByteBufUtils.readUTF8String(in));
    }

    public static final class Handler implements IMessageHandler<MessageRunGuide, IMessage> {
        @Override
        public IMessage onMessage(MessageRunGuide message, MessageContext context) {
            FMLCommonHandler.instance().getWorldThread(context.netHandler).func_152344_a(() -> {
                try {
                    Class.forName("org.cymeza.kozem.client.book.KozemGuideCommand")
                            .getMethod("executeFromUnified", String[].class)
                            .invoke(null, (Object) message.args.toArray(new String[0]));
                } catch (ReflectiveOperationException exception) {
                    // Any reflective failure is rethrown unchecked inside the queued task and is
                    // not reported back to the sender.
                    throw new IllegalStateException("Could not run the Kozem guide command", exception);
                }
            });
            return null;
        }
    }
}
