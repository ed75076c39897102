// Stand-in for Forge 1.12.2's IMessageHandler, for building and running the mod here.
package net.minecraftforge.fml.common.network.simpleimpl;

public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {
    REPLY onMessage(REQ message, MessageContext context);
}
