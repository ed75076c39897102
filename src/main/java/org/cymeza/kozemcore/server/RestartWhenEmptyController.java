/*
 * Queues a server restart that fires once no players have been online for 60 seconds. The command
 * calls arm, status and cancel, while serverTick, annotated as an event subscriber, samples the
 * player count every 20 ticks and feeds it to EmptyWindow, which records when emptiness began.
 * When the window expires, a marker file is written at the path func_71209_f gives, and then
 * func_71263_m is called on the stored server. The public methods are synchronized on the single
 * INSTANCE because the command and the tick handler share armed, server and ticks.
 */
package org.cymeza.kozemcore.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.cymeza.kozemcore.KozemCore;

public final class RestartWhenEmptyController {
    public static final String RESTART_MARKER = ".kozem-restart-requested";
    public static final long EMPTY_WAIT_NANOS = TimeUnit.SECONDS.toNanos(60L);
    public static final RestartWhenEmptyController INSTANCE = new RestartWhenEmptyController();

    private final EmptyWindow emptyWindow = new EmptyWindow(EMPTY_WAIT_NANOS);
    private MinecraftServer server;
    private boolean armed;
    private int ticks;

    private RestartWhenEmptyController() {}

    /**
     * Arming again while already armed restarts the count from scratch, so a server that was 50
     * seconds into an empty period waits a full 60 seconds again.
     */
    public synchronized String arm(MinecraftServer server) {
        this.server = server;
        this.armed = true;
        this.ticks = 0;
        emptyWindow.reset();
        String message = "[KozemCore] Restart queued. The server will restart after it remains empty for 60 seconds.";
        server.func_184103_al().func_148539_a(new TextComponentString(message));
        KozemCore.logger.info(message);
        return message;
    }

    public synchronized String cancel() {
        boolean wasArmed = armed;
        clear();
        return wasArmed ? "[KozemCore] Queued restart cancelled." : "[KozemCore] No restart is currently queued.";
    }

    public synchronized String status() {
        if (!armed) return "[KozemCore] No restart is currently queued.";
        if (!emptyWindow.isCounting()) return "[KozemCore] Restart queued; waiting for all players to disconnect.";
        long elapsed = Math.max(0L, System.nanoTime() - emptyWindow.emptySinceNanos);
        long remaining = Math.max(0L, EMPTY_WAIT_NANOS - elapsed);
        // Round the remaining time up to whole seconds.
        long seconds = TimeUnit.NANOSECONDS.toSeconds(remaining + TimeUnit.SECONDS.toNanos(1L) - 1L);
        return "[KozemCore] Server is empty; restart in approximately " + seconds + " seconds.";
    }

    public synchronized void clear() {
        armed = false;
        server = null;
        ticks = 0;
        emptyWindow.reset();
    }

    @SubscribeEvent
    public synchronized void serverTick(TickEvent.ServerTickEvent event) {
        // Nothing happens while disarmed or after clear has dropped the server reference.
        if (event.phase != TickEvent.Phase.END || !armed || server == null) return;
        // Only check the player count once every 20 ticks.
        if (++ticks < 20) return;
        ticks = 0;
        int players = server.func_184103_al().func_72394_k();
        // This is read before shouldRestart changes the window, so the log lines below fire only
        // on transitions: empty after occupied starts the timer, and occupied after empty resets
        // it.
        boolean previouslyEmpty = emptyWindow.isCounting();
        // The timer starts at the first empty sample, so with sampling every 20 ticks the restart
        // can come up to one sample later than 60 seconds.
        if (!emptyWindow.shouldRestart(players, System.nanoTime())) {
            if (players == 0 && !previouslyEmpty) KozemCore.logger.info("[KozemCore] Server is empty; starting 60-second restart timer.");
            else if (players > 0 && previouslyEmpty) KozemCore.logger.info("[KozemCore] A player reconnected; resetting restart timer.");
            return;
        }
        // If the marker cannot be written, the restart is abandoned and the controller is disarmed
        // rather than stopping the server without a marker.
        try { writeRestartMarker(server); }
        catch (IOException exception) {
            KozemCore.logger.error("Unable to write restart marker; refusing to stop the server", exception);
            clear();
            return;
        }
        KozemCore.logger.info("[KozemCore] Server remained empty for 60 seconds; beginning graceful restart.");
        // The controller is disarmed before the stop call so that later ticks neither rewrite the
        // marker nor stop the server again.
        armed = false;
        server.func_71263_m();
    }

    private static void writeRestartMarker(MinecraftServer server) throws IOException {
        File marker = server.func_71209_f(RESTART_MARKER).getAbsoluteFile();
        // The temporary file sits in the same directory as the marker, and its bytes are synced to
        // disk before the marker name appears.
        File temporary = new File(marker.getParentFile(), marker.getName() + ".tmp");
        byte[] contents = "restart\n".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream output = new FileOutputStream(temporary, false)) {
            output.write(contents);
            output.getFD().sync();
        }
        // Prefer an atomic rename, falling back to a plain replace where unsupported.
        try { Files.move(temporary.toPath(), marker.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary.toPath(), marker.toPath(), StandardCopyOption.REPLACE_EXISTING); }
    }

    public static final class EmptyWindow {
        private final long waitNanos;
        private long emptySinceNanos = -1L;

        public EmptyWindow(long waitNanos) {
            if (waitNanos <= 0L) throw new IllegalArgumentException("waitNanos must be positive");
            this.waitNanos = waitNanos;
        }

        /**
         * Returns true only on a call at least waitNanos after the first empty sample. Any
         * positive count clears the start time, and the first empty sample only records nowNanos,
         * with -1 meaning no empty period.
         */
        public boolean shouldRestart(int playerCount, long nowNanos) {
            if (playerCount > 0) {
                reset();
                return false;
            }
            if (emptySinceNanos < 0L) {
                emptySinceNanos = nowNanos;
                return false;
            }
            return nowNanos - emptySinceNanos >= waitNanos;
        }

        public void reset() {
            emptySinceNanos = -1L;
        }

        public boolean isCounting() {
            return emptySinceNanos >= 0L;
        }
    }
}
