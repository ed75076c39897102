// Stand-in for Forge 1.12.2's FMLServerStoppedEvent, for building and running the mod here.
package net.minecraftforge.fml.common.event;

public class FMLServerStoppedEvent {
}
