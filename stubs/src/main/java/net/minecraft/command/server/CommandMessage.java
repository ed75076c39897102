// Stand-in for Minecraft 1.12.2's CommandMessage, for building and running the mod here.
package net.minecraft.command.server;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

public class CommandMessage extends CommandBase {
    @Override public String func_71517_b() { return "tell"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/tell <player> <private message ...>"; }
    @Override public List<String> func_71514_a() { return Arrays.asList("msg", "w"); }
    @Override public int func_82362_a() { return 0; }

    @Override public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP target = server.func_184103_al().func_152612_a(args[0]);
        // Minecraft's lookup also accepts selectors and rejects messaging yourself, while here
        // only a name is looked up and self-messages go through.
        if (target == null) throw new CommandException("That player cannot be found");
        String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        target.func_145747_a(new TextComponentString(sender.func_70005_c_() + " whispers to you: " + message));
        sender.func_145747_a(new TextComponentString("You whisper to " + target.func_70005_c_() + ": " + message));
    }
}
