// Stand-in for Forge 1.12.2's Side, for building and running the mod here.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT,
    SERVER
}
