// Stand-in for Minecraft 1.12.2's NetHandlerPlayClient, for building and running the mod here.
package net.minecraft.client.network;

import net.minecraft.network.INetHandler;

public class NetHandlerPlayClient implements INetHandler {
}
