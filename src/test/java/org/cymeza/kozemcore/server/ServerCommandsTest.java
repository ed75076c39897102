/*
 * Drives a server through the console harness and checks the Kozem command surface. It covers the
 * stop and restart lifecycle, which root commands stay registered, and how /kozem routes
 * subcommands to delegates, with operator checks and tab completion. It also covers teleport,
 * entity purge, the command audit file and the restart-when-empty queue. Most tests send text
 * through console.run and match the returned output with contains or assertInOrder. A few call
 * CommandSurfaceManager, KozemCommand and RestartWhenEmptyController directly.
 */
package org.cymeza.kozemcore.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.command.CommandException;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.command.server.CommandListPlayers;
import net.minecraft.command.server.CommandMessage;
import net.minecraft.server.MinecraftServer;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.junit.jupiter.api.Test;

class ServerCommandsTest extends ConsoleTestBase {
    @Test
    void restartRunsTheLifecycleInForgeOrder() {
        // A restart must unload dimensions 0, -1 and 1 in that order before starting again. The
        // reinstall reports 4 roots, matching the four completions kozem, list, say and stop
        // checked in the next test.
        assertInOrder(console.run("restart"), "Stopping server", "Kozem world unload", "dimension=0", "dimension=-1",
                "dimension=1", "Server stopped", "Starting server", "Installed Kozem command surface: 4 roots; 3 delegated", "Done");
        assertInOrder(console.run("stop"), "Stopping the server", "Server stopped");
        // Once the server is stopped, the console still answers commands, but only with the
        // stopped message.
        assertEquals("The server has stopped\n", console.run("list"));
    }

    @Test
    void onlyPublicRootsRemainAndHiddenOnesAreDelegates() {
        // An empty prefix completes every root the console can use; kozemcore is not among them.
        assertEquals("completions: kozem list say stop\n", console.run("complete console "));
        assertTrue(console.run("kozemcore chunks audit").contains("Unknown command"));
        // The hidden kozemcore root stays reachable as a delegate behind kozem.
        assertTrue(console.run("kozem chunks audit").contains("AUDIT CLEAN"));
        assertTrue(console.run("say hi").contains("[Server] hi"));
    }

    @Test
    void installAddsStopDropsAliasesAndKeepsListedDelegates() throws Exception {
        // A second server in its own folder gives install a fresh handler, so the harness server's
        // registry is not the one being checked.
        MinecraftServer server = new MinecraftServer(folder.resolve("other").toFile());
        CommandHandler handler = (CommandHandler) server.func_71187_D();
        // Registration returns the command, which is kept so the identity check below can prove
        // list is the same object after install.
        ICommand list = handler.func_71560_a(new CommandListPlayers());
        handler.func_71560_a(new CommandMessage());
        handler.func_71560_a(new RestartWhenEmptyCommand());
        CommandSurfaceManager.install(server);
        Map<String, ICommand> registry = handler.func_71555_a();
        // After install only list and stop are keys. The message command and restartwhenempty are
        // gone from the registry, but restartwhenempty is still found through delegate.
        assertEquals("[list, stop]", registry.keySet().toString());
        assertEquals(list, registry.get("list"));
        assertTrue(CommandSurfaceManager.delegate("restartwhenempty") instanceof RestartWhenEmptyCommand);
        // kozemcore was never registered on this server, so no delegate exists for it.
        assertEquals(null, CommandSurfaceManager.delegate("kozemcore"));
        // Installs again on the harness server, so the static delegate lookup points back at it
        // for later tests.
        CommandSurfaceManager.install(server());
    }

    @Test
    void kozemRoutesUsageOperatorsAndCompletion() {
        // alice joins as an operator and bob as a plain player; the permission and completion
        // checks below rely on this difference.
        console.run("join alice op");
        console.run("join bob");
        assertTrue(console.run("as bob kozem give").contains("[bob] You do not have permission to use this command."));
        assertTrue(console.run("kozem").contains("Usage: /kozem <backups|chunkloaders|"));
        assertTrue(console.run("kozem nothing").contains("Usage: /kozem <"));
        // A non-operator is offered only chunkloaders and guide.
        assertEquals("completions: chunkloaders guide\n", console.run("complete bob kozem "));
        // The list is not alphabetical, so completions follow the route table's own order,
        // including operator-only routes.
        assertEquals("completions: chunkloaders give guide chunks runtime commands restartwhenempty tp entities setworldspawn\n",
                console.run("complete alice kozem "));
        assertEquals("completions: guide\n", console.run("complete alice kozem gu"));
        assertEquals("completions: media motion pages all\n", console.run("complete alice kozem guide capture "));
        // Dimension ids complete in the same order in which restart unloads them.
        assertEquals("completions: 0 -1 1\n", console.run("complete alice kozem entities kill "));
        assertEquals("completions: status cancel\n", console.run("complete alice kozem restartwhenempty "));
        // An operator-only route gives a non-operator an empty completion list rather than an
        // error.
        assertEquals("completions: \n", console.run("complete bob kozem restartwhenempty "));
    }

