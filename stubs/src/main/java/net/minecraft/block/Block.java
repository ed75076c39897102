// Stand-in for Minecraft 1.12.2's Block, for building and running the mod here.
package net.minecraft.block;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.RegistryNamespacedDefaultedByKey;

public class Block {
    private static final ResourceLocation AIR_NAME = new ResourceLocation("minecraft:air");
    public static final RegistryNamespacedDefaultedByKey<ResourceLocation, Block> field_149771_c =
            new RegistryNamespacedDefaultedByKey<>(AIR_NAME);
    public static final Block AIR = func_149684_b(AIR_NAME.toString());

    private final ResourceLocation name;

    private Block(ResourceLocation name) { this.name = name; }

    /** The block of that name, registered on first use as the game registers its blocks. */
    public static Block func_149684_b(String name) {
        ResourceLocation key = new ResourceLocation(name);
        // An unknown name registers a new block here, where Minecraft returns null.
        if (!field_149771_c.func_148741_d(key)) field_149771_c.func_82595_a(key, new Block(key));
        return field_149771_c.func_82594_a(key);
    }

    /**
     * Keeps the meta, while Minecraft's base Block ignores it and returns its default state.
     */
    public IBlockState func_176203_a(int meta) { return new State(this, meta); }

    public int func_176201_c(IBlockState state) { return ((State) state).meta; }

    @Override public String toString() { return name.toString(); }

    private static final class State implements IBlockState {
        private final Block block;
        private final int meta;

        State(Block block, int meta) {
            this.block = block;
            this.meta = meta;
        }

        @Override public Block func_177230_c() { return block; }
    }
}
