package org.cymeza.kozemcore.farm;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.World;

/** Registered on the event bus; keeps a cache per world, dropped on unload and at server stop. */
public final class KozemVirtualMobFarm {
    public static final KozemVirtualMobFarm INSTANCE = new KozemVirtualMobFarm();

    private final Map<World, Object> cache = new WeakHashMap<>();

    private KozemVirtualMobFarm() {}

    public synchronized void invalidate(World world) {
        cache.remove(world);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
