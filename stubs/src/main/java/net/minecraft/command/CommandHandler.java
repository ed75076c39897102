// Stand-in for Minecraft 1.12.2's CommandHandler, for building and running the mod here.
package net.minecraft.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public class CommandHandler implements ICommandManager {
    /**
     * A fixed table of four English texts, in which an unknown key prints as it is, where
     * Minecraft sends a translation component for the client to resolve.
     */
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    static {
        TRANSLATIONS.put("commands.generic.notFound", "Unknown command. Try /help for a list of commands");
        TRANSLATIONS.put("commands.generic.permission", "You do not have permission to use this command.");
        TRANSLATIONS.put("commands.generic.num.invalid", "'%s' is not a valid number");
        TRANSLATIONS.put("commands.generic.player.unspecified", "You must specify which player you wish to perform this action on.");
    }

    /** The first Set field: the registered command objects. */
    private final Set<ICommand> commandSet = new HashSet<>();
    private final Map<String, ICommand> commandMap = new TreeMap<>();
    private final MinecraftServer server;

    public CommandHandler(MinecraftServer server) { this.server = server; }

    public ICommand func_71560_a(ICommand command) {
        commandMap.put(command.func_71517_b(), command);
        // An alias never replaces an existing entry here, while Minecraft lets it replace any
        // entry that is not another command's own name.
        for (String alias : command.func_71514_a()) commandMap.putIfAbsent(alias, command);
        commandSet.add(command);
        return command;
    }

    @Override public Map<String, ICommand> func_71555_a() { return commandMap; }

    @Override public int func_71556_a(ICommandSender sender, String rawCommand) {
        String line = rawCommand.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] words = line.split(" ");
        ICommand command = commandMap.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command == null) throw new CommandException("commands.generic.notFound");
            if (!command.func_184882_a(server, sender)) throw new CommandException("commands.generic.permission");
            // Runs once with the words as typed and returns 1, while Minecraft expands a player
            // selector, running once per match and returning the count.
            command.func_184881_a(server, sender, args);
            return 1;
        } catch (WrongUsageException exception) {
            sender.func_145747_a(new TextComponentString("Usage: " + format(exception)));
        } catch (CommandException exception) {
            sender.func_145747_a(new TextComponentString(format(exception)));
        } catch (RuntimeException exception) {
            sender.func_145747_a(new TextComponentString("An unknown error occurred while attempting to perform this command"));
            exception.printStackTrace(System.out);
        }
        return 0;
    }

    private static String format(CommandException exception) {
        String pattern = TRANSLATIONS.getOrDefault(exception.getMessage(), exception.getMessage());
        try {
            return String.format(pattern, exception.func_74844_a());
        } catch (IllegalFormatException ignored) {
            return pattern;
        }
    }

    /** Command names the sender may use for the first word, else the command's own completions. */
    @Override public List<String> func_180524_a(ICommandSender sender, String input, @Nullable BlockPos pos) {
        String[] words = input.split(" ", -1);
        if (words.length == 1) {
            List<String> names = CommandBase.func_175762_a(words, commandMap.keySet());
            names.removeIf(name -> !commandMap.get(name).func_184882_a(server, sender));
            return names;
        }
        ICommand command = commandMap.get(words[0]);
        if (command == null || !command.func_184882_a(server, sender)) return Collections.emptyList();
        return command.func_184883_a(server, sender, Arrays.copyOfRange(words, 1, words.length), pos);
    }
}
