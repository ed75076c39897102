/*
 * Compares each block of a spec against the world without changing anything. Each block is first
 * turned to the front facing and then offset from origin. Positions for which func_175668_a
 * returns false are listed as missing and not counted. Every other position is counted, and is
 * listed as wrong when the expected id is absent from the block registry, the block differs, or a
 * non-negative metadata differs. Both lists follow the spec's block order.
 */
package org.cymeza.kozemcore.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Read-only structure comparison against a loaded world. */
public final class KozemStructureValidator {
    private KozemStructureValidator() {
    }

    public static StructureValidation validateLoaded(final World world,
                                                      final BlockPos origin,
                                                      final EnumFacing front,
                                                      final KozemStructureSpec structure) {
        final List<BlockPos> missing = new ArrayList<BlockPos>();
        final List<BlockPos> wrong = new ArrayList<BlockPos>();
        int checked = 0;
        for (final StructureBlock expected : structure.blocks()) {
            // Rotation happens before the offset, so origin stays the pivot and is never itself
            // rotated.
            final BlockPos position = origin.func_177971_a(rotate(expected.relativePosition, front));
            if (!world.func_175668_a(position, false)) {
                missing.add(position);
                continue;
            }
            checked++;
            final IBlockState state = world.func_180495_p(position);
            // An id the registry does not contain becomes null, which marks the position wrong
            // instead of throwing.
            final Block block = Block.field_149771_c.func_148741_d(expected.block) ? Block.field_149771_c.func_82594_a(expected.block) : null;
            if (block == null || state.func_177230_c() != block
                    || expected.metadata >= 0 && block.func_176201_c(state) != expected.metadata) wrong.add(position);
        }
        return new StructureValidation(checked, missing, wrong);
    }

    /**
     * The second component is never changed. Example for (1, 5, 2): SOUTH gives (-1, 5, -2), EAST
     * gives (-2, 5, 1), WEST gives (2, 5, -1), and NORTH, UP and DOWN fall to the default and
     * return the position unchanged.
     */
    public static BlockPos rotate(final BlockPos position, final EnumFacing front) {
        switch (front) {
            case SOUTH: return new BlockPos(-position.func_177958_n(), position.func_177956_o(), -position.func_177952_p());
            case WEST: return new BlockPos(position.func_177952_p(), position.func_177956_o(), -position.func_177958_n());
            case EAST: return new BlockPos(-position.func_177952_p(), position.func_177956_o(), position.func_177958_n());
            default: return position;
        }
    }
}
