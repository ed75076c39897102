// Stand-in for Minecraft 1.12.2's PlayerList, for building and running the mod here.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<EntityPlayerMP> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<EntityPlayerMP> func_181057_v() { return players; }
    public int func_72394_k() { return players.size(); }
    /**
     * Only the operator set counts; Minecraft also allows a single-player owner with cheats on, or
     * everyone when commands are allowed for all.
     */
    public boolean func_152596_g(GameProfile profile) { return operators.contains(profile.getId()); }
    public void func_152605_a(GameProfile profile) { operators.add(profile.getId()); }

    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP player : players) {
            if (player.func_70005_c_().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Tells the server console and every player. */
    public void func_148539_a(ITextComponent component) {
        server.func_145747_a(component);
        for (EntityPlayerMP player : players) player.func_145747_a(component);
    }
}
