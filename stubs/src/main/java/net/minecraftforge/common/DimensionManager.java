// Stand-in for Forge 1.12.2's DimensionManager, for building and running the mod here.
package net.minecraftforge.common;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;

public class DimensionManager {
    public static WorldServer getWorld(int id) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server == null ? null : server.func_71218_a(id);
    }
}
