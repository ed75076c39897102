/*
 * Implements the single /kozem root command. resolveRoute, which is static and needs no server,
 * turns the first argument into a Route, and execute carries that route out. Some routes send a
 * network message to the calling player's client, some act on the server directly (teleport,
 * entity purge), and DELEGATE routes forward arguments to a command captured by
 * CommandSurfaceManager.install. The command itself requires level 0, so operator checks happen
 * per route. Tab completion reuses the same routes and permission test, so players only see
 * subcommands they could run.
 */
package org.cymeza.kozemcore.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import mcjty.lib.varia.TeleportationTools;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

import org.cymeza.kozemcore.KozemCore;
import org.cymeza.kozemcore.server.net.MessageOpenChunkMap;
import org.cymeza.kozemcore.server.net.MessageOpenGiveGui;
import org.cymeza.kozemcore.server.net.MessageRunGuide;

public final class KozemCommand extends CommandBase {
    /**
     * Each value has a case in execute's switch; a value added without one reaches the default
     * branch and throws IllegalStateException.
     */
    public enum Action {
        OPEN_CHUNK_MAP,
        OPEN_GIVE,
        RUN_GUIDE,
        TELEPORT,
        PURGE_ENTITIES,
        DELEGATE
    }

    /** Pure routing result, independent of a live Minecraft server. */
    public static final class Route {
        /**
         * The canonical spelling, for example "delDim" even when the user typed "deldim".
         */
        private final String subcommand;
        private final Action action;
        /**
         * Set only for DELEGATE routes; every other action carries null.
         */
        @Nullable private final String delegateRoot;
        private final String[] forwardedArguments;
        /**
         * When true, the sender needs permission level 4, on top of any check made by the
         * delegate.
         */
        private final boolean operatorOnly;

        private Route(String subcommand, Action action, @Nullable String delegateRoot,
                String[] forwardedArguments, boolean operatorOnly) {
            this.subcommand = subcommand;
            this.action = action;
            this.delegateRoot = delegateRoot;
            this.forwardedArguments = Arrays.copyOf(forwardedArguments, forwardedArguments.length);
            this.operatorOnly = operatorOnly;
        }

        public String getSubcommand() { return subcommand; }
        public Action getAction() { return action; }
        @Nullable public String getDelegateRoot() { return delegateRoot; }
        public String[] getForwardedArguments() { return Arrays.copyOf(forwardedArguments, forwardedArguments.length); }
        public boolean isOperatorOnly() { return operatorOnly; }
    }

    /**
     * The order drives the usage string and the first-word completions. Every entry must resolve
     * in resolveRoute after lowercasing, because completion resolves each one without catching
     * errors; "delDim" matches its "deldim" case.
     */
    private static final List<String> SUBCOMMANDS = Collections.unmodifiableList(Arrays.asList(
            "backups",
            "chunkloaders",
            "compactmachines",
            "give",
            "guide",
            "trash",
            "chunks",
            "runtime",
            "commands",
            "validate",
            "restartwhenempty",
            "tp",
            "entities",
            "setworldspawn",
            "perf",
            "delDim"));

    public static List<String> subcommands() {
        return SUBCOMMANDS;
    }

    @Override
    public String func_71517_b() {
        return "kozem";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // Produces, for example, "/kozem <backups|chunkloaders|...|delDim>".
        return "/kozem <" + String.join("|", SUBCOMMANDS) + ">";
    }