    @Test
    void resolveRouteForwardsWhatEachDelegateExpects() throws CommandException {
        // Route names match case-insensitively. TRASH goes to the trash_can root and forwards only
        // the words after the subcommand, here x.
        KozemCommand.Route trash = KozemCommand.resolveRoute(new String[] {"TRASH", "x"});
        assertEquals("trash_can", trash.getDelegateRoot());
        assertArrayEquals(new String[] {"x"}, trash.getForwardedArguments());
        assertFalse(trash.isOperatorOnly());
        // runtime keeps its own name in the forwarded words, so its delegate receives runtime
        // audit.
        assertArrayEquals(new String[] {"runtime", "audit"},
                KozemCommand.resolveRoute(new String[] {"runtime", "audit"}).getForwardedArguments());
        // deldim is rewritten, so deldim 7 reaches its delegate as dim delete 7.
        assertArrayEquals(new String[] {"dim", "delete", "7"},
                KozemCommand.resolveRoute(new String[] {"deldim", "7"}).getForwardedArguments());
        // An empty argument array is a programming error (IllegalArgumentException), not a user
        // error (CommandException).
        assertThrows(IllegalArgumentException.class, () -> KozemCommand.resolveRoute(new String[0]));
        // The kill word is case-insensitive and the dimension may be negative.
        assertEquals(-1, KozemCommand.parseEntityPurgeDimension(new String[] {"KILL", "-1"}));
        assertThrows(CommandException.class, () -> KozemCommand.parseEntityPurgeDimension(new String[] {"kill"}));
        // One non-numeric coordinate among the four words is enough to reject the destination.
        assertThrows(CommandException.class, () -> KozemCommand.parseTeleportDestination(new String[] {"0", "1", "x", "2"}));
    }

    @Test
    void teleportMovesThePlayerOrReportsTheProblem() {
        console.run("join alice op");
        console.run("as alice kozem tp -1 10 64 10");
        // The integer input is applied as exact block coordinates, shown as 10.0 64.0 10.0.
        assertTrue(console.run("info alice").startsWith("alice: dimension -1 at 10.0 64.0 10.0"));
        // An unknown dimension is reported to the sender instead of thrown to the console.
        assertTrue(console.run("as alice kozem tp 7 0 0 0").contains("[alice] Dimension 7 is unavailable"));
        // Three numbers are one short of dimension plus x, y and z, so the usage line is shown.
        assertTrue(console.run("as alice kozem tp 0 0 0").contains("Usage: /kozem tp <dimension> <x> <y> <z>"));
    }

    @Test
    void entityPurgeRemovesNonPlayersLargestCountFirst() {
        console.run("join alice op");
        console.run("join bob");
        console.run("spawn 0 minecraft:zombie 2");
        // Two zombies plus three cows give the five entities the purge should count.
        console.run("spawn 0 minecraft:cow 3");
        assertTrue(console.run("as bob kozem entities kill 0").contains("[bob] You do not have permission"));
        // The summary counts 5 = 3 + 2, and per-type lines come largest count first, so cow
        // precedes zombie.
        assertInOrder(console.run("as alice kozem entities kill 0"), "Removed 5 non-player entities from dimension 0.",
                "3: minecraft:cow", "2: minecraft:zombie");
        // The two entities left are the players alice and bob, since only non-players are removed.
        assertEquals(2, overworld().field_72996_f.size());
        // Without "as", the command runs from the console, which needs no operator check.
        assertTrue(console.run("kozem entities kill 4").contains("Dimension 4 is not currently loaded"));
        // Only the word kill is accepted, so purge falls through to the usage text.
        assertTrue(console.run("kozem entities purge 0").contains("Usage: /kozem entities kill <dimension>"));
    }

