/*
 * Handles the operator-only kozemcore command, which takes exactly two words and routes them to
 * one of three reports: the chunk lease audit from KozemChunkLeaseService, the runtime audit,
 * activate or rollback from RuntimeSafetyAudit, or the command-surface audit from
 * CommandSurfaceAudit. Each branch turns its report into lines sent back to the sender. Malformed
 * input raises WrongUsageException carrying the usage string. Tab completion offers the same words
 * the executor accepts.
 */
package org.cymeza.kozemcore.chunk;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

import org.cymeza.kozemcore.migration.RuntimeMigrationState;
import org.cymeza.kozemcore.migration.RuntimeSafetyAudit;
import org.cymeza.kozemcore.server.CommandSurfaceAudit;
import org.cymeza.kozemcore.work.KozemWorldWorkScheduler;

/**
 * {@code /kozemcore chunks audit} — reports KozemCore's chunk ownership state,
 * plus the runtime and command-surface audits.
 */
public final class KozemChunkCommand extends CommandBase {

    /** Only vanilla operators at level 4 may use this command. */
    public static int operatorPermissionLevel() { return 4; }

    @Override public String func_71517_b() { return "kozemcore"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/kozemcore chunks audit | /kozemcore runtime <audit|activate|rollback> | /kozemcore commands audit";
    }
    @Override public int func_82362_a() { return operatorPermissionLevel(); }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Every valid form has exactly two words, so any other count fails before the first word
        // is examined; all word matching is case-insensitive.
        if (args.length != 2) throw new WrongUsageException(func_71518_a(sender));
        if ("runtime".equalsIgnoreCase(args[0])) {
            executeRuntime(server, sender, args[1]);
            return;
        }
        if ("commands".equalsIgnoreCase(args[0])) {
            if (!"audit".equalsIgnoreCase(args[1])) throw new WrongUsageException(func_71518_a(sender));
            // Any exception from the export is rewrapped as a CommandException, so the failure
            // reaches the sender as a command error with the original message.
            try {
                CommandSurfaceAudit.Report report = CommandSurfaceAudit.export(server);
                sender.func_145747_a(new TextComponentString("[KozemCore] COMMAND AUDIT "
                        + report.summary()));
                sender.func_145747_a(new TextComponentString("[KozemCore] Wrote "
                        + report.output.getAbsolutePath()));
            } catch (Exception exc) {
                throw new CommandException("Command audit failed: " + exc.getMessage());
            }
            return;
        }
        // Reaching this point means the first word was neither runtime nor commands, so chunks
        // audit is the only form left.
        if (!"chunks".equalsIgnoreCase(args[0])) throw new WrongUsageException(func_71518_a(sender));
        if (!"audit".equalsIgnoreCase(args[1])) throw new WrongUsageException(func_71518_a(sender));

        KozemChunkLeaseService.ChunkAuditReport report =
                KozemChunkLeaseService.INSTANCE.auditLoadedTickets(server);
        sender.func_145747_a(new TextComponentString("[KozemCore] " + report.summary()));
        sender.func_145747_a(new TextComponentString("[KozemCore] STATE " + report.stateFingerprint));

        // Copying into a TreeMap sorts owners by their map key, so they are listed in the same
        // order on every run whatever order the report's maps use.
        for (KozemChunkLeaseService.OwnerTicketSummary owner :
                new TreeMap<String, KozemChunkLeaseService.OwnerTicketSummary>(report.unexpectedOwners).values()) {
            sender.func_145747_a(new TextComponentString("[KozemCore] UNEXPECTED " + owner.summary()));
        }
        for (KozemChunkLeaseService.LogicalOwnerSummary owner :
                new TreeMap<String, KozemChunkLeaseService.LogicalOwnerSummary>(report.logicalOwners).values()) {
            sender.func_145747_a(new TextComponentString("[KozemCore] LEASE " + owner.summary()));
        }

        // One counter is shared by the blocked, orphan and persistence loops, so together they
        // print at most 12 detail lines. With 15 uncovered chunks, 12 BLOCKED lines print, then
        // '...and 3 more', and the orphan and persistence loops stop at once. The 'more' notice
        // counts only uncovered chunks.
        int shown = 0;
        for (String missing : report.uncoveredChunks) {
            if (shown++ == 12) {
                sender.func_145747_a(new TextComponentString("[KozemCore] ...and "
                        + (report.uncoveredChunks.size() - 12) + " more uncovered chunks"));
                break;
            }
            sender.func_145747_a(new TextComponentString("[KozemCore] BLOCKED " + missing));
        }
        for (String orphan : report.orphanCoreChunks) {
            // Uses >= rather than == because the counter is already 13 when the blocked loop
            // breaks early.
            if (shown++ >= 12) break;
            sender.func_145747_a(new TextComponentString("[KozemCore] ORPHAN " + orphan));
        }
        for (String mismatch : report.persistenceMismatches) {
            if (shown++ >= 12) break;
            sender.func_145747_a(new TextComponentString("[KozemCore] PERSISTENCE " + mismatch));
        }

