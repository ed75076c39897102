// Stand-in for Minecraft 1.12.2's CommandBase, for building and running the mod here.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() { return 4; }

    @Override public List<String> func_71514_a() { return Collections.emptyList(); }

    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    @Override public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        return Collections.emptyList();
    }

    public static int func_175755_a(String input) throws CommandException {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException exception) {
            // This is a plain CommandException, where Minecraft throws its subclass
            // NumberInvalidException with the same key.
            throw new CommandException("commands.generic.num.invalid", input);
        }
    }

    public static EntityPlayerMP func_71521_c(ICommandSender sender) throws CommandException {
        if (sender instanceof EntityPlayerMP) return (EntityPlayerMP) sender;
        // Minecraft throws PlayerNotFoundException here, while this stub throws a plain
        // CommandException.
        throw new CommandException("commands.generic.player.unspecified");
    }

    public static List<String> func_71530_a(String[] args, String... possibilities) {
        return func_175762_a(args, Arrays.asList(possibilities));
    }

    /** The possibilities that start with the last argument, ignoring case. */
    public static List<String> func_175762_a(String[] args, Collection<?> possibilities) {
        String last = args[args.length - 1];
        List<String> result = new ArrayList<>();
        for (Object possibility : possibilities) {
            String value = String.valueOf(possibility);
            if (value.regionMatches(true, 0, last, 0, last.length())) result.add(value);
        }
        return result;
    }
}