    @Test
    void commandAuditWritesOneRecordPerCommand() throws Exception {
        // Four unique commands over four root keys means the harness surface has no aliases. The
        // output path is CommandSurfaceAudit.OUTPUT resolved against the test folder.
        assertInOrder(console.run("kozem commands audit"), "COMMAND AUDIT 4 unique commands, 4 root keys/aliases",
                "Wrote " + new File(folder.toFile(), CommandSurfaceAudit.OUTPUT).getAbsolutePath());
        JsonObject report = new JsonParser().parse(new String(Files.readAllBytes(
                folder.resolve(CommandSurfaceAudit.OUTPUT)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray commands = report.getAsJsonArray("commands");
        assertEquals(4, commands.size());
        JsonObject kozem = commands.get(0).getAsJsonObject();
        assertEquals("kozem", kozem.get("name").getAsString());
        // The kozem root itself needs permission level 0; operator checks happen per route, as the
        // completion test shows.
        assertEquals(0, kozem.get("permissionLevel").getAsInt());
        assertEquals(KozemCommand.class.getName(), kozem.get("implementation").getAsString());
        assertEquals("KEEP_AND_CONSOLIDATE", kozem.get("initialRecommendation").getAsString());
        // The last of the four records carries a different recommendation from the kozem record.
        assertEquals("KEEP_PLATFORM", commands.get(3).getAsJsonObject().get("initialRecommendation").getAsString());
    }

    @Test
    void restartWhenEmptyArmsReportsAndCancels() {
        assertTrue(console.run("kozem restartwhenempty").contains("Restart queued."));
        console.run("join bob");
        // Ticking while bob is online must not start the countdown.
        console.run("tick 20");
        assertTrue(console.run("kozem restartwhenempty status").contains("waiting for all players to disconnect"));
        console.run("leave bob");
        // The timer only starts on a tick after the last player leaves.
        assertTrue(console.run("tick 20").contains("Server is empty; starting 60-second restart timer."));
        assertTrue(console.run("kozem restartwhenempty status").contains("restart in approximately 60 seconds"));
        assertTrue(console.run("kozem restartwhenempty cancel").contains("Queued restart cancelled."));
        // A second cancel finds nothing queued, so cancelling twice is harmless.
        assertTrue(console.run("kozem restartwhenempty cancel").contains("No restart is currently queued."));
        // now is not a subcommand; the usage text comes from the delegate under its own root name.
        assertTrue(console.run("kozem restartwhenempty now").contains("Usage: /restartwhenempty [status|cancel]"));
    }

    @Test
    void emptyWindowNeedsSixtySecondsOfEmptySamples() {
        RestartWhenEmptyController.EmptyWindow window = new RestartWhenEmptyController.EmptyWindow(TimeUnit.SECONDS.toNanos(60));
        long start = 1_000L;
        // The first empty sample starts the count but cannot trigger a restart by itself.
        assertFalse(window.shouldRestart(0, start));
        assertFalse(window.shouldRestart(0, start + TimeUnit.SECONDS.toNanos(59)));
        // Exactly 60 seconds after the first empty sample is enough, so the bound is inclusive.
        assertTrue(window.shouldRestart(0, start + TimeUnit.SECONDS.toNanos(60)));
        // Any non-empty sample resets the window, which is why isCounting is false afterwards.
        assertFalse(window.shouldRestart(1, start + TimeUnit.SECONDS.toNanos(61)));
        assertFalse(window.isCounting());
        // A zero-length window is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new RestartWhenEmptyController.EmptyWindow(0));
    }

    @Test
    void otherDelegatesForwardOrReportTheMissingComponent() {
        assertTrue(console.run("kozem setworldspawn 1 2 3").contains("Set the world spawn point to (1, 2, 3)"));
        assertTrue(console.run("kozem backups").contains("Kozem command component 'backupsmod' is unavailable"));
        // Route names are case-insensitive here as well: delDim resolves to the torgocore
        // component.
        assertTrue(console.run("kozem delDim 7").contains("Kozem command component 'torgocore' is unavailable"));
        assertTrue(console.run("kozem trash").contains("Kozem command component 'trash_can' is unavailable"));
    }

    @Test
    void unloadLogsAndAStoppedServerLeavesNothingQueued() {
        // Unloading a single dimension writes the same world-unload log line that restart does.
        assertInOrder(console.run("unload -1"), "Kozem world unload: identity=", "dimension=-1",
                "name=world remote=false activeDimensionInstance=true", "Unloaded dimension -1");
        console.run("kozem restartwhenempty");
        console.run("restart");
        // A full restart drops any queued restart-when-empty request.
        assertTrue(console.run("kozem restartwhenempty status").contains("No restart is currently queued."));
    }
}
