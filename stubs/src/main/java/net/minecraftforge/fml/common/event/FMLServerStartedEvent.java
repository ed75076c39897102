// Stand-in for Forge 1.12.2's FMLServerStartedEvent, for building and running the mod here.
package net.minecraftforge.fml.common.event;

public class FMLServerStartedEvent {
}
