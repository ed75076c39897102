// Stand-in for Minecraft 1.12.2's IBlockState, for building and running the mod here.
package net.minecraft.block.state;

import net.minecraft.block.Block;

public interface IBlockState {
    Block func_177230_c();
}
