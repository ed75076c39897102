// Stand-in for Forge 1.12.2's Event, for building and running the mod here.
package net.minecraftforge.fml.common.eventhandler;

public class Event {
}
