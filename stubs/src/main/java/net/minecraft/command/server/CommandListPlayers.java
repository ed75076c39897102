// Stand-in for Minecraft 1.12.2's CommandListPlayers, for building and running the mod here.
package net.minecraft.command.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

public class CommandListPlayers extends CommandBase {
    @Override public String func_71517_b() { return "list"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/list"; }
    @Override public int func_82362_a() { return 0; }

    @Override public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        List<String> names = new ArrayList<>();
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) names.add(player.func_70005_c_());
        // Omits the maximum player count shown by Minecraft's list message, and ignores its uuids
        // argument.
        sender.func_145747_a(new TextComponentString("There are " + names.size() + " players online:"));
        sender.func_145747_a(new TextComponentString(String.join(", ", names)));
    }
}