        // The verdict comes from report.isClean(), so entries cut off by the 12-line cap still
        // count against it.
        if (report.isClean()) {
            sender.func_145747_a(new TextComponentString("[KozemCore] AUDIT CLEAN — KozemCore is the sole "
                    + "persistent NORMAL ticket owner and saved, logical, and physical lease state agree."));
        } else {
            sender.func_145747_a(new TextComponentString("[KozemCore] AUDIT FAILED — inspect the "
                    + "reported unexpected, blocked, orphan, missing, or persistence entries."));
        }
    }

    /**
     * Only IllegalStateException from the audit calls becomes a CommandException. The
     * WrongUsageException for an unknown action is already a CommandException and is not caught by
     * that clause.
     */
    private void executeRuntime(MinecraftServer server, ICommandSender sender, String action)
            throws CommandException {
        RuntimeSafetyAudit.Report report;
        try {
            if ("audit".equalsIgnoreCase(action)) {
                report = RuntimeSafetyAudit.audit(server);
            } else if ("activate".equalsIgnoreCase(action)) {
                report = RuntimeSafetyAudit.activate(server);
            } else if ("rollback".equalsIgnoreCase(action)) {
                // Rollback clears KozemWorldWorkScheduler first and then asks RuntimeSafetyAudit
                // to roll back; if the rollback throws, the clear has already happened.
                KozemWorldWorkScheduler.INSTANCE.clear();
                report = RuntimeSafetyAudit.rollback(server);
            } else {
                throw new WrongUsageException(func_71518_a(sender));
            }
        } catch (IllegalStateException exc) {
            throw new CommandException(exc.getMessage());
        }

        sender.func_145747_a(new TextComponentString("[KozemCore] " + report.summary()));
        sender.func_145747_a(new TextComponentString("[KozemCore] RUNTIME STATE "
                + report.fingerprint));
        // Each entry in report.changes is printed as a BLOCKED line, key then value.
        for (Map.Entry<String, String> change : report.changes.entrySet()) {
            sender.func_145747_a(new TextComponentString(
                    "[KozemCore] BLOCKED " + change.getKey() + " — " + change.getValue()));
        }
        // The automatic-rollback flag is checked first, so a refused activation never prints
        // RUNTIME ACTIVE. A plain audit adds a note only when the mode is LEGACY.
        if (report.automaticallyRolledBack) {
            sender.func_145747_a(new TextComponentString("[KozemCore] ACTIVATION REFUSED — "
                    + "machine state changed; runtime automatically returned to LEGACY."));
        } else if ("activate".equalsIgnoreCase(action)) {
            sender.func_145747_a(new TextComponentString("[KozemCore] RUNTIME ACTIVE — immediate NBT "
                    + "comparison passed. Run /kozem validate, exercise machines, restart, and run both audits again."));
        } else if ("rollback".equalsIgnoreCase(action)) {
            sender.func_145747_a(new TextComponentString("[KozemCore] RUNTIME LEGACY — shared "
                    + "execution disabled; machine inventories and progress were not rewritten."));
        } else if (report.mode == RuntimeMigrationState.Mode.LEGACY) {
            sender.func_145747_a(new TextComponentString("[KozemCore] AUDIT ONLY — installing "
                    + "this build has not activated shared machine execution."));
        }
    }

    @Override
    public List<String> func_184883_a(
            MinecraftServer server,
            ICommandSender sender,
            String[] args,
            @Nullable BlockPos targetPos) {
        // The first word offers the three roots, and the second offers only the actions its root
        // accepts. A third word or an unknown root gives an empty list.
        if (args.length == 1) return func_71530_a(args, "chunks", "runtime", "commands");
        if (args.length == 2 && "chunks".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, "audit");
        }
        if (args.length == 2 && "runtime".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, "audit", "activate", "rollback");
        }
        if (args.length == 2 && "commands".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, "audit");
        }
        return Collections.emptyList();
    }
}
