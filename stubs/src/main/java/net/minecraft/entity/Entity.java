// Stand-in for Minecraft 1.12.2's Entity, for building and running the mod here.
package net.minecraft.entity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class Entity {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public int field_71093_bK;
    /** The entity's registry name; players have none. */
    final ResourceLocation type;

    public Entity(World world, ResourceLocation type) {
        this.field_70170_p = world;
        this.type = type;
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    public MinecraftServer func_184102_h() { return ((WorldServer) field_70170_p).func_73046_m(); }
}
