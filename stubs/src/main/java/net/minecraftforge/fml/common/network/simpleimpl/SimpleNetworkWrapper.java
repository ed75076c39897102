// Stand-in for Forge 1.12.2's SimpleNetworkWrapper, for building and running the mod here.
package net.minecraftforge.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetHandler;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

/**
 * One channel between the server and the one local client. A message crosses as bytes: its
 * discriminator, then what toBytes wrote; the receiving side reads it into a new instance and hands
 * it to a new handler.
 */
public class SimpleNetworkWrapper {
    private final String channel;
    private final Map<Integer, Class<? extends IMessage>> messages = new HashMap<>();
    private final Map<Class<? extends IMessage>, Integer> discriminators = new HashMap<>();
    private final Map<Side, Map<Class<? extends IMessage>, Class<? extends IMessageHandler<?, ?>>>> handlers = new EnumMap<>(Side.class);

    public SimpleNetworkWrapper(String channel) { this.channel = channel; }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        messages.put(discriminator, message);
        discriminators.put(message, discriminator);
        handlers.computeIfAbsent(side, ignored -> new HashMap<>()).put(message, handler);
    }

    /** Delivered when the local client plays that player; any other client is not modelled, so it is only printed. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        EntityPlayerSP local = Minecraft.func_71410_x().field_71439_g;
        if (local == null || !local.func_110124_au().equals(player.func_110124_au())) {
            System.out.println("[" + channel + "] " + message.getClass().getSimpleName() + " sent to " + player.func_70005_c_());
            return;
        }
        deliver(message, Side.CLIENT, local.field_71174_a);
    }

    public void sendToServer(IMessage message) {
        EntityPlayerSP local = Minecraft.func_71410_x().field_71439_g;
        EntityPlayerMP player = FMLCommonHandler.instance().getMinecraftServerInstance().func_184103_al()
                .func_152612_a(local.func_70005_c_());
        deliver(message, Side.SERVER, player.field_71135_a);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(IMessage message, Side side, INetHandler net) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(discriminator);
        message.toBytes(buffer);
        Class<? extends IMessage> type = messages.get((int) buffer.readByte());
        Class<? extends IMessageHandler<?, ?>> handler = handlers.getOrDefault(side, new HashMap<>()).get(type);
        if (handler == null) throw new IllegalStateException("No " + side + " handler for " + type.getName());
        try {
            IMessage received = type.getConstructor().newInstance();
            received.fromBytes(buffer);
            ((IMessageHandler) handler.getConstructor().newInstance()).onMessage(received, new MessageContext(net, side));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
