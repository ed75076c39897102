// Stand-in for Minecraft 1.12.2's EntityPlayerSP, for building and running the mod here.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayer;

/** The local client's player; the client keeps no world of its own here. */
public class EntityPlayerSP extends EntityPlayer {
    public final NetHandlerPlayClient field_71174_a = new NetHandlerPlayClient();

    public EntityPlayerSP(GameProfile profile) { super(null, profile); }
}
