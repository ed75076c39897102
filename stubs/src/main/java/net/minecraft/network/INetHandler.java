// Stand-in for Minecraft 1.12.2's INetHandler, for building and running the mod here.
package net.minecraft.network;

public interface INetHandler {
}
