// Stand-in for Minecraft 1.12.2's Container, for building and running the mod here.
package net.minecraft.inventory;

public class Container {
    /** Sends changed slots to the client's copy of the inventory, which the stand-in client does not keep. */
    public void func_75142_b() {
    }
}