    @Override
    public int func_82362_a() {
        // Level 0 lets every sender reach execute; the operator requirement is enforced per route
        // there.
        return 0;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        Route route;
        try {
            route = resolveRoute(args);
        } catch (IllegalArgumentException exception) {
            // A missing or unknown subcommand becomes a usage error that shows the full subcommand
            // list.
            throw new WrongUsageException(func_71518_a(sender));
        }
        // The permission check comes before any argument parsing, so "/kozem tp abc" from a
        // non-operator fails on permission rather than on the number.
        if (route.isOperatorOnly()) {
            requireOperator(server, sender);
        }
        switch (route.getAction()) {
            case OPEN_CHUNK_MAP: {
                // Client-side actions resolve the sender as a server player, because the message
                // is sent to that player's connection.
                EntityPlayerMP player = func_71521_c(sender);
                KozemCore.NETWORK.sendTo(new MessageOpenChunkMap(), player);
                break;
            }
            case RUN_GUIDE: {
                EntityPlayerMP player = func_71521_c(sender);
                // Only the words after the subcommand are sent, for example "/kozem guide capture
                // all" sends [capture, all].
                KozemCore.NETWORK.sendTo(new MessageRunGuide(Arrays.asList(route.getForwardedArguments())), player);
                break;
            }
            case OPEN_GIVE: {
                EntityPlayerMP player = func_71521_c(sender);
                List<String> usernames = new ArrayList<>();
                // Collects the names of the players online at execution time for the give screen.
                for (EntityPlayerMP onlinePlayer : server.func_184103_al().func_181057_v()) {
                    usernames.add(onlinePlayer.func_70005_c_());
                }
                KozemCore.NETWORK.sendTo(new MessageOpenGiveGui(usernames), player);
                break;
            }
            case TELEPORT: {
                EntityPlayerMP player = func_71521_c(sender);
                // The array holds the dimension first, then x, y and z.
                int[] destination = parseTeleportDestination(route.getForwardedArguments());
                // A dimension for which the server returns no world is rejected before any
                // teleport is attempted.
                if (server.func_71218_a(destination[0]) == null) {
                    throw new CommandException("Dimension %s is unavailable", destination[0]);
                }
                TeleportationTools.performTeleport(player, destination[0], destination[1], destination[2], destination[3], null);
                break;
            }
            case PURGE_ENTITIES:
                purgeEntities(sender, parseEntityPurgeDimension(route.getForwardedArguments()));
                break;
            case DELEGATE:
                // resolveRoute sets a root for each DELEGATE route, so the root passed here is
                // never null.
                executeDelegate(server, sender, route.getDelegateRoot(), route.getForwardedArguments());
                break;
            default:
                throw new IllegalStateException("Unhandled Kozem command action " + route.getAction());
        }
    }

    /**
     * Uses the same level-4 test as canUseRoute, so completion and execution agree on operator
     * routes.
     */
    private static void requireOperator(MinecraftServer server, ICommandSender sender) throws CommandException {
        // Operator routes require vanilla permission level 4.
        if (!sender.func_70003_b(4, "kozem")) {
            throw new CommandException("commands.generic.permission");
        }
    }

    /**
     * Two checks apply: the root must have been registered when install ran, and the delegate's
     * own permission check must pass as well.
     */
    private static void executeDelegate(MinecraftServer server, ICommandSender sender, String root,
            String[] arguments) throws CommandException {
        ICommand delegate = CommandSurfaceManager.delegate(root);
        if (delegate == null) {
            throw new CommandException("Kozem command component '%s' is unavailable", root);
        }
        if (!delegate.func_184882_a(server, sender)) {
            throw new CommandException("commands.generic.permission");
        }
        delegate.func_184881_a(server, sender, arguments);
    }

    /**
     * Mirrors execute's checks without throwing, for use in completion; non-delegate routes need
     * only the operator test.
     */
    private static boolean canUseRoute(MinecraftServer server, ICommandSender sender, Route route) {
        if (route.isOperatorOnly() && !sender.func_70003_b(4, "kozem")) {
            return false;
        }
        if (route.getAction() != Action.DELEGATE) {
            return true;
        }
        ICommand delegate = CommandSurfaceManager.delegate(route.getDelegateRoot());
        return delegate != null && delegate.func_184882_a(server, sender);
    }

    /**
     * Drops the subcommand word; a one-element array gives an empty result. Callers make sure args
     * is non-empty.
     */
    private static String[] tail(String[] args) {
        return Arrays.copyOfRange(args, 1, args.length);
    }

