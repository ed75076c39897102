// Stand-in for Minecraft 1.12.2's EntityList, for building and running the mod here.
package net.minecraft.entity;

import net.minecraft.util.ResourceLocation;

public class EntityList {
    public static ResourceLocation func_191301_a(Entity entity) { return entity.type; }
}
