// Stand-in for Minecraft 1.12.2's EntityPlayerMP, for building and running the mod here.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer implements ICommandSender {
    public final NetHandlerPlayServer field_71135_a;
    private final MinecraftServer server;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_71135_a = new NetHandlerPlayServer(this);
    }

    @Override public MinecraftServer func_184102_h() { return server; }

    public WorldServer func_71121_q() { return (WorldServer) field_70170_p; }

    /** Operators have every level up to 4, other players level 0 alone. */
    @Override public boolean func_70003_b(int level, String command) {
        return level <= (server.func_184103_al().func_152596_g(func_146103_bH()) ? 4 : 0);
    }
}
