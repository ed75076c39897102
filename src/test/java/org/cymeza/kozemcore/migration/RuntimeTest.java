/*
 * Tests the runtime migration end to end. It covers the audit, activate and rollback commands and
 * their survival across a restart, and refusal of activation when a machine's NBT depends on the
 * mode. It also covers the world work scheduler's budgeted slices, which run only while the mode
 * is ACTIVE, and the spatial entity-query cache. ModeMachine writes the current mode into its NBT
 * so that activation sees a difference. Countdown is queued work that spends the budget it gets
 * and can overstate what it used or turn invalid.
 */
package org.cymeza.kozemcore.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.cymeza.kozemcore.spatial.KozemSpatialQueries;
import org.cymeza.kozemcore.work.KozemWorldWorkScheduler;
import org.cymeza.kozemcore.work.WorkResult;
import org.cymeza.kozemcore.work.WorldWork;
import org.junit.jupiter.api.Test;

class RuntimeTest extends ConsoleTestBase {
    private static final KozemWorldWorkScheduler SCHEDULER = KozemWorldWorkScheduler.INSTANCE;

    /** A machine whose NBT shows whether shared execution is on. */
    static final class ModeMachine extends TileEntity {
        ModeMachine() {
            super("test:mode_machine");
        }

        @Override
        public NBTTagCompound func_189515_b(NBTTagCompound nbt) {
            super.func_189515_b(nbt);
            // Once the mode is ACTIVE this writes true, so the NBT written after activate switches
            // the mode differs from the NBT written before, and activation is reverted to LEGACY.
            nbt.func_74757_a("active", RuntimeMigrationState.isActive(field_145850_b));
            return nbt;
        }
    }

    /** Work of a calling mod: it spends what the slice allows until nothing remains. */
    static final class Countdown implements WorldWork {
        final String id;
        int remaining;
        int reported = -1;
        boolean valid = true;

        Countdown(String id, int remaining) {
            this.id = id;
            this.remaining = remaining;
        }

        @Override public String id() { return id; }
        @Override public int dimension() { return 0; }
        @Override public boolean isValid(WorldServer world) { return valid; }

        @Override
        public WorkResult run(WorldServer world, int budget) {
            // Spends min(budget, remaining); a non-negative reported value replaces the true
            // amount in the result, which lets a test claim more than its slice allowed.
            int used = Math.min(budget, remaining);
            remaining -= used;
            int shown = reported < 0 ? used : reported;
            return remaining == 0 ? WorkResult.complete(shown) : WorkResult.progress(shown);
        }
    }

    private static String state(String report) {
        // Takes 78 characters: 14 for "RUNTIME STATE " and 64 for the fingerprint that follows it.
        return report.substring(report.indexOf("RUNTIME STATE "), report.indexOf("RUNTIME STATE ") + 78);
    }

    @Test
    void runtimeAuditActivateSurvivesRestartAndRollsBack() {
        String legacy = console.run("kozem runtime audit");
        assertInOrder(legacy, "runtime audit [LEGACY]: 0 machine(s)", "RUNTIME STATE ", "AUDIT ONLY");
        console.run("loader mekanism bob 0 5 64 5");
        // Placing a loader adds a tile entity, and that alone changes the fingerprint.
        assertNotEquals(state(legacy), state(console.run("kozem runtime audit")));
        // The loader's NBT does not depend on the mode, so no machine changes and the mode stays
        // ACTIVE.
        assertInOrder(console.run("kozem runtime activate"), "runtime activate [ACTIVE]: 1 machine(s), 0 changed", "RUNTIME ACTIVE");
        // The mode lives in overworld saved data, so it is still ACTIVE after the restart.
        console.run("restart");
        String active = console.run("kozem runtime audit");
        assertTrue(active.contains("runtime audit [ACTIVE]") && !active.contains("AUDIT ONLY"), active);
        assertInOrder(console.run("kozem runtime rollback"), "runtime rollback [LEGACY]", "RUNTIME LEGACY");
        assertFalse(RuntimeMigrationState.isActive(overworld()));
    }

    @Test
    void activationIsRefusedWhenAMachineChangesWithTheMode() {
        overworld().func_175690_a(new BlockPos(1, 2, 3), new ModeMachine());
        // The machine is keyed as dimension:x:y:z, so position 1,2,3 in the overworld is listed as
        // 0:1:2:3.
        assertInOrder(console.run("kozem runtime activate"), "runtime activate [LEGACY]: 1 machine(s), 1 changed machine(s)",
                "BLOCKED 0:1:2:3 — NBT changed on activation", "ACTIVATION REFUSED");
        assertFalse(RuntimeMigrationState.isActive(overworld()));
    }

