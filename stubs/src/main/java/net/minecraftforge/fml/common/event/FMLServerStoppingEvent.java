// Stand-in for Forge 1.12.2's FMLServerStoppingEvent, for building and running the mod here.
package net.minecraftforge.fml.common.event;

public class FMLServerStoppingEvent {
}
