// Stand-in for Minecraft 1.12.2's World, for building and running the mod here.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;

public abstract class World {
    public final WorldProvider field_73011_w;
    public final boolean field_72995_K;
    public final List<Entity> field_72996_f = new ArrayList<>();
    public final List<TileEntity> field_147482_g = new ArrayList<>();
    private final Map<BlockPos, IBlockState> blocks = new HashMap<>();
    private final WorldInfo info;
    private BlockPos spawn = new BlockPos(0, 64, 0);
    private long totalTime;

    protected World(WorldProvider provider, WorldInfo info, boolean remote) {
        this.field_73011_w = provider;
        this.info = info;
        this.field_72995_K = remote;
    }

    public WorldInfo func_72912_H() { return info; }
    public long func_82737_E() { return totalTime; }
    public void func_72835_b() { totalTime++; }
    public BlockPos func_175694_M() { return spawn; }
    public void func_175652_B(BlockPos spawn) { this.spawn = spawn; }

    public abstract MapStorage func_175693_T();

    /** Whether the chunk at those chunk coordinates is loaded. */
    protected abstract boolean func_175680_a(int chunkX, int chunkZ, boolean allowEmpty);

    public boolean func_175668_a(BlockPos pos, boolean allowEmpty) {
        return func_175680_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, allowEmpty);
    }

    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = blocks.get(pos);
        return state == null ? Block.AIR.func_176203_a(0) : state;
    }

    /**
     * Any height is stored and true is always returned, without neighbour updates; Minecraft
     * returns false outside build height.
     */
    public boolean func_175656_a(BlockPos pos, IBlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public void func_175690_a(BlockPos pos, TileEntity tile) {
        field_147482_g.removeIf(existing -> existing.func_174877_v().equals(pos));
        tile.field_145850_b = this;
        tile.field_174879_c = pos;
        field_147482_g.add(tile);
    }

    /**
     * Adds the entity even in an unloaded chunk; Minecraft refuses a non-player entity there and
     * returns false.
     */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.getDimension();
        return field_72996_f.add(entity);
    }

    public void func_72900_e(Entity entity) { field_72996_f.remove(entity); }

    /** Entities of the class whose position lies inside the box. */
    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> result = new ArrayList<>();
        // Only the position is tested, edges included; Minecraft tests whether the entity's
        // bounding box overlaps the box.
        for (Entity entity : field_72996_f) {
            if (type.isInstance(entity) && entity.field_70165_t >= box.field_72340_a && entity.field_70165_t <= box.field_72336_d
                    && entity.field_70163_u >= box.field_72338_b && entity.field_70163_u <= box.field_72337_e
                    && entity.field_70161_v >= box.field_72339_c && entity.field_70161_v <= box.field_72334_f) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }
}
