/*
 * Chat command that drives the shared RestartWhenEmptyController. With no arguments it arms a
 * restart, while "status" and "cancel" query or clear it, and the controller's returned text is
 * sent back to the sender. Tab completion offers those two words for the first argument only.
 */
package org.cymeza.kozemcore.server;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public final class RestartWhenEmptyCommand extends CommandBase {
    @Override public String func_71517_b() { return "restartwhenempty"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/restartwhenempty [status|cancel]"; }
    @Override public int func_82362_a() { return 4; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Any argument count other than zero or one, or an unknown word, throws
        // WrongUsageException carrying the func_71518_a text, so the controller is not touched in
        // that case.
        final String message;
        if (args.length == 0) message = RestartWhenEmptyController.INSTANCE.arm(server);
        else if (args.length == 1 && "status".equalsIgnoreCase(args[0])) message = RestartWhenEmptyController.INSTANCE.status();
        else if (args.length == 1 && "cancel".equalsIgnoreCase(args[0])) message = RestartWhenEmptyController.INSTANCE.cancel();
        else throw new WrongUsageException(func_71518_a(sender));
        sender.func_145747_a(new TextComponentString(message));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return args.length == 1 ? func_71530_a(args, "status", "cancel") : Collections.emptyList();
    }
}
