/*
 * Checks two world helpers: BlockTraversal, which hands out accepted positions in budgeted
 * batches, and the structure stack. The structure checks cover registering a spec, grouping its
 * blocks into layers, and validating it against blocks placed through the console after rotating
 * it to a facing. Each test uses the shared harness, and the structure test clears the shared
 * registry when it finishes.
 */
package org.cymeza.kozemcore.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;

import org.cymeza.kozemcore.ConsoleTestBase;
import org.cymeza.kozemcore.structure.KozemStructureRegistry;
import org.cymeza.kozemcore.structure.KozemStructureSpec;
import org.cymeza.kozemcore.structure.KozemStructureValidator;
import org.cymeza.kozemcore.structure.StructureBlock;
import org.cymeza.kozemcore.structure.StructureValidation;
import org.junit.jupiter.api.Test;

class WorldApiTest extends ConsoleTestBase {
    /**
     * The last two StructureBlock arguments are left null. A meta of -1 matches any metadata: the
     * stone placed with meta 3 at the origin is not reported as wrong.
     */
    private static StructureBlock block(int x, int y, int z, String name, int meta) {
        return new StructureBlock(new BlockPos(x, y, z), new ResourceLocation(name), meta, null, null);
    }

    @Test
    void traversalClimbsFirstInAFixedOrderWithinEachBudget() {
        Set<BlockPos> accepted = new HashSet<>(Arrays.asList(new BlockPos(0, 0, 0), new BlockPos(0, 1, 0),
                new BlockPos(0, 2, 0), new BlockPos(1, 1, 0), new BlockPos(5, 0, 4)));
        // (5,0,5) is a seed that the predicate rejects, so it is never returned.
        BlockTraversal traversal = new BlockTraversal(Arrays.asList(new BlockPos(5, 0, 5), new BlockPos(5, 0, 4),
                new BlockPos(0, 1, 0)), accepted::contains);
        // The last seed, (0,1,0), comes out first and the traversal then climbs to (0,2,0) before
        // anything sideways.
        assertEquals(Arrays.asList(new BlockPos(0, 1, 0), new BlockPos(0, 2, 0)), traversal.next(2));
        // A budget counts positions examined, not accepted, so a budget of 1 can return nothing
        // while work remains.
        assertEquals(Collections.emptyList(), traversal.next(1));
        assertFalse(traversal.isComplete());
        assertEquals(Arrays.asList(new BlockPos(5, 0, 4), new BlockPos(1, 1, 0), new BlockPos(0, 0, 0)), traversal.next(1000));
        assertTrue(traversal.isComplete());
    }

    @Test
    void structuresRegisterLayerAndValidateRotatedAgainstTheWorld() {
        KozemStructureSpec spec = KozemStructureSpec.builder("test:altar").add(block(0, 1, 0, "minecraft:stone", 0))
                .add(block(1, 0, 2, "minecraft:planks", 1)).add(block(0, 0, 0, "minecraft:stone", -1))
                .add(block(0, 0, 500, "minecraft:stone", -1)).build();
        assertSame(spec, KozemStructureRegistry.INSTANCE.register(spec));
        // Registering the same id with identical content returns the first instance; different
        // content under that id throws.
        assertSame(spec, KozemStructureRegistry.INSTANCE.register(KozemStructureSpec.builder("test:altar")
                .add(block(0, 1, 0, "minecraft:stone", 0)).add(block(1, 0, 2, "minecraft:planks", 1))
                .add(block(0, 0, 0, "minecraft:stone", -1)).add(block(0, 0, 500, "minecraft:stone", -1)).build()));
        assertThrows(IllegalStateException.class, () -> KozemStructureRegistry.INSTANCE.register(
                KozemStructureSpec.builder("test:altar").add(block(0, 0, 0, "minecraft:dirt", 0)).build()));
        // Two blocks at one position are rejected as soon as the second is added, before build.
        assertThrows(IllegalArgumentException.class, () -> KozemStructureSpec.builder("x").add(block(0, 0, 0, "a", 0))
                .add(block(0, 0, 0, "b", 0)));
        // Layers are keyed by y, here 0 and 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(spec.layers().keySet().toArray()));
        // Layer 0 holds two stone blocks with meta -1, at (0,0,0) and (0,0,500), and one planks
        // block with meta 1.
        assertEquals("{minecraft:stone@-1=2, minecraft:planks@1=1}", spec.countsForLayer(0).toString());
        assertTrue(spec.countsForLayer(7).isEmpty());

        console.run("block 0 10 64 10 minecraft:stone 3");
        console.run("block 0 8 64 11 minecraft:planks 1");
        console.run("block 0 10 65 10 minecraft:dirt");
        // Facing EAST maps (1,0,2) to (-2,0,1), so the planks land at 8,64,11, and (0,1,0) lands
        // on the dirt at 10,65,10. The block at (0,0,500) maps to -490,64,10.
        StructureValidation result = KozemStructureValidator.validateLoaded(overworld(), new BlockPos(10, 64, 10), EnumFacing.EAST, spec);
        // Three of the four blocks are checked; the far stone at -490,64,10 is reported as missing
        // instead of being counted.
        assertEquals(3, result.checked);
        assertEquals(Collections.singletonList(new BlockPos(10, 65, 10)), result.wrong);
        assertEquals(Collections.singletonList(new BlockPos(-490, 64, 10)), result.missing);
        assertFalse(result.valid());
        List<BlockPos> rotated = Arrays.asList(KozemStructureValidator.rotate(new BlockPos(1, 0, 2), EnumFacing.SOUTH),
                KozemStructureValidator.rotate(new BlockPos(1, 0, 2), EnumFacing.WEST));
        // SOUTH is a half turn, giving (-1,0,-2), and WEST gives (2,0,-1).
        assertEquals(Arrays.asList(new BlockPos(-1, 0, -2), new BlockPos(2, 0, -1)), rotated);
        // The registry is a shared singleton, so test:altar is cleared to keep it from affecting
        // other tests.
        KozemStructureRegistry.INSTANCE.clear();
    }
}
