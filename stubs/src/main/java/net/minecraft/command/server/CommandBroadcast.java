// Stand-in for Minecraft 1.12.2's CommandBroadcast, for building and running the mod here.
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

public class CommandBroadcast extends CommandBase {
    @Override public String func_71517_b() { return "say"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/say <message ...>"; }
    @Override public int func_82362_a() { return 1; }

    @Override public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws WrongUsageException {
        if (args.length == 0) throw new WrongUsageException(func_71518_a(sender));
        // Sends plain text with no selector expansion, where Minecraft sends a translated
        // announcement.
        server.func_184103_al().func_148539_a(new TextComponentString("[" + sender.func_70005_c_() + "] " + String.join(" ", args)));
    }
}
