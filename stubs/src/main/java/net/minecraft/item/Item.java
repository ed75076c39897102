// Stand-in for Minecraft 1.12.2's Item, for building and running the mod here.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class Item {
    private static final Map<ResourceLocation, Item> REGISTRY = new HashMap<>();
    public static final Item AIR = func_111206_d("minecraft:air");

    private final ResourceLocation registryName;

    private Item(ResourceLocation registryName) { this.registryName = registryName; }

    /** The item of that name, made on first use. */
    public static Item func_111206_d(String name) {
        return REGISTRY.computeIfAbsent(new ResourceLocation(name), Item::new);
    }

    public ResourceLocation getRegistryName() { return registryName; }
}
