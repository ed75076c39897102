// Stand-in for Forge 1.12.2's FMLCommonHandler, for building and running the mod here.
package net.minecraftforge.fml.common;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IThreadListener;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private MinecraftServer server;

    public static FMLCommonHandler instance() { return INSTANCE; }

    public MinecraftServer getMinecraftServerInstance() { return server; }

    /** The server's thread for a server connection, the local client's for the client's. */
    public IThreadListener getWorldThread(INetHandler net) {
        return net instanceof NetHandlerPlayServer ? ((NetHandlerPlayServer) net).field_147369_b.func_184102_h() : Minecraft.func_71410_x();
    }

    public void handleServerAboutToStart(MinecraftServer server) { this.server = server; }
    public void handleServerStopped() { server = null; }
}