    @Test
    void worldWorkRunsInBudgetedSlicesOnlyWhileActive() {
        Countdown work = new Countdown("quarry", 600);
        SCHEDULER.submit(work);
        SCHEDULER.submit(new Countdown("quarry", 5));
        // The second submission reuses the id "quarry" and is not queued; the first one is the
        // work that runs later.
        assertEquals(1, SCHEDULER.queued(0));
        console.run("tick");
        // While the mode is LEGACY, a tick runs no work at all.
        assertEquals(600, work.remaining);
        console.run("kozem runtime activate");
        console.run("tick");
        // One active tick at the default budget of 256 takes 600 down to 344.
        assertEquals(344, work.remaining);
        try {
            SCHEDULER.setOperationsPerDimensionTick(100);
            console.run("tick");
            assertEquals(244, work.remaining);
        } finally {
            // Restored in finally so that a failed assertion cannot leave the budget at 100 for
            // the tests that follow.
            SCHEDULER.setOperationsPerDimensionTick(256);
        }
        work.valid = false;
        console.run("tick");
        // Work that reports itself invalid is removed from the queue on the next tick.
        assertEquals(0, SCHEDULER.queued(0));
        assertThrows(IllegalArgumentException.class, () -> SCHEDULER.setOperationsPerDimensionTick(0));
    }

    @Test
    void aSliceIsClampedToTheBudgetAndUnfinishedWorkGoesToTheBack() {
        Countdown greedy = new Countdown("greedy", 1000);
        greedy.reported = 300;
        Countdown next = new Countdown("next", 10);
        SCHEDULER.submit(greedy);
        SCHEDULER.submit(next);
        // Called directly, a slice runs even in LEGACY: greedy claims 300 but is counted as 256,
        // which uses the whole budget, so next does not run.
        assertEquals(256, SCHEDULER.runDimension(overworld(), 256));
        assertEquals(10, next.remaining);
        // Greedy was moved behind next, so next runs first and finishes with 10, and greedy's
        // claim is cut to the remaining 90, giving 100 in total.
        assertEquals(100, SCHEDULER.runDimension(overworld(), 100));
        assertEquals(0, next.remaining);
        assertEquals(1, SCHEDULER.queued(0));
        assertTrue(SCHEDULER.cancel(0, "greedy"));
        assertEquals(0, SCHEDULER.runDimension(overworld(), 100));
    }

    @Test
    void entityQueriesAreCachedWhileActiveAndDroppedOnUnload() {
        AxisAlignedBB box = new AxisAlignedBB(-10, 0, -10, 10, 100, 10);
        WorldServer nether = server().func_71218_a(-1);
        console.run("spawn -1 minecraft:ghast 1 0 64 0");
        assertEquals(1, KozemSpatialQueries.entities(nether, Entity.class, box, 5).size());
        console.run("spawn -1 minecraft:ghast 1 0 64 0");
        assertEquals(2, KozemSpatialQueries.entities(nether, Entity.class, box, 5).size());
        console.run("kozem runtime activate");
        // While ACTIVE, a query is cached: with 5 as the last argument, the same list object comes
        // back five ticks later despite the new ghast, and it is rebuilt on the sixth tick.
        List<Entity> cached = KozemSpatialQueries.entities(nether, Entity.class, box, 5);
        console.run("spawn -1 minecraft:ghast 1 0 64 0");
        console.run("tick 5");
        assertSame(cached, KozemSpatialQueries.entities(nether, Entity.class, box, 5));
        console.run("tick");
        assertEquals(3, KozemSpatialQueries.entities(nether, Entity.class, box, 5).size());
        console.run("spawn -1 minecraft:ghast 1 0 64 0");
        console.run("unload -1");
        // Unloading the nether drops its cache, so the fourth ghast is seen at once; a box with no
        // entities gives an empty list.
        assertEquals(4, KozemSpatialQueries.entities(nether, Entity.class, box, 5).size());
        assertEquals(new ArrayList<>(), KozemSpatialQueries.entities(nether, Entity.class,
                new AxisAlignedBB(50, 0, 50, 60, 10, 60), 5));
    }
}