    /**
     * Acts only on a dimension that is already loaded and never loads one; otherwise it reports an
     * error and removes nothing.
     */
    private static void purgeEntities(ICommandSender sender, int dimension) throws CommandException {
        WorldServer world = DimensionManager.getWorld(dimension);
        if (world == null) {
            throw new CommandException("Dimension %s is not currently loaded; no entities were removed", dimension);
        }
        Map<String, Integer> removedByType = new TreeMap<>();
        int removed = 0;
        // Iterates a copy, because removing entities while walking the world's live list could
        // modify it mid-iteration; players and null slots are skipped.
        for (Entity entity : new ArrayList<>(world.field_72996_f)) {
            if (entity == null || entity instanceof EntityPlayer) {
                continue;
            }
            ResourceLocation id = EntityList.func_191301_a(entity);
            // Entities without a registry id are counted under their class name instead.
            String type = id == null ? entity.getClass().getName() : id.toString();
            removedByType.put(type, removedByType.getOrDefault(type, 0) + 1);
            world.func_72900_e(entity);
            removed++;
        }
        sender.func_145747_a(new TextComponentString("[KozemCore] Removed " + removed
                + " non-player entities from dimension " + dimension + "."));
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(removedByType.entrySet());
        // Sorts by count in descending order, breaking ties by type name; for example {a:2, b:5,
        // c:2} prints "5: b", then "2: a", then "2: c".
        sorted.sort(Comparator.<Map.Entry<String, Integer>>comparingInt(Map.Entry::getValue)
                .reversed()
                .thenComparing(Map.Entry::getKey));
        for (Map.Entry<String, Integer> count : sorted) {
            sender.func_145747_a(new TextComponentString("[KozemCore]   " + count.getValue() + ": " + count.getKey()));
        }
    }

