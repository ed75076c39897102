// Stand-in for Minecraft 1.12.2's WorldInfo, for building and running the mod here.
package net.minecraft.world.storage;

public class WorldInfo {
    private final String worldName;

    public WorldInfo(String worldName) { this.worldName = worldName; }

    public String func_76065_j() { return worldName; }
}
