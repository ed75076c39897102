/*
 * Shrinks the server's live command registry to the names in PUBLIC_ROOTS, after saving selected
 * other roots in DELEGATES so that KozemCommand can still run them by name. install makes sure a
 * stop command is registered, captures the delegates, and removes non-public keys from the name
 * map. It then prunes CommandHandler's separate command set down to the command objects still
 * reachable by a key. All state is static: delegate and delegatedRoots report what the most recent
 * install captured, and find nothing before the first call.
 */
package org.cymeza.kozemcore.server;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.server.CommandStop;
import net.minecraft.server.MinecraftServer;

import org.cymeza.kozemcore.KozemCore;

/** Restricts the registered root commands to a fixed public set; selected hidden roots are kept as delegates. */
public final class CommandSurfaceManager {
    /**
     * Only keys in this set survive install, so a public command's alias keys are removed unless
     * the alias is listed here too; a listed name that was never registered simply stays absent.
     */
    private static final Set<String> PUBLIC_ROOTS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "forge", "gamemode", "gamerule", "kill", "list", "nbtedit", "reload", "say",
            "spark", "stats", "stop", "time", "toggledownfall", "weather", "advancement",
            "effect", "kozem")));

    /**
     * Filled only by install and cleared at the start of each call; roots that were not registered
     * at that moment are left out, and delegate returns null for them.
     */
    private static final Map<String, ICommand> DELEGATES = new LinkedHashMap<>();

    private CommandSurfaceManager() {}

    public static Set<String> publicRoots() {
        return PUBLIC_ROOTS;
    }

    public static Set<String> delegatedRoots() {
        // A copy, so a set returned earlier is unaffected when a later install refills the map.
        return Collections.unmodifiableSet(new LinkedHashSet<>(DELEGATES.keySet()));
    }

    public static ICommand delegate(String name) {
        return DELEGATES.get(name);
    }

    /** Must be invoked after the upstream command mods have registered their roots. */
    public static void install(MinecraftServer server) {
        try {
            ICommandManager manager = server.func_71187_D();
            Map<String, ICommand> registry = manager.func_71555_a();
            // Registering through the handler adds the command to both the name map and the
            // command set, so "stop", being public, survives the pruning below. The cast throws
            // ClassCastException, which is not caught below, if the manager is not a
            // CommandHandler.
            if (!registry.containsKey("stop")) {
                ((CommandHandler) manager).func_71560_a(new CommandStop());
            }
            // Delegates are captured before the removal on the next lines, so roots that are not
            // public stay callable through KozemCommand.
            DELEGATES.clear();
            for (String root : Arrays.asList("backupsmod", "chunkloaders", "compactmachines3", "give",
                    "trash_can", "kozemcore", "kozemtest", "restartwhenempty", "setworldspawn", "torgocore")) {
                ICommand command = registry.get(root);
                if (command != null) {
                    DELEGATES.put(root, command);
                }
            }
            // Removing through entrySet edits the live registry map in place.
            registry.entrySet().removeIf(entry -> !PUBLIC_ROOTS.contains(entry.getKey()));

            // Locate CommandHandler's command Set field by type rather than by name and prune the live collection in place.
            Field commandSet = null;
            // Takes the first Set-typed field that getDeclaredFields lists on CommandHandler
            // itself; fields declared by subclasses are not searched.
            for (Field field : CommandHandler.class.getDeclaredFields()) {
                if (Set.class.isAssignableFrom(field.getType())) {
                    commandSet = field;
                    break;
                }
            }
            if (commandSet == null) {
                throw new NoSuchFieldException("CommandHandler command set");
            }
            commandSet.setAccessible(true);
            @SuppressWarnings("unchecked")
            Set<ICommand> commands = (Set<ICommand>) commandSet.get(manager);
            // A command object is kept if any remaining key still maps to it, so delegated
            // commands drop out of the set while staying reachable through DELEGATES.
            commands.retainAll(new LinkedHashSet<>(registry.values()));
            KozemCore.logger.info("Installed Kozem command surface: {} roots; {} delegated commands retained internally",
                    registry.size(), DELEGATES.size());
        } catch (ReflectiveOperationException exception) {
            // Reflection failures abort install with an unchecked exception rather than leaving a
            // half-pruned surface unreported.
            throw new IllegalStateException("Could not install Kozem command surface", exception);
        }
    }
}