    /**
     * Lowercasing with the root locale lets "DelDim" and "DELDIM" both reach the "deldim" case.
     * Most routes forward only the words after the subcommand. chunks, runtime, commands and perf
     * forward the whole array, so the delegate receives, for example, ["runtime", ...]. delDim
     * adds a fixed prefix: "/kozem delDim 7" gives ["dim", "delete", "7"]. Null, empty or unknown
     * input throws IllegalArgumentException, which echoes the original spelling.
     */
    public static Route resolveRoute(String[] args) {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("A Kozem subcommand is required");
        }
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        String[] forwarded = tail(args);
        switch (subcommand) {
            case "backups":
                return new Route("backups", Action.DELEGATE, "backupsmod", forwarded, true);
            case "chunkloaders":
                return new Route("chunkloaders", Action.OPEN_CHUNK_MAP, null, forwarded, false);
            case "compactmachines":
                return new Route("compactmachines", Action.DELEGATE, "compactmachines3", forwarded, true);
            case "give":
                return new Route("give", Action.OPEN_GIVE, null, forwarded, true);
            case "guide":
                return new Route("guide", Action.RUN_GUIDE, null, forwarded, false);
            case "trash":
                return new Route("trash", Action.DELEGATE, "trash_can", forwarded, false);
            case "chunks":
            case "runtime":
            case "commands":
                return new Route(subcommand, Action.DELEGATE, "kozemcore", Arrays.copyOf(args, args.length), true);
            case "validate":
                return new Route("validate", Action.DELEGATE, "kozemtest", forwarded, false);
            case "restartwhenempty":
                return new Route("restartwhenempty", Action.DELEGATE, "restartwhenempty", forwarded, true);
            case "tp":
                return new Route("tp", Action.TELEPORT, null, forwarded, true);
            case "entities":
                return new Route("entities", Action.PURGE_ENTITIES, null, forwarded, true);
            case "setworldspawn":
                return new Route("setworldspawn", Action.DELEGATE, "setworldspawn", forwarded, true);
            case "perf":
                return new Route("perf", Action.DELEGATE, "torgocore", Arrays.copyOf(args, args.length), true);
            case "deldim":
                return new Route("delDim", Action.DELEGATE, "torgocore", deleteDimensionArguments(forwarded), true);
            default:
                throw new IllegalArgumentException("Unknown Kozem subcommand " + args[0]);
        }
    }

    /**
     * Completes the first word from the subcommands this sender may use, completes fixed words for
     * guide and entities, and hands everything else to the delegate's own completion.
     */
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            List<String> available = new ArrayList<>();
            for (String candidate : SUBCOMMANDS) {
                // Resolving a bare name cannot throw here, since every entry in SUBCOMMANDS has a
                // case.
                Route route = resolveRoute(new String[] {candidate});
                if (canUseRoute(server, sender, route)) {
                    available.add(candidate);
                }
            }
            return func_175762_a(args, available);
        }
        // Reached only when args is empty.
        if (args.length < 2) {
            return Collections.emptyList();
        }
        Route route;
        try {
            route = resolveRoute(args);
        } catch (IllegalArgumentException exception) {
            return Collections.emptyList();
        }
        if (!canUseRoute(server, sender, route)) {
            return Collections.emptyList();
        }
        if (route.getAction() == Action.RUN_GUIDE) {
            if (args.length == 2) {
                return func_175762_a(args, Arrays.asList("open", "status", "capture"));
            }
            if (args.length == 3 && "capture".equalsIgnoreCase(args[1])) {
                return func_175762_a(args, Arrays.asList("media", "motion", "pages", "all"));
            }
            if (args.length == 4 && "capture".equalsIgnoreCase(args[1])) {
                return func_175762_a(args, Collections.singletonList("resume"));
            }
            return Collections.emptyList();
        }
        if (route.getAction() == Action.PURGE_ENTITIES) {
            if (args.length == 2) {
                return func_175762_a(args, Collections.singletonList("kill"));
            }
            if (args.length == 3 && "kill".equalsIgnoreCase(args[1])) {
                List<String> ids = new ArrayList<>();
                // Offers the dimension ids of the worlds the server currently holds, as strings.
                for (WorldServer world : server.field_71305_c) {
                    ids.add(Integer.toString(world.field_73011_w.getDimension()));
                }
                return func_175762_a(args, ids);
            }
            return Collections.emptyList();
        }
        if (route.getAction() != Action.DELEGATE) {
            return Collections.emptyList();
        }
        ICommand delegate = CommandSurfaceManager.delegate(route.getDelegateRoot());
        if (delegate == null) {
            return Collections.emptyList();
        }
        // The delegate receives the route's forwarded arguments, so it completes on its own
        // argument positions; for delDim that includes the "dim delete" prefix. A null answer
        // becomes an empty list.
        List<String> delegated = delegate.func_184883_a(server, sender, route.getForwardedArguments(), targetPos);
        return delegated == null ? Collections.emptyList() : delegated;
    }

    /**
     * Turns ["3"] into ["dim", "delete", "3"]; an empty input gives just ["dim", "delete"].
     */
    public static String[] deleteDimensionArguments(String[] arguments) {
        return prefix(new String[] {"dim", "delete"}, arguments);
    }

    /**
     * Requires exactly four integers, each parsed by func_175755_a, which fails on a non-number;
     * for example ["1", "100", "64", "-20"] gives [1, 100, 64, -20].
     */
    public static int[] parseTeleportDestination(String[] arguments) throws CommandException {
        if (arguments == null || arguments.length != 4) {
            throw new WrongUsageException("/kozem tp <dimension> <x> <y> <z>");
        }
        int[] values = new int[4];
        for (int index = 0; index < arguments.length; index++) {
            values[index] = func_175755_a(arguments[index]);
        }
        return values;
    }

    /**
     * Accepts only "kill <dimension>", with "kill" matched case-insensitively; for example
     * ["KILL", "-1"] returns -1.
     */
    public static int parseEntityPurgeDimension(String[] arguments) throws CommandException {
        if (arguments == null || arguments.length != 2 || !"kill".equalsIgnoreCase(arguments[0])) {
            throw new WrongUsageException("/kozem entities kill <dimension>");
        }
        return func_175755_a(arguments[1]);
    }

    /**
     * Builds a new array holding the first array followed by the second; neither input array is
     * changed.
     */
    private static String[] prefix(String[] first, String[] rest) {
        String[] result = Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, result, first.length, rest.length);
        return result;
    }
}
